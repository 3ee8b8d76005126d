/*
 * Loads one patient's expense data into listGastos, sorts it and shows it through the inner
 * adapter. The "from" extra decides which database node is read, what each cell shows, what a tap
 * does and which menu items are visible. In the listing modes, typed values stay only in the
 * in-memory list until the save button checks that every row has one. The button then stamps the
 * rows and writes each one as JSON into shared preferences. The admin review mode instead writes
 * approval flags straight to the database, or builds a PDF from the loaded rows. Every exit passes
 * through goBack, which starts the screen for the mode and finishes this one.
 */
package com.zensarix.hospitalar.Controller.Gastos;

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
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.ControleGastos;
import com.zensarix.hospitalar.Model.TemplatePDF;
import com.zensarix.hospitalar.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is the Controller for the expense list (lista de gastos) of one patient.
 *
 * "adminMontarListaGastos": lists the items of the patient's catalogue (children of folhaDeGastos);
 * the Adicionar menu item creates an item and a tap edits it in CompleteDataControleGastos.
 *
 * "adminListarGastos" / "funcionarioListarGastos": lists the same catalogue; a tap asks the value
 * spent on the item, and the button queues one ControleGastos per item in the "gasto" offline
 * queue, which the home screen uploads to folhaDeGastosLista/year/month/day/aplicadoPor/item.
 *
 * "adminVerListaGastos" / "funcionarioVerListaGastos": lists the records of the day given by the
 * "year", "month" and "day" extras; the admin can approve the day and open it as a PDF.
 */
public class ListaControleGastos extends AppCompatActivity {

    /**
     * The one list that the loaders fill and the adapter shows, and that the save, approve and PDF
     * steps read. The adapter holds this same list object, so values set through it are visible
     * here.
     */
    List<ControleGastos> listGastos;
    /**
     * Shared by the dialogs. Each dialog helper shows its dialog only while this field is
     * non-null. The navigation paths set it to null before leaving, which stops any later dialog
     * from opening.
     */
    AlertDialog alertDialog;
    /**
     * Recomputed by checkTodosOsItensPreenchidos right before the save handler reads it.
     */
    boolean todosOsItensPreenchidos = false;
    ListView listView;
    /**
     * Created in reorderArray only when the list has rows. saveItem uses it, and that only happens
     * after a tap on a row that is shown.
     */
    CustomAdapter myCustomAdapter;
    Button btnSalvar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_controle_gastos);
        // Starts non-null so that the dialog helpers, which skip showing while the field is null,
        // can open their dialogs.
        alertDialog = new AlertDialog.Builder(ListaControleGastos.this).create();
        recoverItems();
    }

    /**
     * Sets up the screen, starts one asynchronous read chosen by the mode and wires the save
     * button. The loading title stays until the read's callback reaches reorderArray.
     */
    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        listView = findViewById(R.id.viewListViewListaGastos);
        btnSalvar = findViewById(R.id.btnListaGastosSalvar);
        listGastos = new ArrayList<>();
        setTitle("Carregando dados...");

        // Only the two "listar" origins fill in values, so the save button is collapsed for the
        // others.
        if (!isListar()) {
            btnSalvar.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
        Constant.buttonEffect(btnSalvar);

        // Without a signed-in user no read is started, the list stays empty and the title shows
        // the error text.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            if (isVer()) {
                setListValuesAndRefreshScreenVer();
            } else {
                setListValuesAndRefreshScreen();
            }
        } else {
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }

        //CLICKER--------------------------------------------------------------------------------->
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs at least one row and a value on every row. For example, three rows
                // with one value missing open the error alert instead of the confirmation. An
                // empty list fails on its size, even though the flag stays true.
                checkTodosOsItensPreenchidos();
                if (listGastos.size() > 0 && todosOsItensPreenchidos) {
                    createAlertConfirma();
                } else {
                    createAlertErro("EXISTEM CAMPOS NÃO PREENCHIDOS OU ERRADOS!\n PREENCHA TODOS PARA CONTINUAR.");
                }
            }
        });
    }

    private boolean isListar() {
        // Compares "from" exactly, so "from" must be set. A mode matches at most one of isListar
        // and isVer, and adminMontarListaGastos matches neither.
        return getIntent().getStringExtra("from").equals("adminListarGastos") || getIntent().getStringExtra("from").equals("funcionarioListarGastos");
    }

    private boolean isVer() {
        return getIntent().getStringExtra("from").equals("adminVerListaGastos") || getIntent().getStringExtra("from").equals("funcionarioVerListaGastos");
    }

    //CLASSES E FUNCOES CHAMADAS PELO ON CREATE
    //-------------------------------------------------------------------------------------------------------------------
    /**
     * Reads the catalogue once: every child of folhaDeGastos is an item name, except the
     * folhaDeGastosLista node that holds the records.
     */
    private void setListValuesAndRefreshScreen() {
        ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nomePaciente"))
                .child("folhaDeGastos").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the node does not exist the list stays empty, and reorderArray then shows
                // LISTA VAZIA.
                if (snapshot.exists()) {
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        if (!ds.getKey().equals("folhaDeGastosLista")) {
                            ControleGastos gastos = new ControleGastos();
                            gastos.setItemGasto(ds.getKey());
                            // Catalogue rows start without valorAplicacao. A null value is what
                            // marks a row as unfilled, both in its cell and in the save check.
                            gastos.setApproved(false);
                            listGastos.add(gastos);
                        }
                    }
                }
                reorderArray();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Reads the day once. Each child of the day is one aplicadoPor holding its items and the
     * allApproved flag, which gives the status of each of its items.
     */
    private void setListValuesAndRefreshScreenVer() {
        ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nomePaciente"))
                .child("folhaDeGastos").child("folhaDeGastosLista")
                .child(getIntent().getStringExtra("year"))
                .child(getIntent().getStringExtra("month"))
                .child(getIntent().getStringExtra("day"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot aplicadoPor : snapshot.getChildren()) {
                                // A person's items count as approved only when allApproved exists
                                // and equals Boolean true. When it is missing or holds anything
                                // else, all of that person's items stay pending.
                                boolean approved = aplicadoPor.child("allApproved").exists() && aplicadoPor.child("allApproved").getValue().equals(true);
                                for (DataSnapshot item : aplicadoPor.getChildren()) {
                                    // allApproved sits beside the item nodes, so it is skipped
                                    // while walking the items.
                                    if (!item.getKey().equals("allApproved")) {
                                        configCellAndAddToArray(item, approved);
                                    }
                                }
                            }
                        }
                        reorderArray();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Each item node must contain itemGasto, valorAplicacao and aplicadoPor. Their values are kept
     * in string form, so a stored number 12 becomes "12".
     */
    private void configCellAndAddToArray(DataSnapshot item, boolean approved) {
        ControleGastos gastos = new ControleGastos();
        gastos.setItemGasto(item.child("itemGasto").getValue().toString());
        gastos.setValorAplicacao(item.child("valorAplicacao").getValue().toString());
        gastos.setAplicadoPor(item.child("aplicadoPor").getValue().toString());
        gastos.setApproved(approved);
        listGastos.add(gastos);
    }

    /**
     * Runs once per load, from the read callback. It sets the title by mode, sorts the rows and
     * attaches a new adapter. An empty list only gets the LISTA VAZIA title and no adapter.
     */
    private void reorderArray() {
        if (listGastos.size() == 0) {
            setTitle("LISTA VAZIA");
        } else {
            if (isVer()) {
                setTitle("GASTOS DE " + getIntent().getStringExtra("day") + "/" + getIntent().getStringExtra("month") + "/" + getIntent().getStringExtra("year"));
            } else {
                setTitle("LISTA DE GASTOS");
            }
            // Sorted by who applied the items and then by item name, compared without case.
            Collections.sort(listGastos, new Comparator<ControleGastos>() {
                public int compare(ControleGastos g1, ControleGastos g2) {
                    return (g1.getAplicadoPor() + " " + g1.getItemGasto()).compareToIgnoreCase(g2.getAplicadoPor() + " " + g2.getItemGasto());
                }
            });

            myCustomAdapter = new CustomAdapter(listGastos);
            // A new adapter replaces any earlier one, and the ListView takes its rows from it.
            listView.setAdapter(myCustomAdapter);
            myCustomAdapter.notifyDataSetChanged();
        }
    }

    private void checkTodosOsItensPreenchidos() {
        // Starts as true and turns false for any row whose value is still null. An empty list
        // leaves it true, which is why the caller also checks the size.
        todosOsItensPreenchidos = true;
        for (ControleGastos data : listGastos) {
            if (data.getValorAplicacao() == null) {
                todosOsItensPreenchidos = false;
            }
        }
    }

    //-------------------------------------------------------------------------------------------------------------------

    //CLIQUE ITEM----------------------------------------------------------------------------------------------------->
    private void createAlertPreencher(List<ControleGastos> dataObjects, int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        edittext.setGravity(Gravity.CENTER);
        alert.setView(edittext);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setMessage("Entre com o valor gasto para o item: " + dataObjects.get(position).getItemGasto());
        alert.setPositiveButton("CONFIRMAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The trimmed length test is what rejects text like "   ", which is not equal to
                // the empty string.
                if (edittext.getText().toString().equals("") == false && edittext.getText().toString().trim().length() > 0 == true){
                    saveItem(edittext.getText().toString(), dataObjects, position);
                } else {
                    createAlertErro("Erro, o valor não pode ser vazio!");
                }
            }
        });
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // The dialog is shown only while the field is non-null. After a navigation path has
        // cleared it, no dialog appears.
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }

        // When the field gains focus, the keyboard request is posted so it runs after the dialog
        // is on screen. The keyboard then opens without a tap.
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                edittext.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Focusing the field after show fires the listener above.
        edittext.requestFocus();
    }

    /**
     * Shown through Constant and not through the alertDialog field, so error alerts also appear
     * when that field is null.
     */
    private void createAlertErro(String s) {
        Constant.createAlertOK(ListaControleGastos.this, s);
    }

    /**
     * This dialog cannot be cancelled. SIM starts the save and queue step, and CANCELAR only
     * closes it.
     */
    private void createAlertConfirma() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setMessage("Confirma salvar esta lista de gastos?");
        alert.setPositiveButton("SIM, SALVAR E ENVIAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendItemToDB();
            }
        });
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Each item is stored in the "gasto" queue; the home screen opened by goBack uploads the queue
     * to folhaDeGastosLista/year/month/day/aplicadoPor/itemGasto with allApproved false.
     */
    private void sendItemToDB() {
        // Stamps every row with the patient name, the signed-in user's display name and today's
        // year, month and day, marks it unapproved and queues it. The typed values stay on the
        // rows as entered.
        for (ControleGastos data : listGastos) {
            data.setNomePaciente(getIntent().getStringExtra("nomePaciente"));
            data.setAplicadoPor(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName());
            data.setYear(Constant.getCurrentYear());
            data.setMonth(Constant.getCurrentMonth());
            data.setDay(Constant.getCurrentDay());
            data.setApproved(false);
            saveToCel(data);
        }

        // The success dialog does not wait for anything, because each queued record has already
        // been committed to preferences by the time it opens.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Lista salva com sucesso!");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                goBack();
            }
        });
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Sets the value on the shared row object, then redraws so the cell shows the value and a
     * green ball.
     */
    private void saveItem(String valor, List<ControleGastos> dataObjects, int position) {
        dataObjects.get(position).setValorAplicacao(valor);
        myCustomAdapter.notifyDataSetChanged();
    }

    /**
     * Used after approval. Its OK calls goBack, which for the Ver modes returns to the day list.
     */
    private void createAlertSucesso(String acao) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Controle de gastos " + acao + " com sucesso!");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                goBack();
            }
        });
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    //FILA OFFLINE "gasto" (a mesma que UserFuncionarioActivity envia)--------------------------->
    private void saveToCel(ControleGastos controleGastos) {
        SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();

        String json = new Gson().toJson(controleGastos);
        // The counter is raised before it is read, so each record gets a fresh key. Reading first
        // would overwrite the last record queued.
        addOneToGastoIDCount();
        prefs.putString("gasto" + getGastoIDCount(), json);
        // commit writes synchronously, so the counter and the record are stored before the next
        // row is handled.
        prefs.commit();
    }
    private void addOneToGastoIDCount(){
        SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        prefs.putInt("gastoID", getSharedPreferences("MyPreferences", MODE_PRIVATE)
                .getInt("gastoID", 0) + 1);
        prefs.commit();
    }
    private int getGastoIDCount(){
        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        return prefs.getInt("gastoID", 0);
    }

    //APROVAR E PDF----------------------------------------------------------------------------->
    private void createAlertAprovar() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Confirma a APROVAÇÃO desta lista de gastos?");
        alert.setPositiveButton("SIM, APROVAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                approveItemsToDB();
            }
        });
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        if (alertDialog != null) {
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Sets allApproved to true on every aplicadoPor of the day, the level that ListaPacientes,
     * the month list and the day list read.
     */
    private void approveItemsToDB() {
        // Collects the distinct aplicadoPor names from the loaded rows. For example, rows by A, A
        // and B give [A, B] and two writes.
        List<String> aplicadores = new ArrayList<>();
        for (ControleGastos data : listGastos) {
            if (!aplicadores.contains(data.getAplicadoPor())) {
                aplicadores.add(data.getAplicadoPor());
            }
        }
        // The loop walks a copy because the success callbacks remove names from aplicadores. The
        // success alert appears only after every write has succeeded, when the list has shrunk to
        // zero.
        for (String aplicadoPor : new ArrayList<>(aplicadores)) {
            ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nomePaciente"))
                    .child("folhaDeGastos").child("folhaDeGastosLista")
                    .child(getIntent().getStringExtra("year"))
                    .child(getIntent().getStringExtra("month"))
                    .child(getIntent().getStringExtra("day"))
                    .child(aplicadoPor).child("allApproved").setValue(true).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    aplicadores.remove(aplicadoPor);
                    if (aplicadores.size() == 0) {
                        createAlertSucesso("APROVADO");
                    }
                }
            });
        }
    }

    private void checkPermissionAndSendPDF() {
        // From Android 6 the storage permission is checked at runtime. When it is missing it is
        // requested with request code 0, and this call does not build the PDF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ListaControleGastos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                sendPDF();
            } else {
                ActivityCompat.requestPermissions(ListaControleGastos.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        } else {
            sendPDF();
        }
    }

    /**
     * Builds the report through TemplatePDF in a fixed order: open, header image and text, title,
     * patient and date line, table of listGastos, close. Then it opens the viewer.
     */
    private void sendPDF() {
        TemplatePDF pdf = new TemplatePDF(getApplicationContext());
        pdf.openDocument();

        // The launcher image is encoded as PNG bytes because the PDF Image factory takes encoded
        // image data.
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

        pdf.addTitleRelatorio("CONTROLE DE GASTOS", 15);
        pdf.addCabecalhoDoRelatorio("Nome do paciente: " + getIntent().getStringExtra("nomePaciente") +
                "\nData: " + getIntent().getStringExtra("day") + "/" + getIntent().getStringExtra("month") + "/" + getIntent().getStringExtra("year"), 12);
        pdf.addTableGasto(listGastos, 12);
        pdf.closeDocument();

        // intentFrom carries this day's extras under adminVerListaGastos for the PDF viewer to
        // use.
        Intent intent = new Intent(ListaControleGastos.this, ViewPDF.class);
        intent.putExtra("from", "adminVerListaGastos");
        intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
        intent.putExtra("month", getIntent().getStringExtra("month"));
        intent.putExtra("year", getIntent().getStringExtra("year"));
        intent.putExtra("day", getIntent().getStringExtra("day"));
        pdf.intentFrom = intent;
        pdf.viewPDF();
    }

    //CLASS ADAPTER--------------------------------------------------------------------------------->
    public class CustomAdapter extends BaseAdapter {
        private List<ControleGastos> dataObjects;

        public CustomAdapter(List<ControleGastos> dataObjectsCon) {
            dataObjects = dataObjectsCon;
        }

        @Override
        public int getCount() {
            return dataObjects.size();
        }

        @Override
        public Object getItem(int i) {
            return dataObjects.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. BaseAdapter leaves hasStableIds false, so ListView does not
            // rely on these ids.
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        //Vai preencher os componentes com os dados de cada célula da tableview presente
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call, and convertView is not reused.
            View viewItem = getLayoutInflater().inflate(R.layout.item_e_status_cell, null);

            //PEGA A REFERENCIA DE TODOS OS COMPONENTES DA CELULA
            TextView txtCell = viewItem.findViewById(R.id.txtCellText);
            ImageView imgBackground = viewItem.findViewById(R.id.imgCellBackground);
            ImageView imgStatusBall = viewItem.findViewById(R.id.imgCellStatusBall);

            ControleGastos gastos = dataObjects.get(position);
            String texto = gastos.getItemGasto();
            // Ver rows show the value and who applied it. Listing rows show the value only once it
            // has been typed. Catalogue rows show the item name alone.
            if (isVer()) {
                texto += "\nValor: " + gastos.getValorAplicacao() + "\nAplicado por: " + gastos.getAplicadoPor();
            } else if (isListar() && gastos.getValorAplicacao() != null) {
                texto += "\nValor: " + gastos.getValorAplicacao();
            }
            txtCell.setText(texto);

            if (getIntent().getStringExtra("from").equals("adminMontarListaGastos") == true){
                // In the catalogue mode the status ball is collapsed to zero size, because
                // catalogue items have no status.
                imgStatusBall.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
            } else if (isVer() ? gastos.isApproved() : gastos.getValorAplicacao() != null) {
                // Ver: green once approved. Listar: green once a value was entered.
                imgStatusBall.setImageResource(R.mipmap.imggreenball);
            } else {
                imgStatusBall.setImageResource(R.mipmap.imgredball);
            }

            imgBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In the listing modes a tap opens the value dialog. The final position
                    // captured here makes sure the right row gets filled.
                    if (isListar()) {
                        createAlertPreencher(dataObjects, position);
                    } else if (getIntent().getStringExtra("from").equals("adminMontarListaGastos") == true) {
                        Constant.listaItemEffect(imgBackground);
                        Intent i = new Intent(ListaControleGastos.this, CompleteDataControleGastos.class);
                        i.putExtra("from", "adminEdit");
                        i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                        i.putExtra("item", dataObjects.get(position).getItemGasto());
                        // The dialog is dismissed and then the field is cleared, so no dialog
                        // helper can show on this activity once it is finishing.
                        alertDialog.dismiss();
                        alertDialog = null;
                        startActivity(i);
                        finish();
                    } else if (getIntent().getStringExtra("from").equals("adminVerListaGastos")) {
                        // The admin checks and deletes the day's records of the tapped item.
                        Constant.listaItemEffect(imgBackground);
                        Intent i = new Intent(ListaControleGastos.this, ListaControleGastosFeitos.class);
                        i.putExtra("from", "adminVerListaGastos");
                        i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                        i.putExtra("year", getIntent().getStringExtra("year"));
                        i.putExtra("month", getIntent().getStringExtra("month"));
                        i.putExtra("day", getIntent().getStringExtra("day"));
                        i.putExtra("item", dataObjects.get(position).getItemGasto());
                        alertDialog = null;
                        startActivity(i);
                        finish();
                    }
                }
            });
            return viewItem;
        }
    }

    //MENU DE OPCOES/BACK BUTTON-------------------------------------------------------------------------------->
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_gasto, menu);
        // The menu starts with every item and hides some by mode. The catalogue mode hides Aprovar
        // and PDF. Admin Ver hides Adicionar. Employee Ver and both listing modes hide all three.
        if(getIntent().getStringExtra("from").equals("adminMontarListaGastos") == true){
            menu.findItem(R.id.menuListaGasto_Aprovar).setVisible(false);
            menu.findItem(R.id.menuListaGasto_PDF).setVisible(false);
        }

        if(getIntent().getStringExtra("from").equals("adminVerListaGastos") == true){
            menu.findItem(R.id.menuListaGasto_Adicionar).setVisible(false);
        }

        if(getIntent().getStringExtra("from").equals("funcionarioVerListaGastos") == true || isListar()){
            menu.findItem(R.id.menuListaGasto_Adicionar).setVisible(false);
            menu.findItem(R.id.menuListaGasto_Aprovar).setVisible(false);
            menu.findItem(R.id.menuListaGasto_PDF).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action checks the mode again. Aprovar and PDF also need at least one loaded row, so
        // an empty day does nothing.
        switch (item.getItemId())
        {
            case R.id.menuListaGasto_Back:
                Constant.menuItemButtonEffect(item);
                goBack();
                break;
            case R.id.menuListaGasto_Adicionar:
                if (getIntent().getStringExtra("from").equals("adminMontarListaGastos")) {
                    Intent i = new Intent(ListaControleGastos.this, CompleteDataControleGastos.class);
                    i.putExtra("from", "adminMontarListaGastos");
                    i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
                    alertDialog = null;
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.menuListaGasto_Aprovar:
                if (getIntent().getStringExtra("from").equals("adminVerListaGastos") && listGastos.size() > 0) {
                    createAlertAprovar();
                }
                break;
            case R.id.menuListaGasto_PDF:
                if (getIntent().getStringExtra("from").equals("adminVerListaGastos") && listGastos.size() > 0) {
                    checkPermissionAndSendPDF();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first, and goBack then starts the screen for
        // the mode.
        super.onBackPressed();
        goBack();
    }

    private void goBack() {
        // The "Ver" origins return to the day list of the same month; the other origins go back
        // to the home screen of their role, which also uploads the "gasto" queue.
        if (isVer()){
            // Passes on the same "from", patient, year and month so the day list reopens for this
            // patient and month.
            Intent i = new Intent(ListaControleGastos.this, ListaControleGastosDias.class);
            i.putExtra("from", getIntent().getStringExtra("from"));
            i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
            i.putExtra("year", getIntent().getStringExtra("year"));
            i.putExtra("month", getIntent().getStringExtra("month"));
            i.putExtra("day", getIntent().getStringExtra("day"));
            alertDialog = null;
            startActivity(i);
            finish();
        } else {
            // At this point the remaining modes are the two listing modes and the catalogue mode.
            // A "from" that matches none of them starts nothing.
            if (getIntent().getStringExtra("from").equals("funcionarioListarGastos") == true){
                Intent i = new Intent(ListaControleGastos.this, UserFuncionarioActivity.class);
                // Clearing the field stops any dialog helper from showing after the screen has
                // been left.
                alertDialog = null;
                startActivity(i);
                finish();
            } else {
                if (getIntent().getStringExtra("from").equals("adminListarGastos") == true || getIntent().getStringExtra("from").equals("adminMontarListaGastos") == true) {
                    Intent i = new Intent(ListaControleGastos.this, UserAdminActivity.class);
                    alertDialog = null;
                    startActivity(i);
                    finish();
                }
            }
        }
    }
}
