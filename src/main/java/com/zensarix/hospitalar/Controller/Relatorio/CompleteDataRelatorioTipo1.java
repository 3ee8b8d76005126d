/*
 * Shows one free-text patient report and, depending on the "from" extra, either creates it or lets
 * a user view, edit, approve, delete or export it. Creating builds a Relatorio1, queues it as JSON
 * in SharedPreferences and uploads the queue to both report trees in Firebase. Edit, approve and
 * delete reach the stored report through a path built from the intent extras. The header text is
 * rebuilt once the employee function is known and is copied unchanged into the PDF. Every dialog
 * goes through the shared alertDialog field, which navigation clears so late Firebase callbacks
 * stop showing dialogs.
 */
package com.zensarix.hospitalar.Controller.Relatorio;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Relatorio1;
import com.zensarix.hospitalar.Model.TemplatePDF;
import com.zensarix.hospitalar.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The type 1 report: one text about the patient.
 *
 * "criarRelatorio" / "criarRelatorioAutonomo": writes a new Relatorio1 through the "relatorio1"
 * queue to the reports and not-approved nodes.
 * "verRelatorio": the admin views, edits, approves, deletes and opens the report as a PDF.
 * "verRelatorioAutonomo": read only.
 */
public class CompleteDataRelatorioTipo1 extends AppCompatActivity {

    /**
     * Button labels double as mode markers: recoverItems sets the submit label for each "from"
     * value, and the click listener checks for "VOLTAR" to choose between navigating and saving.
     */
    private Button btnSubmit, btnDelete;
    private TextView txtCabecalho, txtTitulo;
    private EditText edtTexto;
    /**
     * Picasso loads the author's signature into this view so its bitmap can be read back for the
     * PDF.
     */
    ImageView fotoAssinatura;
    /**
     * Holds the dialog currently shown. Every show is guarded by a non-null check, and goBackVer
     * and goBackCriar set it to null, so dialogs from callbacks that finish after leaving the
     * screen are skipped.
     */
    AlertDialog alertDialog;

    /**
     * Empty until known, and while empty the header shows "Carregando...". View modes take it from
     * the extras and create modes from the user's Firebase record. It is written into new reports
     * and picks the PDF title.
     */
    private String funcaoFuncionario = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorio_tipo1);
        // Created only so the field starts non-null, which the dialog helpers' guards rely on;
        // each helper then replaces it with its own dialog.
        alertDialog = new AlertDialog.Builder(this).create();

        // Must run first: it binds the views that the branch below writes into and sets a first
        // header with the current user's name.
        recoverItems();

        // The view modes take the stored report from the extras; the create modes only load the
        // employee function for the header.
        if(getIntent().getStringExtra("from").equals("verRelatorio") || getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
            funcaoFuncionario = getIntent().getStringExtra("funcaoFuncionario");
            edtTexto.setText(getIntent().getStringExtra("texto"));
            // The stored author replaces the current user's name written by recoverItems, so the
            // header shows who wrote the report.
            recoverAndSetCabecalho(getIntent().getStringExtra("nomeFuncionario"));
        } else {
            // Asynchronous; until the answer arrives, the header keeps "Carregando..." for the
            // function.
            retrieveFuncaoFazer();
        }
    }

    private void retrieveFuncaoFazer() {
        // Reads usuario/funcao once for the signed-in uid. The cancel callback does nothing, which
        // leaves the function empty and the placeholder in place.
        ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("usuario").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                funcaoFuncionario = dataSnapshot.child("funcao").getValue().toString();
                // Rebuilds the whole header now that the function is set, again using the
                // signed-in user's name.
                recoverAndSetCabecalho(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void recoverItems() {
        // Locks the screen to portrait before the views are bound, so rotation does not recreate
        // the activity.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txtTitulo = findViewById(R.id.txtRelatorio1Titulo);
        txtCabecalho = findViewById(R.id.txtRelatorio1Cabecalho);
        edtTexto = findViewById(R.id.edtRelatorio1Texto);
        btnSubmit = findViewById(R.id.btnRelatorio1Submit);
        btnDelete = findViewById(R.id.btnRelatorio1Deletar);
        fotoAssinatura = findViewById(R.id.imgRelatorio1Assinatura);

        Constant.buttonEffect(btnSubmit);
        Constant.buttonEffect(btnDelete);

        txtTitulo.setText("RELATÓRIO");

        // Each of the four "from" values sets up the buttons differently, and any other value
        // keeps the layout defaults. Create modes hide delete by shrinking it to zero size.
        // verRelatorio keeps both buttons with an edit label. verRelatorioAutonomo disables the
        // text and turns submit into a back button.
        if (getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            btnSubmit.setText("SALVAR RELATÓRIO");
        }else if (getIntent().getStringExtra("from").equals("verRelatorio")){
            btnSubmit.setText("EDITAR RELATÓRIO");
        }else if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
            edtTexto.setEnabled(false);
            btnSubmit.setText("VOLTAR");
            btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }

        // Runs before the function is loaded, so the function line first reads "Carregando...".
        recoverAndSetCabecalho(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName());
        setupListeners();
    }

    /**
     * Header with the patient data and the professional given: the current user when creating,
     * the stored author when viewing.
     */
    private void recoverAndSetCabecalho(String profissional) {
        // Built line by line from the extras plus the function and professional. sendPDF copies
        // this exact text, so any change here also changes the exported header.
        String cabecalho = "Nome do paciente: "+getIntent().getStringExtra("nome");
        cabecalho += "\nFunção do funcionário: ";
        // Shows the placeholder while the function is still empty, that is, before
        // retrieveFuncaoFazer answers in create modes.
        if(funcaoFuncionario.equals("")){
            cabecalho += "Carregando...";
        }else{
            cabecalho += funcaoFuncionario;
        }
        cabecalho += "\nData de Nascimento: " + getIntent().getStringExtra("datanascimento");
        cabecalho += "\nProfissional responsável: " + profissional;
        cabecalho += "\nConvênio: " + getIntent().getStringExtra("convenio");
        cabecalho += "\nNro Carteirinha: " + getIntent().getStringExtra("carteirinha");
        cabecalho += "\nComplexidade: " + getIntent().getStringExtra("complexidade");
        txtCabecalho.setText(cabecalho);
    }

    private void setupListeners() {
        // Three outcomes: go back, reject an empty text with an error dialog, or ask for
        // confirmation before saving or editing.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only verRelatorioAutonomo sets this label, so read-only viewers never reach the
                // save path.
                if(btnSubmit.getText().equals("VOLTAR")){
                    goBackVer();
                }else if(edtTexto.getText().toString().equals("")){
                    Constant.createAlertOK(CompleteDataRelatorioTipo1.this, "Erro!\nExistem campos não preenchidos. Corrija e tente novamente.\nO campo obrigatório é o texto do relatório.");
                }else{
                    createAlertConfirma();
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertConfirmaDelete();
            }
        });
    }

    private void createAlertConfirmaDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo1.this);
        builder.setMessage("Confirma DELETAR o relatório?\n\nEsta ação é irreversível.");
        builder.setPositiveButton("SIM, DELETAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // Runs only after the positive choice; the negative button just closes the dialog.
               deleteItemFromDB();
            }
        });
        builder.setNegativeButton("NÃO, CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if(alertDialog != null){
            alertDialog =  builder.create();
            alertDialog.show();
        }
    }

    /**
     * Builds root/nome/ano/mes/dia/id from the extras. This matches the path the upload builds
     * from the report's own fields, so view modes reach the record written at creation. All five
     * extras must be present, so this is used only in view modes.
     */
    private DatabaseReference getReportRef(DatabaseReference root) {
        return root.child(getIntent().getStringExtra("nome"))
                .child(getIntent().getStringExtra("anoSelected"))
                .child(getIntent().getStringExtra("mesSelected"))
                .child(getIntent().getStringExtra("diaSelected"))
                .child(getIntent().getStringExtra("id"));
    }

    /**
     * Removes the not-approved copy too, so the patient and month lists do not stay red for a
     * report that no longer exists.
     */
    private void deleteItemFromDB() {
        // Not awaited: the success dialog depends only on the removal from the main tree below.
        getReportRef(ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved()).removeValue();
        getReportRef(ConfiguracaoFirebase.getFirebaseReferenceReports()).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if(alertDialog != null){
                    createAlertSucesso("DELETADO");
                }
            }
        });
    }

    private void createAlertConfirma() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo1.this);
        // verRelatorio is the only edit mode; both create modes get the save wording.
        if (getIntent().getStringExtra("from").equals("verRelatorio")){
            builder.setMessage("Confirma editar o relatório?");
        }else{
            builder.setMessage("Confirma salvar o relatório?");
        }
        builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveItemToDB();
            }
        });
        builder.setNegativeButton("NÃO, CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if(alertDialog != null){
            alertDialog =  builder.create();
            alertDialog.show();
        }
    }

    private void saveItemToDB() {
        // Create modes build a new record. verRelatorio only overwrites the text of the existing
        // one.
        if (getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            Relatorio1 relatorio = new Relatorio1();
            // Day, month and year come from the device clock at save time and also form the upload
            // path.
            relatorio.setDia(Constant.getCurrentDay());
            relatorio.setMes(Constant.getCurrentMonth());
            relatorio.setAno(Constant.getCurrentYear());
            relatorio.setNomeFuncionario(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName());
            relatorio.setFuncaoFuncionario(funcaoFuncionario);
            relatorio.setIdFuncionario(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());
            relatorio.setNomePaciente(getIntent().getStringExtra("nome"));
            relatorio.setTipoRelatorio("1");
            relatorio.setTexto(edtTexto.getText().toString());
            // New reports start unapproved; approveItemToDB later sets this to true and removes
            // the not-approved copy.
            relatorio.setApproved(false);
            // The id joins the function, the user id and a random number from 0 to 999999, for
            // example "enfermeiro - <uid> - 4821". It is the last path segment under the patient
            // and date.
            relatorio.setId(relatorio.getFuncaoFuncionario()+ " - " + relatorio.getIdFuncionario()+" - "+ new Random().nextInt(1000000));

            // Stored locally first, then uploaded from the pending queue
            saveToCel(relatorio);
            checkIfThereAreRelatorio1ToSendToDB();
        }else{
            // Only the texto child is overwritten. The approval flag and the not-approved copy
            // stay as they are.
            getReportRef(ConfiguracaoFirebase.getFirebaseReferenceReports()).child("texto").setValue(edtTexto.getText().toString())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if(alertDialog != null){
                                createAlertSucesso("EDITADO");
                            }
                        }
                    });
        }
    }

    /**
     * Fills the status into a fixed sentence: "SALVO" gives "Relatório(s) SALVO(s) com sucesso!".
     * Pressing OK always leaves the screen through goBack.
     */
    private void createAlertSucesso(final String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo1.this);
        builder.setMessage("Relatório(s) " + status + "(s) com sucesso!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goBack();
            }
        });
        if (alertDialog != null){
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuaprovarrelatorio, menu);
        // Approve and PDF are offered only in verRelatorio, and onOptionsItemSelected checks the
        // mode again before acting.
        if (!getIntent().getStringExtra("from").equals("verRelatorio")){
            menu.findItem(R.id.menuRelatorio_Aprovar).setVisible(false);
            menu.findItem(R.id.menuRelatorio_PDF).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // These are separate ifs, not else-if. Only one id matches per tap, and the call always
        // ends in the superclass handler.
        if(id == R.id.menuRelatorio_Back){
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        if(id == R.id.menuRelatorio_QuestionMark){
            AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo1.this);
            builder.setMessage("Este é o relatório do paciente\n\n" +
                    "Escreva o texto e clique em salvar para ser analisado posteriomente por alguem com função administrativa da empresa");
            builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            if (alertDialog != null){
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
        // The mode check repeats the menu visibility rule, so approval runs only for the admin
        // view.
        if(id == R.id.menuRelatorio_Aprovar && getIntent().getStringExtra("from").equals("verRelatorio")){
            AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo1.this);
            builder.setMessage("Confirma a APROVAÇÃO deste (s) relatório (s)?");
            builder.setPositiveButton("SIM, APROVAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    approveItemToDB();
                }
            });
            builder.setNegativeButton("NÃO, CANCELAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            if (alertDialog != null){
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
        // Three choices: cancel, PDF without a signature, or PDF with the author's signature.
        if(id == R.id.menuRelatorio_PDF && getIntent().getStringExtra("from").equals("verRelatorio")){
            AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo1.this);
            builder.setMessage("Confirma abrir o relatório em PDF?");
            builder.setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton("VER PDF SEM ASSINATURA", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermissionAndSendPDF(false);
                }
            });
            builder.setPositiveButton("VER PDF COM ASSINATURA", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermissionAndSendPDF(true);
                }
            });
            if (alertDialog != null){
                alertDialog = builder.create();
                alertDialog.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkPermissionAndSendPDF(boolean comAssinatura) {
        // Runtime permission is checked only from API 23. Below that, storage permission is
        // granted at install, so the PDF is built directly. If it is not yet granted, only the
        // request (code 0) is made and no PDF is built on this call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(CompleteDataRelatorioTipo1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                sendPDF(comAssinatura);
            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }else{
            sendPDF(comAssinatura);
        }
    }

    /**
     * Logo header, title by function, report header, the dated text and then the signature (or,
     * without one, the closing date line).
     */
    private void sendPDF(final boolean comAssinatura) {
        // The document is opened here and closed in openPDF. Each path that reaches openPDF adds
        // its content in between.
        final TemplatePDF pdf = new TemplatePDF(getApplicationContext());
        pdf.openDocument();

        // The logo bitmap is compressed to PNG at quality 100 and wrapped as an iText Image. If
        // wrapping fails, the error is printed and the logo block is skipped while the rest of the
        // PDF continues.
        Drawable myDrawable = getResources().getDrawable(R.mipmap.imghospitalarlogohomecare);
        Bitmap myBitmap = ((BitmapDrawable) myDrawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        try {
            Image image = Image.getInstance(stream.toByteArray());
            pdf.addCabecalho(image, "Empresa Exemplo Ltda.\nRua Exemplo, 100, Cidade Exemplo - UF\n00000-000\nTel: (00) 0000-0000");
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reuses the on-screen header text at font size 12.
        pdf.addCabecalhoDoRelatorio(txtCabecalho.getText().toString(), 12);

        // The title depends on the lowercased function: "Enfermeiro" or "enfermeiro" gives
        // "RELATÓRIO DE ENFERMAGEM", and "medico" gives "RELATÓRIO MÉDICO". Any other value, such
        // as "fisioterapeuta", gives "RELATÓRIO DE FISIOTERAPEUTA".
        switch (funcaoFuncionario.toLowerCase()) {
            case "enfermeiro":
                pdf.addTitleRelatorio("RELATÓRIO DE ENFERMAGEM", 15);
                break;
            case "medico":
                pdf.addTitleRelatorio("RELATÓRIO MÉDICO", 15);
                break;
            default:
                pdf.addTitleRelatorio("RELATÓRIO DE "+funcaoFuncionario.toUpperCase(), 15);
                break;
        }

        // Prefixes the text with day/month from the extras: day "7" and month "3" give "7/3 -
        // <text>". The text comes from the edit box, so unsaved edits appear in the PDF.
        pdf.addParagraph(getIntent().getStringExtra("diaSelected") + "/" + getIntent().getStringExtra("mesSelected") + " - " + edtTexto.getText().toString(), 12);

        if(comAssinatura){
            // The signature is read for the report's author, taken from the idFuncionario extra,
            // not for the signed-in user.
            ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(getIntent().getStringExtra("idFuncionario")).child("usuario").child("assinatura").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                    // With no stored signature, the PDF falls back to the closing date line, the
                    // same as the unsigned choice.
                    if(dataSnapshot.exists()){
                        // Picasso loads the stored URL into the ImageView, and the bitmap is taken
                        // from its drawable only after the load succeeds.
                        Picasso.get().load(dataSnapshot.getValue().toString()).into(fotoAssinatura, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Bitmap myBitmap = ((BitmapDrawable) fotoAssinatura.getDrawable()).getBitmap();
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                // If the conversion throws, image stays null and is passed on as
                                // is.
                                Image image = null;
                                try {
                                    image = Image.getInstance(stream.toByteArray());
                                } catch (BadElementException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                pdf.addAssinaturaRelatorio(image);
                                openPDF(pdf);
                            }

                            // On a load error, and likewise on a database cancel, nothing is added
                            // and no PDF is shown.
                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    }else{
                        addDataFinal(pdf);
                        openPDF(pdf);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }else{
            addDataFinal(pdf);
            openPDF(pdf);
        }
    }

    private void addDataFinal(TemplatePDF pdf) {
        // The day and year are joined into the outer text pieces, while the month is passed on its
        // own between them for TemplatePDF to place.
        pdf.addDataFinalRelatorio("Itajubá, " + getIntent().getStringExtra("diaSelected") + " de ", getIntent().getStringExtra("mesSelected"), " de " + getIntent().getStringExtra("anoSelected") + ".");
    }

    /**
     * Closes the document and opens ViewPDF with every extra it hands back to this screen.
     */
    private void openPDF(TemplatePDF pdf) {
        // Closed before viewing so the written document is complete.
        pdf.closeDocument();
        Intent intent = new Intent(CompleteDataRelatorioTipo1.this, ViewPDF.class);
        // Copies this screen's view extras unchanged, with from fixed to verRelatorio and fromTipo
        // set to 1. texto is the received extra, not the edited box.
        intent.putExtra("from", "verRelatorio");
        intent.putExtra("funcaoSelected", getIntent().getStringExtra("funcaoSelected"));
        intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
        intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
        intent.putExtra("diaSelected", getIntent().getStringExtra("diaSelected"));
        intent.putExtra("nome", getIntent().getStringExtra("nome"));
        intent.putExtra("id", getIntent().getStringExtra("id"));
        intent.putExtra("texto", getIntent().getStringExtra("texto"));
        intent.putExtra("funcaoFuncionario", getIntent().getStringExtra("funcaoFuncionario"));
        intent.putExtra("idFuncionario", getIntent().getStringExtra("idFuncionario"));
        intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
        intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
        intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
        intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
        intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
        intent.putExtra("fromTipo", "1");
        // Attached to the template before viewPDF is called.
        pdf.intentFrom = intent;
        pdf.viewPDF();
    }

    /**
     * Approval deletes the not-approved copy and sets approved to true on the main copy.
     */
    private void approveItemToDB() {
        // Not awaited; the success dialog follows only the flag write.
        getReportRef(ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved()).removeValue();
        // Only approved is written; the text and other fields keep their stored values.
        getReportRef(ConfiguracaoFirebase.getFirebaseReferenceReports()).child("approved").setValue(true).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if(alertDialog != null){
                    createAlertSucesso("Aprovado");
                }
            }
        });
    }

    private void goBackVer() {
        // Returns to the report list with the patient and month extras. Admin viewers also pass
        // back the function filter and author name.
        Intent intent = new Intent(CompleteDataRelatorioTipo1.this, ListaRelatorio.class);

        if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
            intent.putExtra("from", "verRelatorioAutonomo");
        }else{
            intent.putExtra("from", "verRelatorio");
            intent.putExtra("funcaoSelected", getIntent().getStringExtra("funcaoSelected"));
            intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
        }
        intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
        intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
        intent.putExtra("nome",getIntent().getStringExtra("nome"));
        intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
        intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
        intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
        intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
        // Cleared before finishing so pending Firebase callbacks skip their dialogs.
        alertDialog = null;
        startActivity(intent);
        finish();
    }

    private void goBackCriar() {
        Intent intent;
        // Autonomous creators return to their home screen, and everyone else returns to the admin
        // home.
        if(getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            intent = new Intent(CompleteDataRelatorioTipo1.this, UserAutonomoActivity.class);
        }else{
            intent = new Intent(CompleteDataRelatorioTipo1.this, UserAdminActivity.class);
        }
        alertDialog = null;
        startActivity(intent);
        finish();
    }

    private void goBack() {
        // A "from" value outside the four known ones does nothing, and the screen stays open.
        if (getIntent().getStringExtra("from").equals("verRelatorio") || getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
            goBackVer();
        }else if(getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            goBackCriar();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same routing as the menu back item instead of simply finishing.
        goBack();
    }

    //FILA OFFLINE "relatorio1" (a mesma que UserAutonomoActivity envia)------------------------->
    private void saveToCel(Relatorio1 relatorio1) {
        // Increments the counter first, then stores the entry under "relatorio1" plus the new
        // count. With a count of 0, the first report goes to key "relatorio11" and the counter
        // becomes 1. commit writes synchronously, so the upload that follows can read it.
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String relatorio1String = gson.toJson(relatorio1);
        addOneToRelatorio1IDCount();
        editor.putString("relatorio1" + getRelatorio1IDCount(), relatorio1String);
        editor.commit();
    }
    private Relatorio1 getRelatorio1(int id) {
        // An absent key yields the default value, and the uploader treats a null result as the end
        // of the queue.
        String relatorio1 = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("relatorio1" + id, "");
        Gson gson = new Gson();
        return gson.fromJson(relatorio1, Relatorio1.class);
    }
    private void addOneToRelatorio1IDCount() {
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        // Read-modify-write of the counter, committed synchronously before any entry is stored
        // under the new number.
        editor.putInt("relatorio1ID", (getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio1ID", 0) + 1));
        editor.commit();
    }
    /**
     * Decrements only when the counter is positive, and returns true only if entries remain: 2 to
     * 1 returns true, 1 to 0 returns false, and 0 stays 0 and returns false. Entries are not
     * removed; the next save at that number overwrites them.
     */
    private boolean subOneToRelatorio1IDCountAndCheckIfThereIsNext() {
        if(getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio1ID", 0) > 0) {
            SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
            editor.putInt("relatorio1ID", (getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio1ID", 0) - 1));
            editor.commit();
            if(getRelatorio1IDCount() > 0) {
                return true;
            }
        }
        return false;
    }
    private int getRelatorio1IDCount() {
        return getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio1ID", 0);
    }

    /**
     * Uploads the queue newest first to the not-approved and the reports nodes, as
     * UserAutonomoActivity does; the success dialog follows the reports write.
     */
    private void checkIfThereAreRelatorio1ToSendToDB() {
        // Reads the highest-numbered entry first. After two saves the count is 2, so relatorio12
        // is uploaded. On success the count drops to 1 and the recursion uploads relatorio11, then
        // the count reaches 0 and it stops. Each success also shows the "SALVO" dialog.
        if(getRelatorio1IDCount() > 0) {
            final Relatorio1 relatorio1 = getRelatorio1(getRelatorio1IDCount());
            // A null entry resets the counter to 0, which drops the queue instead of retrying it.
            if(relatorio1 == null) {
                SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                editor.putInt("relatorio1ID", 0);
                editor.commit();
            } else {
                // The not-approved write is not awaited. The queue advances only after the reports
                // write succeeds, so a failed write leaves both the counter and the entry for a
                // later call.
                ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved().child(relatorio1.getNomePaciente()).child(relatorio1.getAno()).child(relatorio1.getMes()).child(relatorio1.getDia()).child(relatorio1.getId()).setValue(relatorio1);
                ConfiguracaoFirebase.getFirebaseReferenceReports().child(relatorio1.getNomePaciente()).child(relatorio1.getAno()).child(relatorio1.getMes()).child(relatorio1.getDia()).child(relatorio1.getId()).setValue(relatorio1).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        createAlertSucesso("SALVO");
                        if(subOneToRelatorio1IDCountAndCheckIfThereIsNext()) {
                            checkIfThereAreRelatorio1ToSendToDB();
                        }
                    }
                });
            }
        }
    }
}
