/*
 * Lets a user fill in, view, edit, approve, delete or export as PDF a five-page report of type
 * "2". The "from" intent extra picks the behaviour: two create modes ("criarRelatorio",
 * "criarRelatorioAutonomo") and two view modes ("verRelatorio", "verRelatorioAutonomo", the latter
 * read-only). Page 1 has its own layout with five radio buttons, and pages 2 to 5 share a text
 * layout. Each page turn calls setContentView, so the view fields are rebound and the typed values
 * live in plain String and int fields between turns. New reports are first queued as JSON in
 * SharedPreferences and then uploaded under patient/year/month/day/id into both the main reports
 * tree and the not-approved tree, while edits, approval and deletion write straight to Firebase
 * Realtime Database. Every dialog goes through the shared alertDialog field, which is nulled when
 * the activity navigates away so that late callbacks show nothing.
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
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Relatorio2;
import com.zensarix.hospitalar.Model.TemplatePDF;
import com.zensarix.hospitalar.R;
import com.github.chrisbanes.photoview.PhotoView;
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

public class CompleteDataRelatorioTipo2 extends AppCompatActivity {

    /**
     * These are rebound by recoverItems or recoverItemsTexto after every setContentView, so they
     * point at the views of the page on screen. btnSubmit's label text also decides what a tap
     * does in setupListeners.
     */
    private Button btnRight, btnLeft, btnSubmit, btnDelete;
    /**
     * txtCabecalho holds the header text built by recoverAndSetCabecalho, and sendPDF copies it
     * into the PDF as shown.
     */
    private TextView txtCabecalho, txtTitulo, txtLabelRelatorio, txtNumPag;
    private EditText edtTextoRelatorio, edtDiagnosticoMedico, edtInicioAtendimento;
    /**
     * These are bound only by recoverItems, so while a text page is shown they still refer to the
     * page-1 views from the last time that layout was inflated.
     */
    private RadioButton rb1, rb2, rb3, rb4, rb5;
    /**
     * This is the target view for the signature image that Picasso loads in sendPDF; its drawable
     * is then read back and embedded in the PDF.
     */
    PhotoView fotoAssinatura;
    /**
     * Each dialog method replaces this with the dialog it shows, but only while it is non-null.
     * goBackVer and goBackCriar set it to null, which silences any dialog requested by a callback
     * that arrives after navigation.
     */
    AlertDialog alertDialog;

    /**
     * These values survive page turns because each setContentView discards the EditTexts. text2 to
     * text5 hold pages 2 to 5, and the first two hold the header inputs present on every page. An
     * empty string counts as not filled in foundNoEmptyTexts.
     */
    private String textInicioAtendimento = "", textDiagnosticoMedico = "", text2 = "", text3 = "", text4 = "", text5 = "";
    /**
     * Patient status: 0 means no option chosen and 1 to 5 match rb1 to rb5. It is stored as text
     * in new reports and as a number on edit; both are read back through toString and parseInt.
     */
    private int rbSelected = 0;
    /**
     * This is the page on screen. The navigation handlers keep it between 1 and 5, and it is shown
     * as, for example, "3/5".
     */
    private int pageCount = 1;
    /**
     * The role shown in the header stays empty until loaded, and while empty the header shows
     * "Carregando...". It is copied into new reports as funcaoFuncionario.
     */
    private String funcaoFuncionario = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page-1 layout is inflated first because recoverItems binds its view ids.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relatorio_tipo2);
        // The dialog is created only so the field is non-null, since every dialog method checks it
        // before showing anything.
        alertDialog = new AlertDialog.Builder(this).create();

        // Views must be bound before the Firebase callbacks below write into them. This call also
        // attaches the listeners and draws a first header from the intent extras.
        recoverItems();
        // Reports still waiting in the local queue are uploaded on every launch, whatever the
        // mode. A success dialog from that upload can therefore appear on top of this screen.
        checkIfThereAreRelatorio2ToSendToDB();

        // The "from" extra must be present or this line throws. View modes load the stored report,
        // while create modes only need the signed-in user's role for the header.
        if(getIntent().getStringExtra("from").equals("verRelatorio") || getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
            recoverAllItems();
        } else {
            retrieveFuncaoFazer();
        }
    }

    /**
     * Reads the signed-in user's "funcao" once from their "usuario" node and rebuilds the header
     * so the role replaces "Carregando...". A cancelled read leaves the placeholder in place.
     */
    private void retrieveFuncaoFazer() {
        ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("usuario").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The "funcao" child must exist, because its value is turned into text without a
                // null check.
                funcaoFuncionario = dataSnapshot.child("funcao").getValue().toString();
                recoverAndSetCabecalho();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads all reports stored for the patient on the day given by the "nome", "anoSelected",
     * "mesSelected" and "diaSelected" extras, reading once rather than listening for changes.
     */
    private void recoverAllItems() {
        ConfiguracaoFirebase.getFirebaseReferenceReports()
                .child(getIntent().getStringExtra("nome"))
                .child(getIntent().getStringExtra("anoSelected"))
                .child(getIntent().getStringExtra("mesSelected"))
                .child(getIntent().getStringExtra("diaSelected"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if(snapshot.exists()){
                            if(snapshot.exists()) {
                                for(DataSnapshot relatorioDS:snapshot.getChildren()){
                                    // Only the child whose key equals the "id" extra and whose
                                    // nomePaciente equals the "nome" extra is shown; other reports
                                    // from the same day are skipped.
                                    if(relatorioDS.child("nomePaciente").getValue().toString().equals(getIntent().getStringExtra("nome")) &&
                                        relatorioDS.getKey().toString().equals(getIntent().getStringExtra("id"))) {
                                            recoverAndSetRelatorio(relatorioDS);
                                        }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Copies each stored child into a Relatorio2 with toString, so each of these children must
     * exist or the call throws. Numbers and booleans arrive as their text form.
     */
    private void recoverAndSetRelatorio(DataSnapshot relatorioDS) {
        final Relatorio2 recordRelatorio = new Relatorio2();

        recordRelatorio.setMes(relatorioDS.child("mes").getValue().toString());
        recordRelatorio.setAno(relatorioDS.child("ano").getValue().toString());
        recordRelatorio.setDia(relatorioDS.child("dia").getValue().toString());
        recordRelatorio.setTexto2(relatorioDS.child("texto2").getValue().toString());
        recordRelatorio.setTexto3(relatorioDS.child("texto3").getValue().toString());
        recordRelatorio.setTexto4(relatorioDS.child("texto4").getValue().toString());
        recordRelatorio.setTexto5(relatorioDS.child("texto5").getValue().toString());
        recordRelatorio.setDiagnosticoMedico(relatorioDS.child("diagnosticoMedico").getValue().toString());
        recordRelatorio.setInicioAtendimento(relatorioDS.child("inicioAtendimento").getValue().toString());
        recordRelatorio.setSituacaoPaciente(relatorioDS.child("situacaoPaciente").getValue().toString());
        recordRelatorio.setIdFuncionario(relatorioDS.child("idFuncionario").getValue().toString());
        recordRelatorio.setNomeFuncionario(relatorioDS.child("nomeFuncionario").getValue().toString());
        recordRelatorio.setFuncaoFuncionario(relatorioDS.child("funcaoFuncionario").getValue().toString());
        // The author's role is kept in the field so that header rebuilds after page turns show it
        // instead of "Carregando...".
        funcaoFuncionario = recordRelatorio.getFuncaoFuncionario();
        recordRelatorio.setNomePaciente(relatorioDS.child("nomePaciente").getValue().toString());
        recordRelatorio.setId(relatorioDS.getKey().toString());

        // Any tipoRelatorio other than "1" is normalised to "2".
        if(relatorioDS.child("tipoRelatorio").getValue().toString().equals("1")){
            recordRelatorio.setTipoRelatorio("1");
        }else{
            recordRelatorio.setTipoRelatorio("2");
        }

        // Firebase returns the stored boolean as a Boolean whose text is "true" or "false", so the
        // text comparison maps it back.
        if(relatorioDS.child("approved").getValue().toString().equals("true")){
            recordRelatorio.setApproved(true);
        }else{
            recordRelatorio.setApproved(false);
        }

        // runOnUiThread runs the block at once when already on the main thread, which is where
        // Firebase delivers these callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Page texts are only held here for now; they reach edtTextoRelatorio when
                // pageChanged opens pages 2 to 5.
                text2 = recordRelatorio.getTexto2();
                text3 = recordRelatorio.getTexto3();
                text4 = recordRelatorio.getTexto4();
                text5  = recordRelatorio.getTexto5();
                textDiagnosticoMedico = recordRelatorio.getDiagnosticoMedico();
                edtDiagnosticoMedico.setText(textDiagnosticoMedico);
                textInicioAtendimento = recordRelatorio.getInicioAtendimento();
                edtInicioAtendimento.setText(textInicioAtendimento);

                // parseInt accepts both stored forms. The text "3" from a created report and the
                // number 3 written by an edit both become 3, which checks rb3.
                rbSelected = Integer.parseInt(recordRelatorio.getSituacaoPaciente());
                if(rbSelected != 0){
                    switch (rbSelected){
                        case 1:
                            rb1.setChecked(true);
                            break;
                        case 2:
                            rb2.setChecked(true);
                            break;
                        case 3:
                            rb3.setChecked(true);
                            break;
                        case 4:
                            rb4.setChecked(true);
                            break;
                        case 5:
                            rb5.setChecked(true);
                            break;
                    }
                }

                // This builds the same header as recoverAndSetCabecalho, but takes the
                // professional from the stored record. Later page turns rebuild it through
                // recoverAndSetCabecalho from the extras. The "nome", "datanascimento" and
                // "convenio" extras must be present.
                String cabecalho = "Nome do paciente: "+getIntent().getStringExtra("nome").toString();
                cabecalho += "\nFunção do funcionário: ";
                cabecalho += funcaoFuncionario;
                cabecalho += "\nData de Nascimento: ";
                cabecalho += getIntent().getStringExtra("datanascimento").toString();
                cabecalho += "\nProfissional responsável: ";
                cabecalho += recordRelatorio.getNomeFuncionario();
                cabecalho += "\nNome da Operadora: ";
                cabecalho += getIntent().getStringExtra("convenio").toString();

                txtCabecalho.setText(cabecalho);
            }
        });
    }

    /**
     * Binds the page-1 layout, adapts the buttons to the mode, puts saved values back into the
     * fresh views, redraws the header and attaches listeners. It runs from onCreate and each time
     * pageChanged returns to page 1.
     */
    private void recoverItems() {
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txtTitulo = findViewById(R.id.txtRelatorio2Titulo);
        txtCabecalho = findViewById(R.id.txtRelatorio2Cabecalho1);
        txtNumPag = findViewById(R.id.txtRelatorio2NumPag);
        txtLabelRelatorio = findViewById(R.id.txtRelatorio2SituacaoAtualLabel);

        btnRight = findViewById(R.id.btnRelatorio2Right);
        btnLeft = findViewById(R.id.btnRelatorio2Left);
        btnSubmit = findViewById(R.id.btnRelatorio2Submit);
        btnDelete = findViewById(R.id.btnRelatorio2Deletar);

        rb1 = findViewById(R.id.rbRelatorio2SituacaoAtual1);
        rb2 = findViewById(R.id.rbRelatorio2SituacaoAtual2);
        rb3 = findViewById(R.id.rbRelatorio2SituacaoAtual3);
        rb4 = findViewById(R.id.rbRelatorio2SituacaoAtual4);
        rb5 = findViewById(R.id.rbRelatorio2SituacaoAtual5);

        edtDiagnosticoMedico = findViewById(R.id.edtRelatorio2DiagosticoMedico);
        edtInicioAtendimento = findViewById(R.id.edtRelatorio2InicioAtendimento);

        Constant.buttonEffect(btnSubmit);
        Constant.buttonEffect(btnDelete);

        // On launch this shows "1/5"; after a return through pageChanged it shows the same value.
        txtNumPag.setText(pageCount + "/5");

        // Create modes hide the delete button by giving it a 0x0 size and use submit to step
        // forward. On page 1 submit never reads "SALVAR RELATÓRIO", because that label is set only
        // on page 5 in recoverItemsTexto.
        if (getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            btnDelete.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
            btnSubmit.setText("PRÓXIMA PÁGINA");
        }else if (getIntent().getStringExtra("from").equals("verRelatorio")){
            btnSubmit.setText("EDITAR RELATÓRIO");
        }else if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
            edtInicioAtendimento.setEnabled(false);
            edtDiagnosticoMedico.setEnabled(false);
            rb1.setEnabled(false);
            rb2.setEnabled(false);
            rb3.setEnabled(false);
            rb4.setEnabled(false);
            rb5.setEnabled(false);
            btnSubmit.setText("VOLTAR");
            btnDelete.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        }

        // Restores values kept from other pages into the newly inflated views. On first launch
        // every value is still empty or 0, so nothing is written and the view modes rely on
        // recoverAndSetRelatorio instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!textInicioAtendimento.equals("")){
                    edtInicioAtendimento.setText(textInicioAtendimento);
                }
                if(!textDiagnosticoMedico.equals("")){
                    edtDiagnosticoMedico.setText(textDiagnosticoMedico);
                }
                // A stored 0 checks nothing; 1 to 5 check the matching button.
                if(rbSelected != 0){
                    switch (rbSelected){
                        case 1:
                            rb1.setChecked(true);
                            break;
                        case 2:
                            rb2.setChecked(true);
                            break;
                        case 3:
                            rb3.setChecked(true);
                            break;
                        case 4:
                            rb4.setChecked(true);
                            break;
                        case 5:
                            rb5.setChecked(true);
                            break;
                    }
                }
            }
        });

        // The header and listeners are set again because setContentView replaced the views that
        // carried the previous ones.
        recoverAndSetCabecalho();
        setupListeners();
    }

    /**
     * Binds the text layout shared by pages 2 to 5, in the same way as recoverItems but without
     * radio buttons. pageChanged fills edtTextoRelatorio afterwards with the text of the page
     * being opened.
     */
    private void recoverItemsTexto() {
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txtTitulo = findViewById(R.id.txtRelatorio2TituloTexto);
        txtCabecalho = findViewById(R.id.txtRelatorio2Cabecalho2);
        txtNumPag = findViewById(R.id.txtRelatorio2NumPag2);
        txtLabelRelatorio = findViewById(R.id.txtRelatorio2SituacaoAtualLabel2);

        btnRight = findViewById(R.id.btnRelatorio2Right2);
        btnLeft = findViewById(R.id.btnRelatorio2Left2);
        btnSubmit = findViewById(R.id.btnRelatorio2Submit2);
        btnDelete = findViewById(R.id.btnRelatorio2Deletar2);

        edtTextoRelatorio = findViewById(R.id.edtRelatorio2TextoRelatorio2);
        edtDiagnosticoMedico = findViewById(R.id.edtRelatorio2DiagosticoMedico2);
        edtInicioAtendimento = findViewById(R.id.edtRelatorio2InicioAtendimento2);

        // The box shows five lines with internal scrolling, so long texts scroll inside it instead
        // of growing the layout.
        edtTextoRelatorio.setScroller(new Scroller(this));
        edtTextoRelatorio.setMaxLines(5);
        edtTextoRelatorio.setVerticalScrollBarEnabled(true);
        edtTextoRelatorio.setMovementMethod(new ScrollingMovementMethod());

        txtNumPag.setText(pageCount + "/5");

        if (getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            btnDelete.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
            btnSubmit.setText("PRÓXIMA PÁGINA");
            // Only the last page turns submit into the save action, so in create mode a report can
            // only be submitted from page 5.
            if(pageCount == 5){
                btnSubmit.setText("SALVAR RELATÓRIO");
            }
        }else if (getIntent().getStringExtra("from").equals("verRelatorio")){
            btnSubmit.setText("EDITAR RELATÓRIO");
        }else if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
            edtTextoRelatorio.setEnabled(false);
            edtInicioAtendimento.setEnabled(false);
            edtDiagnosticoMedico.setEnabled(false);
            btnSubmit.setText("VOLTAR");
            btnDelete.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        }

        // Brings back the header inputs typed on earlier pages, since this layout has its own
        // copies of those EditTexts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!textInicioAtendimento.equals("")){
                    edtInicioAtendimento.setText(textInicioAtendimento);
                }

                if(!textDiagnosticoMedico.equals("")){
                    edtDiagnosticoMedico.setText(textDiagnosticoMedico);
                }
            }
        });

        recoverAndSetCabecalho();
        setupListeners();
    }

    /**
     * Attaches every click handler to the views bound at that moment, so it must run again after
     * each rebind.
     */
    private void setupListeners() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current page's input is stored before pageCount moves, because pageChanged
                // inflates fresh views and the old ones are lost. saveTextos finishes before the
                // increment, since click handlers run on the main thread where runOnUiThread
                // executes immediately.
                if(pageCount < 5){
                    saveTextos();
                    pageCount++;
                    pageChanged();
                }
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back stops at page 1 and stores the page being left, just as going forward
                // does.
                if (pageCount > 1){
                    saveTextos();
                    pageCount--;
                    pageChanged();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the button's current label, which recoverItems and
                // recoverItemsTexto set per mode and page. A label changed there must be changed
                // here too.
                if(btnSubmit.getText().equals("SALVAR RELATÓRIO")){
                    // Saving first captures page 5's text into text5. It then checks all seven
                    // required values before asking for confirmation, or lists the required fields
                    // if one is missing.
                    saveTextos();
                    if(foundNoEmptyTexts()){
                        createAlertConfirma();
                    }else{
                        createAlertEmptyTexts();
                    }
                }else if(btnSubmit.getText().equals("VOLTAR")){
                    // Read-only viewing leaves without saving anything.
                    goBackVer();
                }else if(btnSubmit.getText().equals("PRÓXIMA PÁGINA")){
                    // This mirrors the right arrow, including the upper bound of 5.
                    if(pageCount < 5){
                        saveTextos();
                        pageCount++;
                        pageChanged();
                    }
                }else if(btnSubmit.getText().equals("EDITAR RELATÓRIO")){
                    saveTextos();
                    if(foundNoEmptyTexts()){
                        createAlertConfirma();
                    }else{
                        createAlertEmptyTexts();
                    }
                }
            }
        });

        // Each radio click records its number in rbSelected at once; saveTextos reads the same
        // choice again from isChecked when page 1 is left.
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbSelected = 1;
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbSelected = 2;
            }
        });
        rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbSelected = 3;
            }
        });
        rb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbSelected = 4;
            }
        });
        rb5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbSelected = 5;
            }
        });

        // Deletion always asks for confirmation first, through createAlertConfirmaDelete.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertConfirmaDelete();
            }
        });
    }

    /**
     * "SIM, DELETAR" runs deleteItemFromDB and the negative button just closes the dialog. Nothing
     * is shown once a navigation has nulled alertDialog.
     */
    private void createAlertConfirmaDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo2.this);
        builder.setMessage("Confirma DELETAR o relatório?\n\nEsta ação é irreversível.");
        builder.setPositiveButton("SIM, DELETAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
     * Both removals use the report's location from the intent extras, so a report is deleted where
     * it was loaded from.
     */
    private void deleteItemFromDB() {
        // The not-approved copy goes too, or the patient and month lists stay red.
        ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved().child(getIntent().getStringExtra("nome"))
                .child(getIntent().getStringExtra("anoSelected"))
                .child(getIntent().getStringExtra("mesSelected"))
                .child(getIntent().getStringExtra("diaSelected"))
                .child(getIntent().getStringExtra("id")).removeValue();
        // Only this removal's success is observed, and it leads to the "DELETADO" dialog and then
        // navigation back.
        ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome"))
                .child(getIntent().getStringExtra("anoSelected"))
                .child(getIntent().getStringExtra("mesSelected"))
                .child(getIntent().getStringExtra("diaSelected"))
                .child(getIntent().getStringExtra("id")).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if(alertDialog != null){
                    createAlertSucesso("DELETADO");
                }
            }
        });
    }

    /**
     * Shown when foundNoEmptyTexts fails. The message lists the same seven requirements but does
     * not say which one is missing.
     */
    private void createAlertEmptyTexts() {
        if (alertDialog != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo2.this);
            String s = "Erro!\nExistem campos não preenchidos. Corrija e tente novamente.\n";
            s += "Os campos obrigatórios são:\n";
            s += "Inicio do Atendimento Domiciliar (cabeçalho)\n";
            s += "Diagnóstico Médico (cabeçalho)\n";
            s += "Situação atual do paciente (marcar uma opção, pag 1)\n";
            s += "Texto do histórico (pag 2)\n";
            s += "Texto da evolução clínica (pag 3)\n";
            s += "Texto da proposta terapêutica (pag 4)\n";
            s += "Texto do programa de desmame (pag 5)";

            builder.setMessage(s);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog =  builder.create();
            alertDialog.show();
        }
    }

    /**
     * Returns true only when both header inputs and all four page texts are non-empty and a status
     * from 1 to 5 is chosen. Whitespace-only text counts as filled in.
     */
    private boolean foundNoEmptyTexts(){
        return !textInicioAtendimento.equals("") &&
                !textDiagnosticoMedico.equals("") &&
                !text2.equals("") &&
                !text3.equals("") &&
                !text4.equals("") &&
                !text5.equals("") &&
                rbSelected != 0;
    }

    /**
     * The message depends on the mode. "verRelatorioAutonomo" sets none, but in that mode submit
     * reads "VOLTAR" and does not reach this method.
     */
    private void createAlertConfirma() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo2.this);
        if (getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            builder.setMessage("Confirma salvar o relatório?");
        }else if (getIntent().getStringExtra("from").equals("verRelatorio")){
            builder.setMessage("Confirma editar o relatório?");
        }
        // Confirming hands over to saveItemToDB, which either queues a new report or writes the
        // edits.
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

    /**
     * Create modes build a new record and queue it. View mode overwrites the edited children of
     * the existing record in place and leaves its author, date, type and approval untouched.
     */
    private void saveItemToDB() {
        Relatorio2 relatorio = new Relatorio2();
        if (getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            // The date comes from the device at save time and becomes part of the storage path, so
            // the report is filed under the day it was saved.
            relatorio.setDia(Constant.getCurrentDay());
            relatorio.setMes(Constant.getCurrentMonth());
            relatorio.setAno(Constant.getCurrentYear());
            // Author name, role and uid are taken from the signed-in user; the role must have
            // loaded or an empty string is stored.
            relatorio.setNomeFuncionario(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName());
            relatorio.setFuncaoFuncionario(funcaoFuncionario);
            relatorio.setIdFuncionario(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());
            relatorio.setNomePaciente(getIntent().getStringExtra("nome").toString());
            relatorio.setTipoRelatorio("2");
            relatorio.setTexto2(text2);
            relatorio.setTexto3(text3);
            relatorio.setTexto4(text4);
            relatorio.setTexto5(text5);
            relatorio.setSituacaoPaciente("" + rbSelected);
            relatorio.setInicioAtendimento(textInicioAtendimento);
            relatorio.setDiagnosticoMedico(textDiagnosticoMedico);
            relatorio.setApproved(false);

            // The key joins role, uid and a random number from 0 to 999999, for example "<role> -
            // <uid> - 48213". Two saves by one user on one day share a key only if the random
            // numbers match.
            Random random = new Random();
            relatorio.setId(relatorio.getFuncaoFuncionario()+ " - " + relatorio.getIdFuncionario()+" - "+ random.nextInt(1000000));

            // Stored locally first, then uploaded from the pending queue
            saveToCel(relatorio);
            // The queue is uploaded newest first, and each uploaded report raises its own success
            // dialog.
            checkIfThereAreRelatorio2ToSendToDB();
        }else{
            // The edit path takes its location from the extras, so the record stays under the
            // patient and date where it was created.
            DatabaseReference reference = ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome"))
                    .child(getIntent().getStringExtra("anoSelected"))
                    .child(getIntent().getStringExtra("mesSelected"))
                    .child(getIntent().getStringExtra("diaSelected"))
                    .child(getIntent().getStringExtra("id").toString());
            reference.child("diagnosticoMedico").setValue(textDiagnosticoMedico);
            reference.child("inicioAtendimento").setValue(textInicioAtendimento);
            // rbSelected is written as a number here, while new reports store it as text;
            // recoverAndSetRelatorio reads both.
            reference.child("situacaoPaciente").setValue(rbSelected);
            reference.child("texto5").setValue(text5);
            reference.child("texto4").setValue(text4);
            reference.child("texto3").setValue(text3);
            // The success dialog hangs on this last write; the earlier setValue calls are issued
            // without listeners.
            reference.child("texto2").setValue(text2).addOnSuccessListener(new OnSuccessListener<Void>() {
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
     * status fills the message; for example "SALVO" gives "Relatório(s) SALVO(s) com sucesso!". OK
     * returns to the report list in "verRelatorio" mode, and any other mode goes through
     * goBackCriar.
     */
    private void createAlertSucesso(final String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo2.this);
        builder.setMessage("Relatório(s) " + status + "(s) com sucesso!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getIntent().getStringExtra("from").equals("verRelatorio")){
                    goBackVer();
                }else{
                    goBackCriar();
                }
            }
        });
        // No dialog is shown after a navigation has nulled alertDialog, so callbacks that finish
        // late do not pop up over a closing screen.
        if (alertDialog != null){
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Header; the professional shown is the current signed-in user when creating and the report's
     * author (the "nomeFuncionario" extra) when viewing.
     */
    private void recoverAndSetCabecalho() {
        // Patient name, birth date and operator come from the extras, which must all be present.
        // The role line shows "Carregando..." until funcaoFuncionario is loaded.
        String cabecalho = "Nome do paciente: "+getIntent().getStringExtra("nome").toString();
        cabecalho += "\nFunção do funcionário: ";
        if(funcaoFuncionario.equals("")){
            cabecalho += "Carregando...";
        }else{
            cabecalho += funcaoFuncionario;
        }
        cabecalho += "\nData de Nascimento: ";
        cabecalho += getIntent().getStringExtra("datanascimento").toString();
        cabecalho += "\nProfissional responsável: ";
        // Any "from" value starting with "ver" counts as a view mode here.
        cabecalho += getIntent().getStringExtra("from").startsWith("ver") ? getIntent().getStringExtra("nomeFuncionario") : ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName();
        cabecalho += "\nNome da Operadora: ";
        cabecalho += getIntent().getStringExtra("convenio").toString();
        txtCabecalho.setText(cabecalho);
    }

    /**
     * Copies the visible page's input into the field picked by pageCount: the status on page 1 and
     * text2 to text5 on pages 2 to 5. The header inputs are read on every page because both
     * layouts carry them. This must run before pageCount changes.
     */
    private void saveTextos(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (pageCount){
                    case 1:
                        // If no option is checked, rbSelected keeps its earlier value, such as one
                        // loaded from the database.
                        if(rb1.isChecked()){
                            rbSelected = 1;
                        }else if(rb2.isChecked()){
                            rbSelected = 2;
                        }else if(rb3.isChecked()){
                            rbSelected = 3;
                        }else if(rb4.isChecked()){
                            rbSelected = 4;
                        }else if(rb5.isChecked()){
                            rbSelected = 5;
                        }
                        break;
                    case 2:
                        // All four text pages use the same EditText id, so pageCount alone decides
                        // the target; for example, on page 3 the box text goes to text3.
                        text2 = edtTextoRelatorio.getText().toString();
                        break;
                    case 3:
                        text3 = edtTextoRelatorio.getText().toString();
                        break;
                    case 4:
                        text4 = edtTextoRelatorio.getText().toString();
                        break;
                    case 5:
                        text5 = edtTextoRelatorio.getText().toString();
                        break;
                }
                textDiagnosticoMedico = edtDiagnosticoMedico.getText().toString();
                textInicioAtendimento = edtInicioAtendimento.getText().toString();
            }
        });
    }

    /**
     * Inflates the layout for the new pageCount, rebinds it through recoverItems or
     * recoverItemsTexto, then restores that page's text and sets its title and label.
     */
    private void pageChanged(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (pageCount){
                    case 1:
                        // Page 1 restores its radio choice and header inputs inside recoverItems.
                        setContentView(R.layout.activity_relatorio_tipo2);
                        recoverItems();
                        txtTitulo.setText("SITUAÇÃO ATUAL DO PACIENTE");
                        txtLabelRelatorio.setText("SITUAÇÃO ATUAL DO PACIENTE:");
                        break;
                    case 2:
                        setContentView(R.layout.activity_relatorio_tipo2_texto);
                        recoverItemsTexto();
                        // An empty stored text leaves the new box empty.
                        if(!text2.equals("")){
                            edtTextoRelatorio.setText(text2);
                        }
                        txtTitulo.setText("HISTÓRICO");
                        txtLabelRelatorio.setText("HISTÓRICO:");
                        break;
                    case 3:
                        setContentView(R.layout.activity_relatorio_tipo2_texto);
                        recoverItemsTexto();
                        if(!text3.equals("")){
                            edtTextoRelatorio.setText(text3);
                        }
                        txtTitulo.setText("EVOLUÇÃO CLÍNICA");
                        txtLabelRelatorio.setText("EVOLUÇÃO CLÍNICA:");
                        break;
                    case 4:
                        setContentView(R.layout.activity_relatorio_tipo2_texto);
                        recoverItemsTexto();
                        if(!text4.equals("")){
                            edtTextoRelatorio.setText(text4);
                        }
                        txtTitulo.setText("PROPOSTA TERAPÊUTICA");
                        txtLabelRelatorio.setText("PROPOSTA TERAPÊUTICA:");
                        break;
                    case 5:
                        setContentView(R.layout.activity_relatorio_tipo2_texto);
                        recoverItemsTexto();
                        if(!text5.equals("")){
                            edtTextoRelatorio.setText(text5);
                        }
                        txtTitulo.setText("PROGRAMA DE DESMAME");
                        txtLabelRelatorio.setText("PROGRAMA DE DESMAME:");
                        break;
                    // pageCount stays within 1 to 5 through the navigation handlers, so this
                    // branch only clears the title.
                    default:
                        txtTitulo.setText("");
                        break;
                }
                // txtNumPag was rebound above, so this updates the counter on the new page.
                txtNumPag.setText(pageCount + "/5");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuaprovarrelatorio, menu);
        // Of the four modes handled in this activity, only "verRelatorio" keeps the approve and
        // PDF entries visible.
        if (getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            menu.findItem(R.id.menuRelatorio_Aprovar).setVisible(false);
            menu.findItem(R.id.menuRelatorio_PDF).setVisible(false);
        }else if (getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
            menu.findItem(R.id.menuRelatorio_Aprovar).setVisible(false);
            menu.findItem(R.id.menuRelatorio_PDF).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back entry follows the same route as the system back button.
        if(id == R.id.menuRelatorio_Back){
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        // The help entry is available in every mode and only shows information.
        if(id == R.id.menuRelatorio_QuestionMark){
            AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo2.this);
            builder.setMessage("Este é o relatório da FUNDEXEMPLO\n\n" +
                    "Preencha as 5 páginas e clique em salvar para ser analisado posteriomente por alguem com função administrativa da empresa");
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
        // The handler checks "verRelatorio" again, matching the visibility rule in
        // onCreateOptionsMenu, and approval still needs confirmation.
        if(id == R.id.menuRelatorio_Aprovar){
            if(getIntent().getStringExtra("from").equals("verRelatorio")){
                AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo2.this);
                builder.setMessage("Confirma a APROVAÇÃO deste (s) relatório (s)?");
                builder.setPositiveButton("SIM, APROVAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(getIntent().getStringExtra("from").equals("verRelatorio")){
                            approveItemToDB();
                        }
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
        }
        // Offers three choices: cancel, a PDF without signature, or a PDF with the author's stored
        // signature.
        if(id == R.id.menuRelatorio_PDF){
            if(getIntent().getStringExtra("from").equals("verRelatorio")){
                AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataRelatorioTipo2.this);
                builder.setMessage("Confirma abrir o relatório em PDF?");
                builder.setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNegativeButton("VER PDF SEM ASSINATURA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From API 23 the storage permission is checked at run time. If it is
                        // missing it is requested and no PDF is built on this tap, so the user
                        // taps again after granting.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCheck = ContextCompat.checkSelfPermission(CompleteDataRelatorioTipo2.this , Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                sendPDF(2, false);
                            }else{
                                requestPermission();
                            }
                        }else{
                            sendPDF(2, false);
                        }
                    }
                });
                builder.setPositiveButton("VER PDF COM ASSINATURA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCheck = ContextCompat.checkSelfPermission(CompleteDataRelatorioTipo2.this , Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                sendPDF(2, true);
                            }else{
                                requestPermission();
                            }
                        }else{
                            sendPDF(2, true);
                        }
                    }
                });
                if (alertDialog != null){
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The request uses code 0, and its result is not tied to any follow-up action in this
     * activity.
     */
    private void requestPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    /**
     * Builds the PDF step by step with TemplatePDF: logo header, report header, status, four
     * sections, then either the signature or the closing date line before closeDocument. type 1
     * opens it with appViewPDF, and any other value starts ViewPDF with extras that lead back to
     * this report. Every call in this activity passes 2.
     */
    private void sendPDF(final int type, final boolean comAssinatura) {
        final TemplatePDF pdf = new TemplatePDF(getApplicationContext());
        pdf.openDocument();

        // The logo is re-encoded as PNG bytes because iText's Image.getInstance takes bytes. If
        // that fails the error is only printed and addCabecalho is skipped.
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

        pdf.addTitleRelatorio("RELATÓRIO DE AVALIAÇÃO", 12);

        // The date is formed from the day, month and year extras joined by slashes, in that order.
        String textCabecalhoData = getIntent().getStringExtra("diaSelected") + "/" + getIntent().getStringExtra("mesSelected") + "/" + getIntent().getStringExtra("anoSelected");
        // This uses the header text and header inputs currently on screen, so header edits not yet
        // captured by saveTextos are included.
        pdf.addCabecalhoDoRelatorio("Data: " +textCabecalhoData+"\n" +txtCabecalho.getText().toString() + "\nInício do atendimento domiciliar: "+edtInicioAtendimento.getText().toString()+"\nDiagnóstico Médico: " +edtDiagnosticoMedico.getText().toString(), 8);
        // The status is passed as its number, 0 to 5.
        pdf.addCabecalhoDoRelatorioSituacaoPaciente("Situação atual do paciente: ", rbSelected);
        // The section texts come from the fields, which hold either the loaded report or edits
        // captured on page turns.
        pdf.addTitleRelatorioFundaffemg("Histórico", 12);
        pdf.addParagraph(text2, 10);
        pdf.addTitleRelatorioFundaffemg("Evolução clínica", 12);
        pdf.addParagraph(text3, 10);
        pdf.addTitleRelatorioFundaffemg("Proposta terapêutica", 12);
        pdf.addParagraph(text4, 10);
        pdf.addTitleRelatorioFundaffemg("Programa de desmame", 12);
        pdf.addParagraph(text5, 10);

        pdf.addTitleRelatorioFundaffemg("Nome e registro PROFISSIONAL", 12);

        // With a signature, the image URL is read from the "assinatura" child of the author's user
        // node, keyed by the "idFuncionario" extra. The document is finished inside the callbacks,
        // so sendPDF returns before the PDF exists.
        if(comAssinatura){
            fotoAssinatura = findViewById(R.id.photoViewRelatorio2Assinatura);

            ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(getIntent().getStringExtra("idFuncionario")).child("usuario").child("assinatura").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Picasso loads the image into fotoAssinatura, and onSuccess reads
                                // the bitmap back from that view to embed it. If loading fails the
                                // empty onError leaves the PDF unshown.
                                Picasso.get().load(dataSnapshot.getValue().toString()).into(fotoAssinatura, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Drawable myDrawable = fotoAssinatura.getDrawable();
                                        Bitmap myBitmap = ((BitmapDrawable) myDrawable).getBitmap();
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        Image image = null;
                                        try {
                                            image = Image.getInstance(stream.toByteArray());
                                        } catch (BadElementException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // This ending adds the signature image where the other two
                                        // endings add the closing date line.
                                        pdf.addAssinaturaRelatorio(image);
                                        pdf.closeDocument();
                                        if (type == 1) {
                                            pdf.appViewPDF(CompleteDataRelatorioTipo2.this);
                                        } else {
                                            // The extras let ViewPDF lead back to this same
                                            // report, and "fromTipo" "2" marks which report screen
                                            // it came from.
                                            Intent intent = new Intent(CompleteDataRelatorioTipo2.this, ViewPDF.class);
                                            if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
                                                intent.putExtra("from", "verRelatorioAutonomo");
                                            }else{
                                                intent.putExtra("from", "verRelatorio");
                                                intent.putExtra("funcaoSelected", getIntent().getStringExtra("funcaoSelected"));
                                            }
                                            intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
                                            intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
                                            intent.putExtra("diaSelected", getIntent().getStringExtra("diaSelected"));
                                            intent.putExtra("nome", getIntent().getStringExtra("nome"));
                                            intent.putExtra("id", getIntent().getStringExtra("id"));
                                            intent.putExtra("funcaoFuncionario", getIntent().getStringExtra("funcaoFuncionario"));
                                            intent.putExtra("idFuncionario", getIntent().getStringExtra("idFuncionario"));
                                            intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
                                            intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
                                            intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
                                            intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
                                            intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
                                            intent.putExtra("fromTipo", "2");
                                            pdf.intentFrom = intent;
                                            pdf.viewPDF();
                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                            }
                        });
                    }else{
                        // When no signature is stored for the author, the code falls back to the
                        // same ending as the unsigned PDF.
                        pdf.addDataFinalRelatorio("Itajubá, " + getIntent().getStringExtra("diaSelected") + " de ", getIntent().getStringExtra("mesSelected"), " de " + getIntent().getStringExtra("anoSelected") + ".");
                        pdf.closeDocument();
                        if(type == 1){
                            pdf.appViewPDF(CompleteDataRelatorioTipo2.this);
                        }else{
                            Intent intent = new Intent(CompleteDataRelatorioTipo2.this, ViewPDF.class);
                            if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
                                intent.putExtra("from", "verRelatorioAutonomo");
                            }else{
                                intent.putExtra("from","verRelatorio");
                                intent.putExtra("funcaoSelected", getIntent().getStringExtra("funcaoSelected"));
                            }
                            intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
                            intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
                            intent.putExtra("diaSelected", getIntent().getStringExtra("diaSelected"));
                            intent.putExtra("nome",getIntent().getStringExtra("nome"));
                            intent.putExtra("id", getIntent().getStringExtra("id"));
                            intent.putExtra("funcaoFuncionario", getIntent().getStringExtra("funcaoFuncionario"));
                            intent.putExtra("idFuncionario", getIntent().getStringExtra("idFuncionario"));
                            intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
                            intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
                            intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
                            intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
                            intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
                            intent.putExtra("fromTipo", "2");
                            pdf.intentFrom = intent;
                            pdf.viewPDF();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }else{
            // The unsigned PDF closes with a date line built from the day, month and year extras.
            pdf.addDataFinalRelatorio("Itajubá, " + getIntent().getStringExtra("diaSelected") + " de ", getIntent().getStringExtra("mesSelected"), " de " + getIntent().getStringExtra("anoSelected") + ".");
            pdf.closeDocument();
            if(type == 1){
                pdf.appViewPDF(CompleteDataRelatorioTipo2.this);
            }else{
                Intent intent = new Intent(CompleteDataRelatorioTipo2.this, ViewPDF.class);
                if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")){
                    intent.putExtra("from", "verRelatorioAutonomo");
                }else{
                    intent.putExtra("from","verRelatorio");
                    intent.putExtra("funcaoSelected", getIntent().getStringExtra("funcaoSelected"));
                }
                intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
                intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
                intent.putExtra("diaSelected", getIntent().getStringExtra("diaSelected"));
                intent.putExtra("nome",getIntent().getStringExtra("nome"));
                intent.putExtra("id", getIntent().getStringExtra("id"));
                intent.putExtra("funcaoFuncionario", getIntent().getStringExtra("funcaoFuncionario"));
                intent.putExtra("idFuncionario", getIntent().getStringExtra("idFuncionario"));
                intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
                intent.putExtra("convenio", getIntent().getStringExtra("convenio"));
                intent.putExtra("complexidade", getIntent().getStringExtra("complexidade"));
                intent.putExtra("carteirinha", getIntent().getStringExtra("carteirinha"));
                intent.putExtra("datanascimento", getIntent().getStringExtra("datanascimento"));
                intent.putExtra("fromTipo", "2");
                pdf.intentFrom = intent;
                pdf.viewPDF();
            }
        }
    }

    /**
     * Returns to ListaRelatorio for the same patient, year and month; admin view also passes back
     * the role filter and author name. alertDialog is nulled before finishing so that pending
     * callbacks skip their dialogs.
     */
    private void goBackVer() {
        Intent intent = new Intent(CompleteDataRelatorioTipo2.this, ListaRelatorio.class);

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
        alertDialog = null;
        startActivity(intent);
        finish();
    }

    private void goBackCriar() {
        // The autonomous create mode returns to its own home screen, and every other caller of
        // this method returns to the admin home screen.
        if(getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            Intent intent = new Intent(CompleteDataRelatorioTipo2.this, UserAutonomoActivity.class);
            alertDialog = null;
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(CompleteDataRelatorioTipo2.this, UserAdminActivity.class);
            alertDialog = null;
            startActivity(intent);
            finish();
        }
    }

    /**
     * Approval removes the report from the not-approved tree and sets approved to true on the main
     * record. The success dialog follows the second write.
     */
    private void approveItemToDB() {
        ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved().child(getIntent().getStringExtra("nome"))
                .child(getIntent().getStringExtra("anoSelected"))
                .child(getIntent().getStringExtra("mesSelected"))
                .child(getIntent().getStringExtra("diaSelected"))
                .child(getIntent().getStringExtra("id")).removeValue();

        ConfiguracaoFirebase.getFirebaseReferenceReports().child(getIntent().getStringExtra("nome"))
                .child(getIntent().getStringExtra("anoSelected"))
                .child(getIntent().getStringExtra("mesSelected"))
                .child(getIntent().getStringExtra("diaSelected"))
                .child(getIntent().getStringExtra("id"))
                .child("approved").setValue(true).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if(alertDialog != null){
                    createAlertSucesso("Aprovado");
                }
            }
        });
    }

    /**
     * A "from" value outside the four known modes makes this do nothing, so the screen stays open.
     */
    private void goBack() {
        if (getIntent().getStringExtra("from").equals("verRelatorio") || getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
            goBackVer();
        }else if(getIntent().getStringExtra("from").equals("criarRelatorio") || getIntent().getStringExtra("from").equals("criarRelatorioAutonomo")){
            goBackCriar();
        }
    }

    /**
     * System back goes through goBack instead of just finishing, so the previous screen is started
     * again with the right extras.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Serialises the report with Gson and stores it under "relatorio2" plus the incremented
     * counter. With the counter at 0 it becomes 1 and the JSON goes to key "relatorio21". The
     * counter and the JSON are committed separately, counter first.
     */
    private void saveToCel(Relatorio2 relatorio2){
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(relatorio2);
        addOneToRelatorio2IDCount();
        editor.putString("relatorio2"+getRelatorio2IDCount(), json);
        editor.commit();
    }

    /**
     * Reads the JSON in slot number. A missing key yields the default "", for which Gson returns
     * null, and the caller treats that null as an unusable queue.
     */
    private Relatorio2 getRelatorio2(int number){
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString("relatorio2"+number,"");
        return gson.fromJson(json, Relatorio2.class);
    }

    /**
     * Performs a read, increment and write of the counter. commit writes synchronously, so
     * getRelatorio2IDCount sees the new value immediately afterwards.
     */
    private void addOneToRelatorio2IDCount(){
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("relatorio2ID",getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getInt("relatorio2ID",0) + 1);
        editor.commit();
    }

    /**
     * Decrements only when the counter is above 0 and reports whether slots remain: 2 becomes 1
     * and returns true, 1 becomes 0 and returns false, and 0 stays 0 and returns false. The freed
     * slot's JSON is left in place and is overwritten by the next save into it.
     */
    private boolean subOneToRelatorio2IDCountAndCheckIfThereIsNext(){
        if(getSharedPreferences("MyPreferences",Context.MODE_PRIVATE).getInt("relatorio2ID",0) > 0) {
            SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("relatorio2ID", getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio2ID", 0) - 1);
            editor.commit();
            if (getRelatorio2IDCount() > 0) {
                return true;
            } else {
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * The counter is both the number of queued reports and the highest slot in use; 0 means the
     * queue is empty.
     */
    private int getRelatorio2IDCount(){
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        return prefs.getInt("relatorio2ID",0);
    }

    /**
     * Uploads the report in the highest slot, the most recently queued one, to the not-approved
     * and main trees at patient/year/month/day/id. When the main write succeeds it shows "SALVO",
     * frees the slot and recurses while slots remain, so a queue of 3 is sent as slots 3, 2 and 1.
     * A report whose upload does not succeed keeps its slot, and it is tried again on the next
     * launch or save.
     */
    private void checkIfThereAreRelatorio2ToSendToDB(){
        if(getRelatorio2IDCount() > 0){
            final Relatorio2 relatorio2 = getRelatorio2(getRelatorio2IDCount());
            // A missing or unreadable slot resets the counter to 0, which drops every report still
            // queued below it.
            if(relatorio2 == null){
                SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("relatorio2ID",0);
                editor.commit();
            }else{
                // The not-approved copy is written without a listener; only the main tree's write
                // drives the dialog and the queue.
                DatabaseReference refNotApprovedReportRoot = ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved();
                refNotApprovedReportRoot.child(relatorio2.getNomePaciente())
                        .child(relatorio2.getAno())
                        .child(relatorio2.getMes())
                        .child(relatorio2.getDia())
                        .child(relatorio2.getId()).setValue(relatorio2);

                DatabaseReference refReportRoot = ConfiguracaoFirebase.getFirebaseReferenceReports();
                refReportRoot.child(relatorio2.getNomePaciente())
                        .child(relatorio2.getAno())
                        .child(relatorio2.getMes())
                        .child(relatorio2.getDia())
                        .child(relatorio2.getId()).setValue(relatorio2)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Each uploaded report raises its own dialog. Once one is
                                // confirmed and the activity navigates away, alertDialog is null
                                // and later dialogs are skipped, but the uploads continue.
                                createAlertSucesso("SALVO");
                                if(subOneToRelatorio2IDCountAndCheckIfThereIsNext()){
                                    checkIfThereAreRelatorio2ToSendToDB();
                                }
                            }
                        });
            }
        }
    }
}
