/*
 * Shows one notice screen and lets the "from" extra decide how it behaves. onCreate binds the
 * views and fills the form. It then wires the single button, whose behaviour again depends on
 * "from". Create and edit modes check that the text is not blank, write each field to the database
 * and show a confirmation whose OK leads to goBack. The read-only modes lock the form and can
 * write the reader's read marker as soon as the screen opens. goBack is the only exit, and the
 * button, the menu item and the system back key all reach it.
 */
package com.zensarix.hospitalar.Controller.Aviso;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.Aviso;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DatabaseReference;
import com.squareup.picasso.Picasso;

/**
 * Creates ("admincriar"), edits ("admineditar") or shows ("adminver", "funcionariover",
 * "autonomover", "funcionarioDiretoVer", "autonomoDiretoVer") a notice stored at
 * ListaAvisos/<ano>/<mes>/<dia>/<id>. Except on create, the notice comes in the extras ano, mes,
 * dia, textoAviso, foto, id (String), funcionario, autonomo and, from ListaAvisos only, lido
 * (boolean). An employee or freelancer who opens an unread notice marks it read under
 * lidos/<uid>, the child that ListaAvisos and the home screens test.
 */
public class CompleteDataAviso extends AppCompatActivity {
    private EditText edtTexto;
    private CheckBox chkFuncionario, chkAutonomo;
    private TextView txtData;
    private ImageView imgFoto;
    private Button btnSubmit;
    /**
     * Holds the dialog currently shown. It is created empty in onCreate, so goBack can always call
     * dismiss on it, even when no dialog was ever opened. Each later dialog replaces it.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_data_aviso);

        // Built before recoverItems and setupListeners, so that every path that can reach goBack
        // finds a non-null dialog to dismiss.
        alertDialog = new AlertDialog.Builder(this).create();
        recoverItems();
        setupListeners();
    }

    /**
     * Reads "from" once and picks one of three setups. Create shows today's date and an empty
     * form. Edit fills the form from the extras and leaves it editable. Any other value fills the
     * form and locks it. "from" must be present, since equals is called on it directly.
     */
    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        edtTexto = findViewById(R.id.edtCompleteDataAvisoActivityTexto);
        chkFuncionario = findViewById(R.id.chkCompleteDataAvisoActivityFuncionario);
        chkAutonomo = findViewById(R.id.chkCompleteDataAvisoActivityAutonomo);
        txtData = findViewById(R.id.txtCompleteDataAvisoActivityData);
        imgFoto = findViewById(R.id.imgCompleteDataAvisoActivityFoto);
        btnSubmit = findViewById(R.id.btnCompleteDataAvisoActivitySubmit);
        Constant.buttonEffect(btnSubmit);

        String from = getIntent().getStringExtra("from");
        if (from.equals("admincriar")) {
            setTitle("NOVO AVISO");
            txtData.setText("Data: " + Constant.getCurrentDate());
            btnSubmit.setText("CRIAR AVISO");
        } else {
            recoverAndSetTexts();
            if (from.equals("admineditar")) {
                setTitle("EDITAR AVISO");
                btnSubmit.setText("SALVAR AVISO");
            } else {
                setTitle("AVISO");
                btnSubmit.setText("VOLTAR");
                // Removing the key listener stops typing while the text stays visible. Disabling
                // the two checkboxes keeps the audience flags fixed.
                edtTexto.setKeyListener(null);
                chkFuncionario.setEnabled(false);
                chkAutonomo.setEnabled(false);
                // Only a viewer whose "from" lacks "admin" writes the read marker, and only when
                // lido is false. The direct-view modes never pass lido, so the false default makes
                // them always write it. For example, "funcionariover" with lido true skips the
                // write, while "autonomoDiretoVer" always writes.
                if (!from.toLowerCase().contains("admin") && !getIntent().getBooleanExtra("lido", false)) {
                    marcarComoLido();
                }
            }
        }
    }

    private void recoverAndSetTexts() {
        // The date is shown as dia/mes/ano, taking each extra exactly as given, with no padding or
        // parsing.
        txtData.setText("Data: " + getIntent().getStringExtra("dia") + "/" +
                getIntent().getStringExtra("mes") + "/" + getIntent().getStringExtra("ano"));
        edtTexto.setText(getIntent().getStringExtra("textoAviso"));
        chkFuncionario.setChecked(getIntent().getBooleanExtra("funcionario", false));
        chkAutonomo.setChecked(getIntent().getBooleanExtra("autonomo", false));

        // "foto" is "" when the notice has no photo; otherwise it is the picture's URL.
        if (!getIntent().getStringExtra("foto").equals("")) {
            imgFoto.setVisibility(View.VISIBLE);
            // Picasso fetches and decodes the URL in the background and sets the image on the view
            // when it is ready.
            Picasso.get().load(getIntent().getStringExtra("foto")).into(imgFoto);
        }
    }

    /**
     * Rebuilds the notice's path from the ano, mes, dia and id extras. Both the read marker and
     * the edit write use it, so these four extras are needed in every mode except create.
     */
    private DatabaseReference getAvisoReference() {
        return ConfiguracaoFirebase.getFirebaseReferenceListaAvisos()
                .child(getIntent().getStringExtra("ano"))
                .child(getIntent().getStringExtra("mes"))
                .child(getIntent().getStringExtra("dia"))
                .child(getIntent().getStringExtra("id"));
    }

    /** Presence of lidos/<uid> is what ListaAvisos and the home screens read as "read". */
    private void marcarComoLido() {
        // The key is the signed-in user's uid and the value is the current date string. Each
        // reader therefore has their own entry, and opening the notice again only overwrites it.
        getAvisoReference().child("lidos")
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                .setValue(Constant.getCurrentDate());
    }

    private void setupListeners() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "from" is read again on every click. In create and edit, text made only of
                // spaces counts as empty: the user gets an alert and nothing is written.
                String from = getIntent().getStringExtra("from");
                if (from.equals("admincriar") || from.equals("admineditar")) {
                    if (edtTexto.getText().toString().trim().equals("")) {
                        createAlertOk("O AVISO NÃO PODE SER VAZIO!\n\nESCREVA O TEXTO DO AVISO PARA CONTINUAR.");
                    } else {
                        // The field writes are only issued here. The success dialog opens right
                        // away, while the database client sends the writes in the background.
                        sendAllInfoToDB();
                        createAlertAndGoBack();
                    }
                } else {
                    // In the read-only modes the button, labelled VOLTAR, just leads back.
                    goBack();
                }
            }
        });
    }

    /**
     * Create: a new push() key under today's ListaAvisos/<ano>/<mes>/<dia>, whose ano/mes/dia
     * fields equal the path keys (the readers rebuild the path from the fields). Edit: the same
     * node from the extras. The fields are written one by one, so an edit keeps "lidos".
     */
    private void sendAllInfoToDB() {
        Aviso aviso = new Aviso();
        DatabaseReference databaseReference;
        if (getIntent().getStringExtra("from").equals("admincriar")) {
            aviso.setAno(Constant.getCurrentYear());
            aviso.setMes(Constant.getCurrentMonth());
            aviso.setDia(Constant.getCurrentDay());
            // A new notice starts with no photo. An edit passes the existing "foto" value through
            // unchanged.
            aviso.setFoto("");
            // push() creates a new unique, time-ordered key under today's day node, and that key
            // becomes the notice id.
            databaseReference = ConfiguracaoFirebase.getFirebaseReferenceListaAvisos()
                    .child(aviso.getAno()).child(aviso.getMes()).child(aviso.getDia()).push();
        } else {
            aviso.setAno(getIntent().getStringExtra("ano"));
            aviso.setMes(getIntent().getStringExtra("mes"));
            aviso.setDia(getIntent().getStringExtra("dia"));
            aviso.setFoto(getIntent().getStringExtra("foto"));
            databaseReference = getAvisoReference();
        }
        // The text is saved exactly as typed. Only the blank check in the click handler trims it.
        aviso.setTextoAviso(edtTexto.getText().toString());
        aviso.setFuncionario(chkFuncionario.isChecked());
        aviso.setAutonomo(chkAutonomo.isChecked());

        databaseReference.child("ano").setValue(aviso.getAno());
        databaseReference.child("mes").setValue(aviso.getMes());
        databaseReference.child("dia").setValue(aviso.getDia());
        databaseReference.child("textoAviso").setValue(aviso.getTextoAviso());
        databaseReference.child("funcionario").setValue(aviso.getFuncionario());
        databaseReference.child("autonomo").setValue(aviso.getAutonomo());
        databaseReference.child("foto").setValue(aviso.getFoto());
    }

    private void createAlertAndGoBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataAviso.this);
        // The dialog cannot be cancelled, so its OK button, which calls goBack, is the only way to
        // close it.
        builder.setCancelable(false);
        if (getIntent().getStringExtra("from").equals("admincriar")) {
            builder.setMessage("Aviso criado com sucesso!");
        } else {
            builder.setMessage("Aviso editado com sucesso!");
        }
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                goBack();
            }
        });
        // Kept in the field so goBack can dismiss it before the activity finishes.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * This dialog can be cancelled, and its OK only closes it. The form stays as it was so the
     * user can correct it.
     */
    private void createAlertOk(String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataAviso.this);
        builder.setMessage(mensagem);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the menuback item navigates. Every item, including that one, is still passed on to
        // the default handling.
        if (item.getItemId() == R.id.menuback) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through goBack, so the previous list or home screen is started again with
        // the right extras instead of only popping this screen.
        goBack();
    }

    /**
     * The direct reads from a home screen's popup go back to that home screen; every other mode
     * goes back to ListaAvisos with the same "from", which ListaAvisos only tests for "admin",
     * "autonomo" or "funcionario".
     */
    private void goBack() {
        String from = getIntent().getStringExtra("from");
        Intent intent;
        if (from.equals("funcionarioDiretoVer")) {
            intent = new Intent(CompleteDataAviso.this, UserFuncionarioActivity.class);
        } else if (from.equals("autonomoDiretoVer")) {
            intent = new Intent(CompleteDataAviso.this, UserAutonomoActivity.class);
        } else {
            intent = new Intent(CompleteDataAviso.this, ListaAvisos.class);
            intent.putExtra("from", from);
        }
        // Dismissing first means no dialog window stays attached to the activity that finish is
        // about to close.
        alertDialog.dismiss();
        startActivity(intent);
        // finish removes this screen from the back stack, so going back from the list or home
        // screen does not return to it.
        finish();
    }
}
