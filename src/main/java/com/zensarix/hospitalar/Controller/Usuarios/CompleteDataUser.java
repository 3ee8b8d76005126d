/*
 * Shows one user's registration data in a form and carries out the account action the screen was
 * opened for. It can send the signed-in user's own data for approval, authorize or refuse a
 * pending user, edit, block or deactivate an active user, or permanently remove an inactive one.
 * The "from" intent extra picks the mode once in recoverItems. After that the mode lives in the
 * submit button's label, which the click handlers, goBack and createAlertAutorizado compare
 * against. Every change is written to the Firebase Realtime Database through ConfiguracaoFirebase
 * references. The shared alertDialog field opens or closes the gate for showing dialogs.
 */
package com.zensarix.hospitalar.Controller.Usuarios;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Views.MainActivity;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.SavedItems;
import com.zensarix.hospitalar.Model.Usuario;
import com.zensarix.hospitalar.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is also the item-selected listener for both spinners; onItemSelected tells them
 * apart by view id.
 */
public class CompleteDataUser extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Background image, stretched with FIT_XY so it fills the view whatever its aspect ratio.
     */
    ImageView bg;

    /**
     * The TextInputLayout fields are read and written through getEditText(). The birth date is a
     * plain EditText that is filled only by the date picker.
     */
    private TextInputLayout edtNome;
    private EditText edtDataNascimento;
    private TextInputLayout edtConselho;
    private TextInputLayout edtTelefone;
    private TextInputLayout edtEmail;

    private TextView txtTitle;
    private Button btnSubmit;
    private Button btnListaPacientes;
    private Button btnDelete;

    Spinner spnFuncoes;
    /**
     * Index 0 is a placeholder that checkIfIsThereAnyEmptyField treats as "nothing chosen".
     * onItemSelected maps the spinner position straight into this array, so the array order must
     * match the adapter.
     */
    String[] spinnerFuncoes = {"SELECIONE...", "TECNICO DE ENFERMAGEM", "CUIDADOR DE IDOSOS", "ENFERMEIRO", "FISIOTERAPEUTA", "MEDICO", "FONOAUDIOLOGO", "NUTRICIONISTA", "PSICOLOGO", "TERAPEUTA OCUPACIONAL"};
    /**
     * Holds the current function as text. It starts at the placeholder and is overwritten by
     * recoverAndSetTexts and onItemSelected. It is what gets saved, not the spinner itself.
     */
    String spinnerFuncoesSelected = spinnerFuncoes[0].toString();

    Spinner spnTipoUsuarios;
    /**
     * The chosen entry is saved as the user's type and, on authorization, also written into the
     * "user type" node. Index 0 is again the unchosen placeholder.
     */
    String[] spinnerTipoUsuarios = {"SELECIONE...", "FUNCIONARIO", "AUTONOMO", "ADMINISTRATIVO"};
    /**
     * Current user type as text, updated the same way as spinnerFuncoesSelected.
     */
    String spinnerTipoUsuarioSelected = spinnerTipoUsuarios[0].toString();

    /**
     * Shared gate for dialogs. onCreate gives it a value; every path that navigates away sets it
     * to null. Most dialog builders show a dialog only while it is non-null, so a database
     * callback that arrives after navigation has started shows nothing.
     */
    AlertDialog alertDialog;
    /**
     * Holds the picked birth date. It starts at the current date, and the picker opens on whatever
     * it holds.
     */
    final Calendar myCalendar = Calendar.getInstance();

    /**
     * Copies the picked year, month and day into myCalendar and refreshes the text. The month is
     * zero-based from DatePicker, which matches Calendar.MONTH.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    //================================================================================================================================================ CICLO DE VIDA

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. recoverItems binds the views and sets the mode labels, setupListeners
        // then needs those views, and fillNameAlreadyInserted reads the label recoverItems set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_data_usuario);

        // This dialog is never shown; it only makes alertDialog non-null so the gated dialogs can
        // appear.
        alertDialog = new AlertDialog.Builder(CompleteDataUser.this).create();
        recoverItems();
        setupListeners();
        fillNameAlreadyInserted();
    }
    //===== FILL NAME
    private void fillNameAlreadyInserted() {
        // Runs only in the self-registration mode. It replaces whatever the extras filled in with
        // the signed-in account's display name and email. With no signed-in user, the extras'
        // values stay.
        if (btnSubmit.getText().equals("SOLICITAR AUTORIZAÇÃO")){
            if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
                edtNome.getEditText().setText( ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName());
                edtEmail.getEditText().setText( ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getEmail());
            }
        }
    }

    //===== RECOVER ITEMS
    private void recoverItems(){
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        spnFuncoes = findViewById(R.id.spnCompleteDataUserActivityFuncao);
        // Both spinners display their fixed string arrays through the R.layout.spinner item
        // layout.
        ArrayAdapter<String> adapterFuncoes = new ArrayAdapter<>(this,R.layout.spinner, spinnerFuncoes);
        spnFuncoes.setAdapter(adapterFuncoes);

        spnTipoUsuarios = findViewById(R.id.spnCompleteDataUserActivityTipoUsuario);
        ArrayAdapter<String> adapterTipoUsuarios = new ArrayAdapter<>(this,R.layout.spinner, spinnerTipoUsuarios);
        spnTipoUsuarios.setAdapter(adapterTipoUsuarios);

        txtTitle = findViewById(R.id.txtCompleteDataUserActivityTitle);

        edtNome = findViewById(R.id.edtCompleteDataUserActivityNome);
        edtDataNascimento = findViewById(R.id.edtCompleteDataUserActivityDataNascimento);
        edtConselho = findViewById(R.id.edtCompleteDataUserActivityNumeroConselho);
        edtTelefone = findViewById(R.id.edtCompleteDataUserActivityTelefone);
        edtEmail =  findViewById(R.id.edtCompleteDataUserActivityEmail);

        btnSubmit = findViewById(R.id.btnCompleteDataUserActivitySubmit);
        btnListaPacientes = findViewById(R.id.btnCompleteDataUserActivityVerListaFuncionarios);
        btnDelete = findViewById(R.id.btnCompleteDataUserActivityDelete);

        bg = findViewById(R.id.imgCompleteDataUserActivityBG);
        bg.setScaleType(ImageView.ScaleType.FIT_XY);

        // Applies the shared press effect from Constant to the three screen buttons.
        Constant.buttonEffect(btnSubmit);
        Constant.buttonEffect(btnListaPacientes);
        Constant.buttonEffect(btnDelete);

        // Callers must pass a "from" extra, since equals is called on it directly. Each branch
        // relabels the buttons and title and then loads the extras. A value that matches no branch
        // keeps the layout's default labels and loads nothing.
        if (getIntent().getStringExtra("from").equals("autorizar")){
            btnSubmit.setText("AUTORIZAR USUÁRIO");
            txtTitle.setText("CONFIRA E ALTERE OS DADOS, CASO NECESSÁRIO");
            btnListaPacientes.setText("REJEITAR AUTORIZAÇÃO");
            // Zero-by-zero layout params shrink the button out of sight. It still exists and keeps
            // its click listener.
            btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            recoverAndSetTexts();
        }else if (getIntent().getStringExtra("from").equals("ver")
                || getIntent().getStringExtra("from").equals("verAdminAdministrativos")
                || getIntent().getStringExtra("from").equals("verAdminFuncionarios")
                || getIntent().getStringExtra("from").equals("verAdminAutonomos")){
            // The four list-view variants share one mode. Here submit opens the options dialog,
            // and the other two buttons are collapsed.
            btnSubmit.setText("OPÇÕES");
            txtTitle.setText("CONFIRA E ALTERE OS DADOS, CASO NECESSÁRIO");
            btnListaPacientes.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            recoverAndSetTexts();
        }else if (getIntent().getStringExtra("from").equals("inativos")){
            // Inactive-user mode: submit goes back and the second button permanently removes the
            // record from the inactive list.
            btnSubmit.setText("VOLTAR");
            txtTitle.setText("USUÁRIO INATIVO");
            btnListaPacientes.setText("DELETAR USUÁRIO DESSA LISTA");
            btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            recoverAndSetTexts();
        }else if (getIntent().getStringExtra("from").equals("main")){
            // Self-registration mode for the signed-in user. Submit sends the data for approval.
            btnSubmit.setText("SOLICITAR AUTORIZAÇÃO");
            txtTitle.setText("COMPLETE SEUS DADOS");
            btnListaPacientes.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            recoverAndSetTexts();
        }
    }

    //===== RECOVER AND SET TEXTS
    private void recoverAndSetTexts(){
        // Reads the user's fields from extras that share the database field names. The same
        // "databaseid" extra is read again later as the target record's key.
        Intent intent = getIntent();

        String nome = intent.getStringExtra("nome");
        String datanascimento = intent.getStringExtra("datanascimento");
        String nroconselho = intent.getStringExtra("nroconselho");
        String telefone = intent.getStringExtra("telefone");
        String funcao = intent.getStringExtra("funcao");
        String email = intent.getStringExtra("email");
        String tipousuario =  intent.getStringExtra("tipousuario");
        String databaseid =  intent.getStringExtra("databaseid");

        edtNome.getEditText().setText(nome);
        edtDataNascimento.setText(datanascimento);
        edtTelefone.getEditText().setText(telefone);
        edtEmail.getEditText().setText(email);
        edtConselho.getEditText().setText(nroconselho);

        // Copies the stored values into the selection fields, then finds their positions. For
        // example, funcao "MEDICO" matches index 5 and tipousuario "AUTONOMO" matches index 2. A
        // value found in neither array leaves the spinner where it was.
        spinnerTipoUsuarioSelected = tipousuario;
        spinnerFuncoesSelected = funcao;

        for(int i=0; i < spinnerFuncoes.length; i++){
            if (spinnerFuncoes[i].equals(spinnerFuncoesSelected)){
                spnFuncoes.setSelection(i);
            }
        }

        for(int i=0; i < spinnerTipoUsuarios.length; i++){
            if (spinnerTipoUsuarios[i].equals(spinnerTipoUsuarioSelected)){
                spnTipoUsuarios.setSelection(i);
            }
        }
    }

    //===== SETUP LISTENERS
    private void setupListeners() {
        // Registered after recoverAndSetTexts has already called setSelection, so those selections
        // were made before this listener was attached.
        spnFuncoes.setOnItemSelectedListener(CompleteDataUser.this);
        spnTipoUsuarios.setOnItemSelectedListener(CompleteDataUser.this);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's label is the mode marker. These strings must stay identical to the
                // ones set in recoverItems, or no branch runs.
                if (btnSubmit.getText().equals("SOLICITAR AUTORIZAÇÃO")){
                    if (!checkIfIsThereAnyEmptyField()){
                        // Writes the form data, then marks the account "AGUARDANDO" in the
                        // basic-data tree. Neither write is awaited before the confirmation dialog
                        // opens.
                        sendAllInfoToDB();
                        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                                .child("user type").setValue("AGUARDANDO");
                        // This dialog is assigned without the null check, so it always shows.
                        createAlertWaitingAuthorization();
                    }
                }else if (btnSubmit.getText().equals("AUTORIZAR USUÁRIO")){
                    if (!checkIfIsThereAnyEmptyField()){
                        createAlertAuthorization();
                    }
                }else if (btnSubmit.getText().equals("OPÇÕES")){
                    createAlertOpcoes();
                } else if (btnSubmit.getText().equals("VOLTAR")){
                    // Returns to the inactive-user list variant of ListaUsuarios.
                    Intent intent = new Intent(CompleteDataUser.this, ListaUsuarios.class);
                    intent.putExtra("from","inativos");
                    alertDialog = null;
                    startActivity(intent);
                    finish();
                }
            }

        });

        btnListaPacientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second button's role depends on the mode: permanent removal in the inactive
                // list, refusal in the authorize flow, and the assigned-patient list otherwise.
                if(getIntent().getStringExtra("from").equals("inativos")){
                    createAlertDeleteUsuario();
                }else if (getIntent().getStringExtra("from").equals("autorizar")){
                    createAlertRefuseAuthorization();
                }else {
                    createAlertListaPacientesAtribuidos();
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same delete confirmation that the options dialog uses.
                createAlertDeleteUsuario();
            }
        });

        edtDataNascimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on myCalendar's current date with a Holo light dialog theme.
                // Picking a date runs the date listener.
                new DatePickerDialog(CompleteDataUser.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    //========= UPDATE LABEL DATE
    private void updateLabel() {
        // Two-digit day and month and a four-digit year; 5 March 2001 becomes "05/03/2001".
        // Locale.US keeps the digits in plain ASCII.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edtDataNascimento.setText(sdf.format(myCalendar.getTime()));
    }

    //===== CREATE ALERT OPÇÕES
    private void createAlertOpcoes() {
        // Builds the options menu from a five-button layout and relabels its buttons. Each button
        // opens another dialog on top without closing this one, except Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataUser.this);
        View view = getLayoutInflater().inflate(R.layout.alertdialog5button, null);
        builder.setView(view);
        Button btnEditar = view.findViewById(R.id.btnAlertDialog5Btn1);
        btnEditar.setText("EDITAR USUÁRIO");
        Button btnListaPacientesAtribuidos = view.findViewById(R.id.btnAlertDialog5Btn2);
        btnListaPacientesAtribuidos.setText("LISTA DE PACIENTES ATRIBUÍDOS");
        Button btnDeletar = view.findViewById(R.id.btnAlertDialog5Btn3);
        btnDeletar.setText("DELETAR USUÁRIO");
        Button btnBloquear = view.findViewById(R.id.btnAlertDialog5Btn4);
        btnBloquear.setText("BLOQUEAR USUÁRIO");
        Button btnCancelar = view.findViewById(R.id.btnAlertDialog5Btn5);
        btnCancelar.setText("CANCELAR");

        // Gives the five option buttons the same press effect as the screen buttons.
        Constant.buttonEffect(btnEditar);
        Constant.buttonEffect(btnListaPacientesAtribuidos);
        Constant.buttonEffect(btnDeletar);
        Constant.buttonEffect(btnBloquear);
        Constant.buttonEffect(btnCancelar);

        //define a mensagem
        builder.setMessage("ESCOLHA UMA OPÇÃO");

        //cria o AlertDialog
        AlertDialog dialog = builder.create();

        // Edit goes through the same validation as the other submit paths before the confirmation
        // opens.
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkIfIsThereAnyEmptyField()){
                    createAlertEdit();
                }
            }
        });

        // Opens the assigned-patient list for the user named by the "databaseid" extra.
        btnListaPacientesAtribuidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertListaPacientesAtribuidos();
            }
        });

        // Opens the same delete confirmation as the screen's delete button.
        btnDeletar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertDeleteUsuario();
            }
        });

        // Opens the block confirmation.
        btnBloquear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertBloquearUsuario();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides this options dialog; the screen stays as it was.
                dialog.hide();
            }
        });

        //Exibe
        dialog.show();
    }

    //===== CREATE ALERT BLOQUEAR USUARIO
    private void createAlertBloquearUsuario() {
        // The confirmation names the user from the "nome" extra, not from the possibly edited name
        // field.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        //define a mensagem
        alert.setMessage("Atenção!\n\n Tem certeza que deseja BLOQUEAR o usuário: " + getIntent().getStringExtra("nome") + " ?");

        //define um botão como positivo
        alert.setPositiveButton("SIM, BLOQUEAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {

                // On confirm, writes "AGUARDANDO" into "user type" for the target record in the
                // basic-data tree only. After a successful write, the success dialog reports
                // "BLOQUEADO".
                ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                        .child(getIntent().getStringExtra("databaseid"))
                        .child("user type")
                        .setValue("AGUARDANDO")
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                createAlertSucesso("BLOQUEADO");
                            }
                        });
            }
        });
        //define um botão como negativo.
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });

        // Shown only while the gate is open, meaning no navigation has begun.
        if (alertDialog != null){
            alertDialog = alert.create();
            alertDialog.show();
        }

    }

    //===== CREATE ALERT SUCESSO
    private void createAlertSucesso(String status) {
        // The status word is spliced into the message, e.g. "Usuário RECUSADO com sucesso!". OK
        // leaves through goBack, which routes by the submit label.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Sucesso!\n\n Usuário " + status + " com sucesso!");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                goBack();
            }
        });

        if (alertDialog != null){
            alertDialog = alert.create();
            alertDialog.show();
        }

    }

    //===== CREATE ALERT DELETAR USUARIO
    private void createAlertDeleteUsuario() {
        // The wording depends on the mode. From the inactive list, the removal is final. From
        // anywhere else, the user is moved into the inactive list.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (getIntent().getStringExtra("from").equals("inativos")){
            alert.setMessage("Atenção!\n\n Tem certeza que deseja DELETAR o usuário: " + getIntent().getStringExtra("nome") + " dessa lista?");
        }else{
            alert.setMessage("Atenção!\n\n Tem certeza que deseja DELETAR o usuário: " + getIntent().getStringExtra("nome") + "?\n\n Este funcionário será movido para a lista de FUNCIONÁRIOS INATIVOS");
        }

        alert.setPositiveButton("SIM, DELETAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Inactive mode copies the inactive record into the permanently-deleted tree. The
                // inactive entry itself is removed only after that copy succeeds.
                if (getIntent().getStringExtra("from").equals("inativos")){
                    String databaseid = getIntent().getStringExtra("databaseid");
                    moveFirebaseRecord(ConfiguracaoFirebase.getFirebaseReferenceUsuariosInativos().child(databaseid).getRef(),
                            ConfiguracaoFirebase.getFirebaseReferenceUsuariosDeletadosPermanentemente().child(databaseid), databaseid);
                }else {
                    // The other modes first strip the user from every patient, without waiting.
                    // They then copy the basic-data record into the inactive tree, and
                    // deleteUsuarioAndGoBack clears the active data once the copy has succeeded.
                    String databaseid = getIntent().getStringExtra("databaseid");
                    deleteUsuarioAtribuidoDosPacientes(getIntent().getStringExtra("databaseid"));
                    moveFirebaseRecord(ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(databaseid).getRef(),
                            ConfiguracaoFirebase.getFirebaseReferenceUsuariosInativos().child(databaseid), databaseid);
                }
            }
        });

        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });

        if (alertDialog != null){
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    //======= DELETE USUARIO ATRIBUIDO DOS PACIENTES
    private void deleteUsuarioAtribuidoDosPacientes(String idUsuario) {
        // Reads all patients once. For each patient with a "funcionarios" child, it reads that
        // subtree again and removes the entry whose key is this user's id. It also removes the
        // matching entry under the patients-basics tree.
        ConfiguracaoFirebase.getFirebaseReferencePacientes().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot paciente : dataSnapshot.getChildren()){
                    if (paciente.exists()){
                        if (paciente.child("funcionarios").exists()){
                            paciente.child("funcionarios").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshotFuncionarios) {
                                    for (DataSnapshot funcionario : snapshotFuncionarios.getChildren()){
                                        if (funcionario.exists()) {
                                            // Entries under "funcionarios" are keyed by user id,
                                            // so a plain key comparison finds the assignment.
                                            if (funcionario.getKey().equals(idUsuario)) {
                                                funcionario.getRef().removeValue();
                                                // Removes the mirrored path for the same patient
                                                // key, so both patient trees lose the assignment.
                                                ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().child(paciente.getKey()).child("funcionarios").child(idUsuario).removeValue();
                                            }
                                        }
                                    }
                                }
                                // A cancelled read is ignored, and that patient's assignment
                                // stays.
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    //nothing
                                }
                            });
                        }
                    }
                }
            }

            // A cancelled read of the patient list is ignored; no assignment is removed and
            // nothing is shown.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                //nothing
            }
        });
    }

    //===== DELETE USUARIO AND GO BACK
    private void deleteUsuarioAndGoBack(String userAuthUUID) {
        // Reached only after moveFirebaseRecord has stored the copy. In inactive mode, the source
        // entry is then removed, so the user now exists only in the permanently-deleted tree.
        if (getIntent().getStringExtra("from").equals("inativos")){
            ConfiguracaoFirebase.getFirebaseReferenceUsuariosInativos().child(userAuthUUID).getRef().removeValue();
            AlertDialog.Builder alertSucess = new AlertDialog.Builder(CompleteDataUser.this);
            alertSucess.setMessage("Usuário deletado com sucesso!");
            alertSucess.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(CompleteDataUser.this, ListaUsuarios.class);
                    intent.putExtra("from","inativos");
                    alertDialog = null;
                    startActivity(intent);
                    finish();
                }
            });
            // Shown only while the gate is open; OK returns to the inactive list.
            if (alertDialog != null){
                alertDialog = alertSucess.create();
                alertDialog.show();
            }
        }else{
            // Resets the type to "COMPLETAR DADOS" in both user trees, drops the user from every
            // shift, and deletes only the "usuario" child. Other children under the uid stay. None
            // of these writes is awaited before the dialog opens.
            ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(userAuthUUID).child("user type").setValue("COMPLETAR DADOS") ;
            ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(userAuthUUID).child("user type").setValue("COMPLETAR DADOS");

            removeAllPlantoesDesteUsuario(userAuthUUID);

            ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(userAuthUUID).child("usuario").removeValue();
            ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(userAuthUUID).child("usuario").removeValue();

            AlertDialog.Builder alertSucess = new AlertDialog.Builder(CompleteDataUser.this);
            alertSucess.setMessage("Usuário deletado com sucesso!\n\nPara ver este funcionário, veja a lista de FUNCIONÁRIOS INATIVOS");
            alertSucess.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(CompleteDataUser.this, ListaUsuarios.class);
                    // Sends the list back to the same variant it came from. A "from" value outside
                    // these four adds no extra.
                    if (getIntent().getStringExtra("from").equals("ver")) {
                        intent.putExtra("from", "ver");
                    }else if (getIntent().getStringExtra("from").equals("verAdminAdministrativos")) {
                        intent.putExtra("from", "verAdminAdministrativos");
                    }else if (getIntent().getStringExtra("from").equals("verAdminFuncionarios")) {
                        intent.putExtra("from", "verAdminFuncionarios");
                    }else if (getIntent().getStringExtra("from").equals("verAdminAutonomos")) {
                        intent.putExtra("from", "verAdminAutonomos");
                    }

                    alertDialog = null;
                    startActivity(intent);
                    finish();
                }
            });
            if (alertDialog != null){
                alertDialog = alertSucess.create();
                alertDialog.show();
            }
        }
    }

    //===== MOVE FIREBASE RECORD
    public void moveFirebaseRecord(DatabaseReference fromPath, final DatabaseReference toPath, final String userAuthUUID) {
        // A read, a write and a follow-up step in sequence. The source is read once, its value is
        // written to toPath, and only a write with no error continues into deleteUsuarioAndGoBack.
        // If the source is absent, getValue gives null, and setValue(null) clears the target and
        // still completes without error. A cancelled read stops the chain silently.
        fromPath.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                toPath.setValue(snapshot.getValue(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, @NonNull DatabaseReference reference) {
                        if (databaseError == null) {
                            // The source is not removed here. deleteUsuarioAndGoBack decides, per
                            // mode, what happens to it.
                            deleteUsuarioAndGoBack(userAuthUUID);
                        }
                    }
                });
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    //===== REMOVE ALL PLANTOES DESTE USUARIO
    private void removeAllPlantoesDesteUsuario(String userAuthUUID) {

        // Same pattern as deleteUsuarioAtribuidoDosPacientes, applied to shifts. Every shift's
        // "funcionarios" subtree is read again, and the entry keyed by this user's id is removed.
        ConfiguracaoFirebase.getFirebaseReferencePlantao().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot dados : snapshot.getChildren()) { //percorre cada plantao

                    if (dados.exists()) {
                        if (dados.child("funcionarios").exists()) {

                            dados.child("funcionarios").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshotFuncionarios) {
                                    for (DataSnapshot funcionario : snapshotFuncionarios.getChildren()) { //percorre cada funcionário
                                        if (funcionario.exists()) {
                                            if (funcionario.getKey().equals(userAuthUUID)){ //verifica se é este funcionário a ser deletado
                                                funcionario.getRef().removeValue();
                                            }
                                        }
                                    }
                                }
                                // A failed read of one shift's staff is ignored, and that shift
                                // keeps the user.
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    //nada
                                }
                            });
                        }
                    }
                }
            }

            // A failed read of the shift list is ignored, and no shift is cleaned.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
    //===== END REMOVE ALL PLANTOES DE UM USUARIO ===========

    //======= CREATE ALERT EDIT
    private void createAlertEdit() {
        // Confirming an edit reuses the authorization writer. That writer also rewrites "user
        // type" from the type spinner.
        AlertDialog.Builder alert = new AlertDialog.Builder(CompleteDataUser.this);
        alert.setMessage("Confirma?\n\n Por favor, reveja as informações inseridas e confirme se deseja editar este usuário");
        alert.setPositiveButton("CONFIRMAR EDIÇÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                sendAllInfoToDBofAuthorizedUser();
            }
        });
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        if (alertDialog != null){
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    //======= CREATE ALERT REFUSE AUTH
    private void createAlertRefuseAuthorization() {
        // Refusal writes "RECUSADO" to "user type" in both trees. Each write has its own success
        // listener, so each one that succeeds opens a success dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(CompleteDataUser.this);
        alert.setMessage("Confirma?\n\n Tem certeza que deseja recusar a autorização deste usuário?");
        alert.setPositiveButton("RECUSAR USUÁRIO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                        .child(getIntent().getStringExtra("databaseid"))
                        .child("user type").setValue("RECUSADO")
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                createAlertSucesso("RECUSADO");
                            }
                        });
                ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                        .child(getIntent().getStringExtra("databaseid"))
                        .child("user type").setValue("RECUSADO")
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                createAlertSucesso("RECUSADO");
                            }
                        });
            }
        });
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        if (alertDialog != null){
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    //======= CREATE ALERT AUTHORIZE
    private void createAlertAuthorization() {
        // Approval goes through the same field writer as edit, after a confirmation.
        AlertDialog.Builder alert = new AlertDialog.Builder(CompleteDataUser.this);
        alert.setMessage("Confirma?\n\n Por favor, reveja as informações inseridas e confirme que deseja autorizar este usuário");
        alert.setPositiveButton("AUTORIZAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                sendAllInfoToDBofAuthorizedUser();
            }
        });
        alert.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        if (alertDialog != null){
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    //======= CREATE ALERT WAITING AUTHORIZE
    private void createAlertWaitingAuthorization() {
        // Shown right after the approval request. OK returns to MainActivity.
        AlertDialog.Builder alert = new AlertDialog.Builder(CompleteDataUser.this);
        alert.setMessage("Tudo certo!\n Agora você precisa aguardar a autorização por um administrador da empresa.");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(CompleteDataUser.this, MainActivity.class);
                alertDialog = null;
                startActivity(intent);
                finish();
            }
        });

        // Assigned without the gate check, so it shows even when no dialog was created earlier.
        alertDialog = alert.create();
        alertDialog.show();
    }

    //========= SEND ALL INFO TO DB OF AUTHORIZED USER
    private void sendAllInfoToDBofAuthorizedUser(){
        // Nothing is written unless a session is signed in. The record changed is the one named by
        // the "databaseid" extra, not the signed-in account.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
            String uuidUsuario = getIntent().getStringExtra("databaseid");

            DatabaseReference refUsuario;
            refUsuario = ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                    .child(uuidUsuario)
                    .child("usuario");

            Usuario usuario = new Usuario();
            usuario.setNome(edtNome.getEditText().getText().toString());
            usuario.setDatanascimento(edtDataNascimento.getText().toString());
            usuario.setTelefone(edtTelefone.getEditText().getText().toString());
            usuario.setNroconselho(edtConselho.getEditText().getText().toString());
            usuario.setFuncao(spinnerFuncoesSelected);
            usuario.setTipousuario(spinnerTipoUsuarioSelected);

            // Only the form's fields are written, so what it doesn't hold (userLogin, version,
            // assinatura...) stays in the node.
            Map<String, Object> campos = new HashMap<>();
            campos.put("nome", usuario.getNome());
            campos.put("datanascimento", usuario.getDatanascimento());
            campos.put("telefone", usuario.getTelefone());
            campos.put("nroconselho", usuario.getNroconselho());
            campos.put("funcao", usuario.getFuncao());
            campos.put("tipousuario", usuario.getTipousuario());

            // The basic-data mirror gets the same six fields; its result is not awaited or
            // checked.
            ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                    .child(uuidUsuario)
                    .child("usuario").updateChildren(campos);

            // Only a successful update of the users tree leads to the confirmation dialog, and
            // only while the gate is open.
            refUsuario.updateChildren(campos)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (alertDialog != null){
                                createAlertAutorizado();
                            }
                        }
                    });

            // Writing the chosen type, e.g. "FUNCIONARIO", replaces the pending marker in both
            // trees.
            ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                    .child(uuidUsuario)
                    .child("user type").setValue(spinnerTipoUsuarioSelected);

            ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                    .child(uuidUsuario)
                    .child("user type").setValue(spinnerTipoUsuarioSelected);

            // When someone edits their own record, the locally cached copy in SavedItems is
            // refreshed too. The email is not part of the cache update.
            if (uuidUsuario.equals(SavedItems.getId(CompleteDataUser.this))){ //se for o usuário logado
                SavedItems.setNome(usuario.getNome(), CompleteDataUser.this);
                SavedItems.setDatanascimento(usuario.getDatanascimento(), CompleteDataUser.this);
                SavedItems.setNroconselho(usuario.getNroconselho(), CompleteDataUser.this);
                SavedItems.setTelefone(usuario.getTelefone(), CompleteDataUser.this);
                SavedItems.setTipousuario(usuario.getTipousuario(), CompleteDataUser.this);
                SavedItems.setId(uuidUsuario, CompleteDataUser.this);
                SavedItems.setFuncao(usuario.getFuncao(), CompleteDataUser.this);
            }

        }
    }

    //===== CREATE ALERT AUTORIZADO
    private void createAlertAutorizado(){
        // Used after both authorize and edit. OK picks the return list from the submit label; the
        // edit path runs in the "OPÇÕES" mode.
        AlertDialog.Builder alert = new AlertDialog.Builder(CompleteDataUser.this);
        alert.setMessage("Usuário autorizado com sucesso! \n\n");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                if (btnSubmit.getText().equals("AUTORIZAR USUÁRIO")){
                    Intent intent = new Intent(CompleteDataUser.this, ListaUsuarios.class);
                    intent.putExtra("from", "autorizar");
                    alertDialog = null;
                    startActivity(intent);
                    finish();
                } else if (btnSubmit.getText().equals("OPÇÕES")){
                    Intent intent = new Intent(CompleteDataUser.this, ListaUsuarios.class);
                    // Returns to the same list variant the screen was opened from.
                    if (getIntent().getStringExtra("from").equals("ver")) {
                        intent.putExtra("from", "ver");
                    }else if (getIntent().getStringExtra("from").equals("verAdminAdministrativos")) {
                        intent.putExtra("from", "verAdminAdministrativos");
                    }else if (getIntent().getStringExtra("from").equals("verAdminFuncionarios")) {
                        intent.putExtra("from", "verAdminFuncionarios");
                    }else if (getIntent().getStringExtra("from").equals("verAdminAutonomos")) {
                        intent.putExtra("from", "verAdminAutonomos");
                    }
                    alertDialog = null;
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Shown only while the gate is open.
        if (alertDialog != null){
            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    //========= SEND ALL INFO TO DB OF LOGGED USER
    private void sendAllInfoToDB(){
        // Runs only with a signed-in session and writes under that session's uid. setValue
        // replaces the whole "usuario" node with the form's fields.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
            String uuidUserLogged = ConfiguracaoFirebase.getFirebaseAutenticacao().getUid();

            DatabaseReference refUsuario;
            refUsuario = ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                    .child(uuidUserLogged)
                    .child("usuario");

            Usuario usuario = new Usuario();
            usuario.setNome(edtNome.getEditText().getText().toString());
            usuario.setDatanascimento(edtDataNascimento.getText().toString());
            usuario.setTelefone(edtTelefone.getEditText().getText().toString());
            usuario.setNroconselho(edtConselho.getEditText().getText().toString());
            usuario.setFuncao(spinnerFuncoesSelected);
            usuario.setTipousuario(spinnerTipoUsuarioSelected);

            refUsuario.setValue(usuario);
            // The login email is written after the whole-node setValue, so the replacement does
            // not wipe it.
            refUsuario.child("userLogin").setValue(edtEmail.getEditText().getText().toString());
            // Same two writes against the basic-data tree, in the same order.
            ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                    .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                    .child("usuario").setValue(usuario);
            ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                    .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                    .child("usuario").child("userLogin").setValue(edtEmail.getEditText().getText().toString());
        }
    }

    //===== CHECK IF IS THERE ANY EMPTY FIELD
    private boolean checkIfIsThereAnyEmptyField(){ //tratar campos vazios
        // matches("") is true only for an empty string, so whitespace alone counts as filled. The
        // email is not checked. Either spinner still on its placeholder counts as missing. Returns
        // true, after showing the alert, when something is missing.
        if (edtNome.getEditText().getText().toString().matches("")
                || edtDataNascimento.getText().toString().matches("")
                || edtTelefone.getEditText().getText().toString().matches("")
                || edtConselho.getEditText().getText().toString().matches("")
                || spinnerTipoUsuarioSelected.matches("SELECIONE...")
                || spinnerFuncoesSelected.matches("SELECIONE...")){

            AlertDialog.Builder alert = new AlertDialog.Builder(CompleteDataUser.this);
            alert.setMessage("EXISTEM CAMPOS NÃO PREENCHIDOS!\n PREENCHA TODOS PARA CONTINUAR.");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });
            // The missing-fields alert appears only while the gate is open, but the method returns
            // true either way.
            if (alertDialog != null){
                alertDialog = alert.create();
                alertDialog.show();
            }

            return true;
        }else{
            return false;
        }
    }

    //============ lista de pacientes atribuidos
    private void createAlertListaPacientesAtribuidos() {
        // Collects the child keys under this user's "pacientes" node in the basic-data tree; the
        // keys themselves are what gets listed.
        List<String> pacientesAtribuidos = new ArrayList<>();

        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(getIntent().getStringExtra("databaseid")).child("pacientes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot paciente : snapshot.getChildren()) {
                    if (snapshot.exists()) {
                        pacientesAtribuidos.add(paciente.getKey().toString());
                    }
                }
                // The alert is built once the read finishes, even when no children were found.
                createAlertListaPacientesAtribuidosShowAlert(pacientesAtribuidos);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Joins the keys with line breaks and puts none after the last. For example, keys
     * ["a","b","c"] give "a\nb\nc". Keys under one snapshot are unique, so only the final element
     * matches the last-item test.
     */
    private void createAlertListaPacientesAtribuidosShowAlert(List<String> pacientesAtribuidos) {
        AlertDialog.Builder alert = new AlertDialog.Builder(CompleteDataUser.this);
        if (!pacientesAtribuidos.isEmpty()){
            String textPacientesAtribuidos = "";
            for (String pa : pacientesAtribuidos){
                if (pa.equals(pacientesAtribuidos.get(pacientesAtribuidos.size() -1))){
                    textPacientesAtribuidos = textPacientesAtribuidos + pa;
                }else{
                    textPacientesAtribuidos = textPacientesAtribuidos + pa + "\n";
                }
            }
            // The joined keys follow the heading text.
            alert.setMessage("Pacientes atribuídos a este funcionário:\n\n " + textPacientesAtribuidos);
        }else {
            // With no assigned patients, a fixed message is shown instead.
            alert.setMessage("Ainda não existem pacientes atribuídos a este funcionário! \n\n");
        }

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        // Shown only while the gate is open.
        if (alertDialog != null){
            alertDialog = alert.create();
            alertDialog.show();
        }
    }
    //========= END LISTA DE PACIENTES ATRIBUIDOS

    //================================================================================================================================================ MENU

    //=============== ON CREATE OPTIONS MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu with the back and help items.
        inflater.inflate(R.menu.menubackandquestionmark,menu);
        return true;
    }

    //===== ON OPTIONS ITEM SELECTED
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId(); //o id é setado de acordo com o botão selecionado no menu

        // The toolbar back item follows the same routing as the device back button.
        if(id == R.id.menuBackAndQuestionMarkBack){
            Constant.menuItemButtonEffect(item);
            goBack();
        }

        if(id == R.id.menuBackAndQuestionMarkQuestionMark){
            //exibi alertDialog sobre
            AlertDialog.Builder alert = new AlertDialog.Builder(CompleteDataUser.this);
            // Static help text about the registration and approval flow.
            alert.setMessage("Quando um usuário se cadastra, é necessário completar seus dados. Uma vez que os dados estão completos e enviados para a revisão, é necessário que um administrador da Empresa Exemplo aprove seu cadastro para entrar no sistema.");
            alert.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                }
            });

            // The help dialog appears only while the gate is open.
            if (alertDialog != null){
                alertDialog = alert.create();
                alertDialog.show();
            }

        }

        // Handled items still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    //================================================================================================================================================ ONCLICKS
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) { //para tratar spinner

        // Only the two spinners register this listener, so the cast holds. They are told apart by
        // id.
        Spinner spinner = (Spinner) adapterView;
        if (spinner.getId() == R.id.spnCompleteDataUserActivityFuncao) {
            spinnerFuncoesSelected = spinnerFuncoes[i].toString();
            // This function has no council number. The field is filled with "SEM CONSELHO" and
            // disabled, so validation passes. Picking another function re-enables the field but
            // keeps that text.
            if (spinnerFuncoesSelected.equals("CUIDADOR DE IDOSOS")){
                edtConselho.getEditText().setText("SEM CONSELHO");
                edtConselho.setEnabled(false);
            }else{
                edtConselho.setEnabled(true);
            }
        } else if (spinner.getId() == R.id.spnCompleteDataUserActivityTipoUsuario) {
            // Stores the chosen type text; the position indexes spinnerTipoUsuarios directly.
            spinnerTipoUsuarioSelected = spinnerTipoUsuarios[i].toString();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { //para tratar spinner
    }

    //================================================================================================================================================ BACK BUTTONS
    @Override
    public void onBackPressed() {
        //para o botão BACK do smartphone
        goBack();
    }
    //===== GO BACK
    public void goBack(){
        // Leaving depends on the submit label. A label that matches no branch makes back do
        // nothing.
        if (btnSubmit.getText().equals("SOLICITAR AUTORIZAÇÃO")){
            Intent intent = new Intent(CompleteDataUser.this, MainActivity.class);
            SharedPreferences mPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("keeplogged", false);
            // Stores keeplogged as false before returning to MainActivity. commit writes
            // synchronously, so the value is saved before the activity finishes.
            editor.commit();
            alertDialog = null;
            startActivity(intent);
            finish();
        } else if (btnSubmit.getText().equals("AUTORIZAR USUÁRIO")){
            // Authorize mode returns to the pending-authorization list.
            Intent intent = new Intent(CompleteDataUser.this, ListaUsuarios.class);
            intent.putExtra("from", "autorizar");
            alertDialog = null;
            startActivity(intent);
            finish();
        } else if (btnSubmit.getText().equals("OPÇÕES")){
            Intent intent = new Intent(CompleteDataUser.this, ListaUsuarios.class);
            // Options mode returns to whichever of the four list variants opened this screen.
            if (getIntent().getStringExtra("from").equals("ver")) {
                intent.putExtra("from", "ver");
            }else if (getIntent().getStringExtra("from").equals("verAdminAdministrativos")) {
                intent.putExtra("from", "verAdminAdministrativos");
            }else if (getIntent().getStringExtra("from").equals("verAdminFuncionarios")) {
                intent.putExtra("from", "verAdminFuncionarios");
            }else if (getIntent().getStringExtra("from").equals("verAdminAutonomos")) {
                intent.putExtra("from", "verAdminAutonomos");
            }
            alertDialog = null;
            startActivity(intent);
            finish();
        } else if (btnSubmit.getText().equals("VOLTAR")){
            // Inactive mode returns to the inactive list.
            Intent intent = new Intent(CompleteDataUser.this, ListaUsuarios.class);
            intent.putExtra("from","inativos");
            alertDialog = null;
            startActivity(intent);
            finish();
        }
    }
}
