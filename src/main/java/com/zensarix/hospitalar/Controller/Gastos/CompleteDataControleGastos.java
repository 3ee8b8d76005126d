package com.zensarix.hospitalar.Controller.Gastos;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

/**
 * This is the Controller for the Controle de Gastos complete controller feature.
 * This activity is reused for admin to creat and edit controle de gastos.
 *
 * It takes in from the previous selection which type of action the user desires. It also takes in
 * the patient name so it shows and locates in the firebase database.
 *
 * If "criando" (creating) the user is then taken to a simple layout where he inputs the
 * Nome do Gasto.
 *
 * If "editando" (editing) the user makes the same changes.
 *
 * In "folhaDeGastos" fb row this activity creates/deletes items as direct children of it.
 *
 * In all cases, before any last action is taken a confirm alert pops.
 *
 * After the item is created/edited an alert is shown to provide feedback and a return to previous view.
 */
public class CompleteDataControleGastos extends AppCompatActivity {
    /**
     * Placeholder dialog built in onCreate; every alert method only shows its dialog while this is
     * non-null, so once goBack sets it to null no further alerts appear.
     */
    AlertDialog alertDialog;
    private EditText edtGasto;
    private Button btnSubmit, btnDelete;
    /** Characters a database key may not hold; the item name is a key under folhaDeGastos. */
    private String blockCharacterSet = "/.#$[]";
    /**
     * Rejects an insertion, typed or pasted, that holds any character of blockCharacterSet.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A deletion calls filter with an empty source, which passes unchanged.
            for (int i = start; source != null && i < end; i++) {
                if (blockCharacterSet.indexOf(source.charAt(i)) != -1) {
                    createAlertErro("Este campo não pode conter o caracter digitado.");
                    // Returning "" drops the typed text; returning null below keeps it unchanged.
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_data_controle_gastos);
        alertDialog = new AlertDialog.Builder(CompleteDataControleGastos.this).create();
        recoverItems();
        setupListeners();
    }

    private void recoverItems () {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        edtGasto = findViewById(R.id.edtCompleteDataGasto);
        btnSubmit = findViewById(R.id.btnCompleteDataGastoSubmit);
        btnDelete = findViewById(R.id.btnCompleteDataGastoDelete);
        edtGasto.setFilters(new InputFilter[] { filter });

        // The "from" extra is required; a missing extra throws here. ListaControleGastos sends
        // "adminMontarListaGastos" from its Adicionar item and "adminEdit" from a tapped item.
        if (getIntent().getStringExtra("from").equals("adminMontarListaGastos")) {
            btnSubmit.setText("INCLUIR ITEM");
            // Zero-size layout params hide the delete button in create mode; its listener still
            // checks for "adminEdit" before deleting.
            btnDelete.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        }else if (getIntent().getStringExtra("from").equals("adminEdit")) {
            btnSubmit.setText("EDITAR ITEM");
            // Edit mode pre-fills the field from the "item" extra, which is also the key of the
            // node being edited.
            recoverTexts();
        }
    }
    private void recoverTexts () {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                edtGasto.setText(getIntent().getStringExtra("item"));
            }
        });
    }

    private void setupListeners () {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkIfTemErro returns true when there is an error, so the confirm dialog only
                // opens for a non-empty name.
                if (!checkIfTemErro()) {
                    createAlertConfirma();
                }else {
                    createAlertErro("EXISTEM CAMPOS NÃO PREENCHIDOS OU ERRADOS!\n PREENCHA TODOS PARA CONTINUAR.");
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntent().getStringExtra("from").equals("adminEdit")) {
                    createAlertConfirmaDelete();
                }
            }
        });
    }
    private void createAlertErro (String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setMessage(msg);

        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });
        // The check blocks alerts after goBack has nulled the field; the old dialog is replaced,
        // not dismissed.
        if (alertDialog != null) {
            alertDialog = alerta.create();
            alertDialog.show();
        }
    }
    private boolean checkIfTemErro () {
        // Only the empty string counts as an error; whitespace-only names pass and become database
        // keys.
        if (edtGasto.getText().toString().equals("")) {
            return true;
        }
        return false;
    }

    private void createAlertConfirma () {
        AlertDialog.Builder alerta = new AlertDialog.Builder(CompleteDataControleGastos.this);
        alerta.setMessage("Confirma criar este ITEM DE GASTO no paciente: " + getIntent().getStringExtra("nomePaciente") + "?");

        alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendAllItemsToDB();
            }
        });
        alerta.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        if (alertDialog != null) {
            alertDialog = alerta.create();
            alertDialog.show();
        }
    }
    private void createAlertConfirmaDelete () {
        AlertDialog.Builder alerta = new AlertDialog.Builder(CompleteDataControleGastos.this);
        alerta.setMessage("Confirma DELETAR este ITEM DE GASTO do paciente: " + getIntent().getStringExtra("nomePaciente") + "?");

        alerta.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The item name is the child key under folhaDeGastos, so deleting removes that key
                // directly. The success alert is shown without waiting for the write to complete.
                ConfiguracaoFirebase.getFirebaseReferencePacientes()
                        .child(getIntent().getStringExtra("nomePaciente")).child("folhaDeGastos")
                        .child(getIntent().getStringExtra("item")).removeValue();
                createAlertSucesso("DELETADA");

            }
        });
        alerta.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        if (alertDialog != null) {
            alertDialog = alerta.create();
            alertDialog.show();
        }
    }

    private void sendAllItemsToDB () {
        // Editing is done as delete-then-create because the name is the key itself; renaming
        // "Luvas" to "Gaze" removes child "Luvas" and writes child "Gaze". If the name is
        // unchanged, both writes hit the same key and the value ends as "gasto".
        if (getIntent().getStringExtra("from").equals("adminEdit")) {
            ConfiguracaoFirebase.getFirebaseReferencePacientes()
                    .child(getIntent().getStringExtra("nomePaciente")).child("folhaDeGastos")
                    .child(getIntent().getStringExtra("item")).removeValue();
        }
        ConfiguracaoFirebase.getFirebaseReferencePacientes()
                .child(getIntent().getStringExtra("nomePaciente")).child("folhaDeGastos")
                .child(edtGasto.getText().toString()).setValue("gasto");
        createAlertSucesso("CRIADO/EDITADO");
    }

    private void createAlertSucesso (String type) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(CompleteDataControleGastos.this);
        alerta.setMessage("Item da folha de gastos " + type + " com sucesso!");

        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goBack();
            }
        });
        if (alertDialog != null) {
            alertDialog = alerta.create();
            alertDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menubackandquestionmark, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem mi) {
        int id = mi.getItemId();
        if (id == R.id.menuBackAndQuestionMarkBack) {
            Constant.menuItemButtonEffect(mi);
            goBack();
        }
        if (id == R.id.menuBackAndQuestionMarkQuestionMark) {
            AlertDialog.Builder alerta = new AlertDialog.Builder(this);
            alerta.setMessage("Essa é a tela de controle de gastos. Crie ou edite o item inserindo:" +
                    "\nO nome do item a ser gasto ");

            alerta.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialog = alerta.create();
            alertDialog.show();}
        return super.onOptionsItemSelected(mi);
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; goBack then also starts the list
        // screen.
        super.onBackPressed();
        goBack();
    }
    private void goBack () {
        Intent i = new Intent(CompleteDataControleGastos.this, ListaControleGastos.class);
        i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
        i.putExtra("from", "adminMontarListaGastos");

        // Nulling the field disables the alert methods for the rest of this activity's life.
        alertDialog = null;
        startActivity(i);
        finish();
    }
}
