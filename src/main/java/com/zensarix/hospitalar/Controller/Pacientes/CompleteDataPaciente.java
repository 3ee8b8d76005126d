/*
 * Lets staff create or edit one patient record in the Firebase Realtime Database, with the mode
 * chosen by the intent extra "from" ("cadastrar" to create, "editar" to edit). onCreate binds the
 * views and sets the mode, then wires the listeners, then reads the health-plan list once. In edit
 * mode it loads the patient stored under the intent extra "nome" only after that list arrives, so
 * the stored plan can be matched to a spinner row. Submit validates the fields, then writes the
 * record keyed by the patient name. Delete archives the record, removes the name from users'
 * "pacientes" lists and drops its basics entry. The two spinner selections live in fields that the
 * write methods read.
 */
package com.zensarix.hospitalar.Controller.Pacientes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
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

import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Paciente;
import com.zensarix.hospitalar.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the selection listener for both spinners, and onItemSelected tells them apart by view
 * id.
 */
public class CompleteDataPaciente extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Holds the dialog built most recently, because every alert method replaces it. onCreate
     * creates an empty one so goBack and the dialog buttons have something to dismiss before any
     * alert has been shown.
     */
    AlertDialog alertDialog;

    ImageView bg;

    private Button btnDelete;
    private Button btnListaFuncionarios;

    private TextView txtTitle;

    Spinner spnConvenios;
    /**
     * Until the plans load, the only row is this loading marker. setArrayAdapter replaces it, and
     * onItemSelected indexes into this array, so it must list the same texts in the same order as
     * the spinner's adapter.
     */
    String[] spinnerConvenios = {"CARREGANDO..."};
    /**
     * Plan text that gets written to the record. It starts as the placeholder, which validation
     * rejects, so a plan must be chosen or loaded from the record first.
     */
    String spinnerConveniosSelected = "SELECIONE...";

    Spinner spnComplexidades;
    /**
     * Row 0 is a placeholder that validation rejects, and the other rows are the values that can
     * be stored.
     */
    String[] spinnerComplexidades = {"SELECIONE...", "BAIXA", "MEDIA", "ALTA"};
    String spinnerComplexidadeSelected = "SELECIONE...";

    private TextInputLayout edtNome;
    private EditText edtDataNascimento;
    private TextInputLayout edtNroCarteirinha;
    private TextInputLayout edtEndereco;
    private TextInputLayout edtTelefone;

    private Button btnSubmit;

    /**
     * Backs the date picker. It starts at the current date, and each pick overwrites it, so the
     * picker reopens at the last date chosen.
     */
    final Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_data_paciente);

        alertDialog = new AlertDialog.Builder(CompleteDataPaciente.this).create();

        // The order matters: setupListeners and recoverConvenios both use the views that
        // recoverItems binds.
        recoverItems();
        setupListeners();
        recoverConvenios();
    }

    /**Loads the health plans (convenios) into the spinner*/
    private void recoverConvenios() {
        // Reads the plans node once, with no live updates.
        ConfiguracaoFirebase.getFirebaseReferenceConvenios().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // If the node is absent, the spinner keeps the loading marker. In edit mode the
                // patient's fields are then never filled, because recoverAndSetTexts is only
                // called from here.
                if (snapshot.exists()) {

                    List<String> items = new ArrayList<>();
                    // Puts the placeholder at index 0, followed by each child value in snapshot
                    // order. For example, children "A" and "B" give ["SELECIONE...", "A", "B"].
                    items.add("SELECIONE...");

                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        items.add(postSnapshot.getValue().toString());
                    }
                    setArrayAdapter(items);

                    // Loading the patient after the list is in place lets recoverAndSetTexts find
                    // the stored plan in spinnerConvenios.
                    if(getIntent().getStringExtra("from").equals("editar")){
                        recoverAndSetTexts();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
    /**
     * Swaps the spinner's adapter and copies the same items into spinnerConvenios, so a position
     * reported by onItemSelected maps back to the same text.
     */
    private void setArrayAdapter(List<String> items) {
        ArrayAdapter<String> adapterConvenios = new ArrayAdapter<String>(this, R.layout.spinner, items);
        spnConvenios.setAdapter(adapterConvenios);
        spinnerConvenios = items.toArray(new String[0]);
    }

    /**
     * Binds every view, gives both spinners their first adapters and adjusts the title, button
     * text and buttons for the mode. It has to run before anything else touches these fields.
     */
    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        spnConvenios = findViewById(R.id.spnCompleteDataPacienteActivityConvenio);
        ArrayAdapter<String> myAdapterConvenios = new ArrayAdapter<String>(this, R.layout.spinner, spinnerConvenios);
        spnConvenios.setAdapter(myAdapterConvenios);
        spnComplexidades = findViewById(R.id.spnCompleteDataPacienteActivityComplexidade);
        ArrayAdapter<String> myAdapterComplexidades = new ArrayAdapter<String>(this, R.layout.spinner, spinnerComplexidades);
        spnComplexidades.setAdapter(myAdapterComplexidades);

        txtTitle = findViewById(R.id.txtCompleteDataPacienteActivityTitle);

        edtNome = findViewById(R.id.edtCompleteDataPacienteActivityNome);
        edtDataNascimento = findViewById(R.id.edtCompleteDataPacienteActivityDataNascimento);
        edtNroCarteirinha = findViewById(R.id.edtCompleteDataPacienteActivityNumeroCarteirinha);
        edtEndereco = findViewById(R.id.edtCompleteDataPacienteActivityEndereco);
        edtTelefone = findViewById(R.id.edtCompleteDataPacienteActivityTelefone);

        btnSubmit = findViewById(R.id.btnCompleteDataPacienteActivitySubmit);
        btnListaFuncionarios = findViewById(R.id.btnCompleteDataPacienteActivityVerListaFuncionarios);
        btnDelete = findViewById(R.id.btnCompleteDataPacienteActivityDelete);
        Constant.buttonEffect(btnListaFuncionarios);
        Constant.buttonEffect(btnDelete);
        Constant.buttonEffect(btnSubmit);

        /**BG settings*/
        bg = findViewById(R.id.imgCompleteDataPacienteActivityBG);
        bg.setScaleType(ImageView.ScaleType.FIT_XY);

        if (getIntent().getStringExtra("from").equals("cadastrar")) {
            btnSubmit.setText("CADASTRAR PACIENTE");
            txtTitle.setText("INSIRA OS DADOS DO NOVO PACIENTE");
            // Zero-size layout params collapse the list and delete buttons in create mode, since
            // there is no stored record to list or delete yet.
            btnListaFuncionarios.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            btnDelete.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        } else {
            if (getIntent().getStringExtra("from").equals("editar")) {
                // The name is locked in edit mode because sendAllInfoToDBEdit writes to the child
                // named by the field's current text.
                edtNome.setEnabled(false);
                btnSubmit.setText("EDITAR PACIENTE");
                txtTitle.setText("CONFIRA E ALTERE OS DADOS, CASO NECESSÁRIO");
            }
        }
    }

    /**
     * Both spinners report to this activity. Each button and the date field get a click handler
     * that branches on the intent mode where needed.
     */
    private void setupListeners() {
        spnConvenios.setOnItemSelectedListener(this);
        spnComplexidades.setOnItemSelectedListener(this);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In create mode the record is written as soon as the fields pass validation. The
                // success dialog is shown right after the write calls are issued, without waiting
                // for them to finish.
                if (getIntent().getStringExtra("from").equals("cadastrar")) {
                    if (!checkIfIsThereAnyEmptyField()) {
                        sendAllInfoToDB();
                        createAlertPacienteCadastrado();
                    }
                } else {
                    if (getIntent().getStringExtra("from").equals("editar")) {
                        if (!checkIfIsThereAnyEmptyField()) {
                            // In edit mode nothing is written here. The write happens only when
                            // the confirmation dialog's positive button is pressed.
                            createAlertPacienteEditConfirm();
                        }
                    }
                }
            }
        });

        btnListaFuncionarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertListaFuncionariosAtribuidos();
            }
        });

        edtDataNascimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker in a Holo light dialog at the date currently held in
                // myCalendar.
                DatePickerDialog dpd = new DatePickerDialog(CompleteDataPaciente.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertDeletePaciente();
            }
        });
    }

    /**
     * Stores the picked date in myCalendar and refreshes the text field. DatePicker and
     * Calendar.MONTH both count months from zero, so monthOfYear needs no conversion.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    /**
     * Formats the date as day/month/year, so 5 March 1990 becomes "05/03/1990". The stored value
     * is this text. A date loaded in edit mode sets only the text and does not move myCalendar.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edtDataNascimento.setText(sdf.format(myCalendar.getTime()));
    }

    private void recoverAndSetTexts() {
        // Reads the record once, keyed by the "nome" extra, and copies each stored child into its
        // view as text.
        ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nome")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String snapshotNome = snapshot.child("nome").getValue().toString();
                String snapshotDataNascimento = snapshot.child("datanascimento").getValue().toString();
                String snapshotNroCarteirinha = snapshot.child("nrocarteirinha").getValue().toString();
                String snapshotEndereco = snapshot.child("endereco").getValue().toString();
                String snapshotTelefone = snapshot.child("telefone").getValue().toString();
                String snapshotConvenio = snapshot.child("convenio").getValue().toString();
                String snapshotComplexidade = snapshot.child("complexidade").getValue().toString();

                edtNome.getEditText().setText(snapshotNome);
                edtDataNascimento.setText(snapshotDataNascimento);
                edtNroCarteirinha.getEditText().setText(snapshotNroCarteirinha);
                edtEndereco.getEditText().setText(snapshotEndereco);
                edtTelefone.getEditText().setText(snapshotTelefone);
                // Setting both selection fields here means an edit that never touches the spinners
                // writes the stored values back unchanged.
                spinnerConveniosSelected = snapshotConvenio;
                spinnerComplexidadeSelected = snapshotComplexidade;

                // Selects the row whose text equals the stored complexity. If nothing matches, the
                // spinner stays where it was, while spinnerComplexidadeSelected still holds the
                // stored text.
                for (int i = 0; i < spinnerComplexidades.length; i++) {
                    if (spinnerComplexidades[i].equals(spinnerComplexidadeSelected)) {
                        spnComplexidades.setSelection(i);
                    }
                }

                // Matches the stored plan against the list loaded by recoverConvenios. If no row
                // matches, the spinner position is left as it was.
                for (int i = 0; i < spinnerConvenios.length; i++) {
                    if (spinnerConvenios[i].equals(spinnerConveniosSelected)) {
                        spnConvenios.setSelection(i);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Asks for confirmation before writing. On confirm, sendAllInfoToDBEdit writes the fields and
     * createAlertPacienteEditado shows the result.
     */
    private void createAlertPacienteEditConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Confirma?\n\nTem certeza que deseja alterar os dados do paciente: " + edtNome.getEditText().getText().toString() + "?");
        builder.setPositiveButton("CONFIRMAR EDIÇÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendAllInfoToDBEdit();
                createAlertPacienteEditado();
            }
        });
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * All four calls below are issued back to back. Each one does its own asynchronous reads and
     * writes, so none of them waits for another to finish.
     */
    private void createAlertDeletePaciente() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Atenção!\n\n Tem certeza que deseja DELETAR o paciente: " + getIntent().getStringExtra("nome") + "?");
        builder.setPositiveButton("SIM, DELETAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The order of steps is: move the record to the permanently-deleted area (it is
                // removed once the copy is written), strip the patient from every user's
                // "pacientes" list, then remove the basics entry.
                moveFirebaseRecord(ConfiguracaoFirebase.getFirebaseReferencePacientes().child(getIntent().getStringExtra("nome")).getRef(), ConfiguracaoFirebase.getFirebaseReferencePacientesDeletadosPermanentemente().child(getIntent().getStringExtra("nome")), getIntent().getStringExtra("nome"));
                // Removes the name from both user trees, the full users node and the basic-data
                // node.
                deletePacienteAtribuidoDosFuncionarios(ConfiguracaoFirebase.getFirebaseReferenceUsuarios(), getIntent().getStringExtra("nome"));
                deletePacienteAtribuidoDosFuncionarios(ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData(), getIntent().getStringExtra("nome"));
                deletePacienteAndGoBack(getIntent().getStringExtra("nome"));
            }
        });
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Copies whatever is at fromPath to toPath with one read, then removes the source once the
     * copy is written. keyAsId is not used in the body.
     */
    public void moveFirebaseRecord(final DatabaseReference fromPath, final DatabaseReference toPath, String keyAsId) {
        fromPath.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Writes the snapshot value to toPath. For a missing source that value is null,
                // and setting null clears the target location.
                toPath.setValue(snapshot.getValue(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                        // The source is removed only after a successful write, so a failed copy
                        // leaves the original record in place.
                        if (firebaseError == null) {
                            fromPath.removeValue();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Scans every user under the given users node (usuarios or usersBasicData) and, in each user's
     * "pacientes" child, removes the entries whose key equals the patient name. This needs one
     * extra read per user.
     */
    private void deletePacienteAtribuidoDosFuncionarios(DatabaseReference usuarios, String paciente) {
        usuarios.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot item : snapshot.getChildren()) {
                    // Each user's "pacientes" child is read separately, so a user without that
                    // child simply yields an empty inner loop.
                    if (item != null && item.child("pacientes").getRef() != null) {
                        DatabaseReference dbPacientes = item.child("pacientes").getRef();
                        dbPacientes.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                for (DataSnapshot item : snapshot.getChildren()) {
                                    if (item != null) {
                                        // The key comparison is exact and case-sensitive: an entry
                                        // keyed "Ana" is removed only when paciente is "Ana".
                                        if (item.getKey().equals(paciente)) {
                                            item.getRef().removeValue();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Shows the success dialog right away, without waiting for the other delete steps. OK opens
     * the patient list in "ver" mode and finishes this activity so it leaves the back stack.
     */
    private void deletePacienteAndGoBack(String paciente) {
        // Removes the patient from the basics index that sendAllInfoToDB fills; the full record
        // is removed by moveFirebaseRecord once its copy is written.
        ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().child(paciente).getRef().removeValue();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Paciente deletado com sucesso!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CompleteDataPaciente.this, ListaPacientes.class);
                intent.putExtra("from", "ver");
                alertDialog.dismiss();
                startActivity(intent);
                finish();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reads the patient's "funcionarios" child once and turns each value into text. An absent or
     * empty node gives an empty list, which leads to the no-staff message.
     */
    private void createAlertListaFuncionariosAtribuidos() {

        List<String> list = new ArrayList<>();

        ConfiguracaoFirebase.getFirebaseReferencePacientes()
                .child(getIntent().getStringExtra("nome"))
                .child("funcionarios")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                            if (snapshot != null) {
                                list.add(postSnapshot.getValue().toString());
                            }
                        }
                        createAlertListaFuncionariosAtribuidosShowAlert(list);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }
    /**
     * Joins the names with newlines, with none after the last one, so ["Ana", "Bia"] becomes
     * "Ana\nBia". An empty list shows the no-staff message instead.
     */
    private void createAlertListaFuncionariosAtribuidosShowAlert(List<String> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (!list.isEmpty()) {
            String nomes = "";
            for (String item : list
            ) {
                if (item.equals(list.get(list.size() - 1))) {
                    nomes = nomes + item;
                } else {
                    nomes = nomes + item + "\n";
                }
            }
            builder.setMessage("Funcionários atribuídos a este paciente:\n\n " + nomes);
        } else {
            builder.setMessage("Ainda não existem funcionários atribuídos a este paciente! \n\n");
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Opens the user list in "atribuir" mode for the patient named in the name field, which
        // edit mode filled from the record, and finishes this screen.
        builder.setNegativeButton("EDITAR LISTA", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CompleteDataPaciente.this, ListaUsuarios.class);
                intent.putExtra("from", "atribuir");
                intent.putExtra("nomepaciente", edtNome.getEditText().getText().toString());
                alertDialog.dismiss();
                startActivity(intent);
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * After a successful edit, OK returns to UserAdminActivity and closes this screen.
     */
    private void createAlertPacienteEditado() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Paciente editado com sucesso!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CompleteDataPaciente.this, UserAdminActivity.class);
                alertDialog.dismiss();
                startActivity(intent);
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * After a create, the user can go on to assign staff to the new patient by name, or return to
     * the admin screen. Either choice finishes this activity.
     */
    private void createAlertPacienteCadastrado() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Paciente cadastrado!\n\n Deseja atribuir algum funcionário a " + edtNome.getEditText().getText().toString() + "?");
        builder.setPositiveButton("ATRIBUIR FUNCIONÁRIO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CompleteDataPaciente.this, ListaUsuarios.class);
                intent.putExtra("from", "atribuir");
                intent.putExtra("nomepaciente", edtNome.getEditText().getText().toString());
                alertDialog.dismiss();
                startActivity(intent);
                finish();
            }
        });

        builder.setNegativeButton("VOLTAR A TELA PRINCIPAL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CompleteDataPaciente.this, UserAdminActivity.class);
                alertDialog.dismiss();
                startActivity(intent);
                finish();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Writes each field to its own child with a separate setValue. Children it does not touch,
     * such as "funcionarios", keep their values. Nothing is written when no user is signed in.
     */
    private void sendAllInfoToDBEdit() {
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            DatabaseReference db = ConfiguracaoFirebase.getFirebaseReferencePacientes().child(edtNome.getEditText().getText().toString());

            db.child("nome").setValue(edtNome.getEditText().getText().toString());
            db.child("datanascimento").setValue(edtDataNascimento.getText().toString());
            db.child("nrocarteirinha").setValue(edtNroCarteirinha.getEditText().getText().toString());
            db.child("endereco").setValue(edtEndereco.getEditText().getText().toString());
            db.child("telefone").setValue(edtTelefone.getEditText().getText().toString());
            db.child("convenio").setValue(spinnerConveniosSelected);
            db.child("complexidade").setValue(spinnerComplexidadeSelected);
        }
    }

    /**
     * Replaces the whole node under the patient name with the Paciente object, so an existing
     * record with the same name is overwritten. It also adds a basics entry that holds only the
     * name, and writes nothing when no user is signed in.
     */
    private void sendAllInfoToDB() {
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            DatabaseReference db = ConfiguracaoFirebase.getFirebaseReferencePacientes().child(edtNome.getEditText().getText().toString());
            Paciente paciente = new Paciente();

            paciente.setNome(edtNome.getEditText().getText().toString());
            paciente.setDatanascimento(edtDataNascimento.getText().toString());
            paciente.setNrocarteirinha(edtNroCarteirinha.getEditText().getText().toString());
            paciente.setEndereco(edtEndereco.getEditText().getText().toString());
            paciente.setTelefone(edtTelefone.getEditText().getText().toString());
            paciente.setConvenio(spinnerConveniosSelected);
            paciente.setComplexidade(spinnerComplexidadeSelected);

            db.setValue(paciente);

            DatabaseReference dbPatientBasicsAdd = ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().child(edtNome.getEditText().getText().toString());
            dbPatientBasicsAdd.child("nome").setValue(paciente.getNome());
        }
    }

    private boolean checkIfIsThereAnyEmptyField() {
        // matches needs the whole string to match. An empty pattern therefore accepts only empty
        // text, and the spinner checks reject only the exact placeholder values. Address and phone
        // are not required. The name is the record's key, so it may not hold . # $ [ ] or /.
        boolean nomeComCaracterProibido = edtNome.getEditText().getText().toString().matches("(?s).*[.#$\\[\\]/].*");
        if (edtNome.getEditText().getText().toString().matches("") || nomeComCaracterProibido ||
                edtDataNascimento.getText().toString().matches("") || edtNroCarteirinha.getEditText().getText().toString().matches("")
                || spinnerComplexidadeSelected.matches("SELECIONE...") || spinnerConveniosSelected.matches("CARREGANDO...")
                || spinnerConveniosSelected.matches("SELECIONE...")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // When several checks fail, the messages take priority in this order: plans still
            // loading, then a forbidden character in the name, then the general missing-fields
            // message. For example, the name "a.b" with every other field filled gives the
            // special-character message.
            if (spinnerConveniosSelected.matches("CARREGANDO...")) {
                builder.setMessage("VERIFIQUE SUA CONEXÃO COM A INTERNET!\n CARREGANDO DADOS, AGUARDE...");
            } else if (nomeComCaracterProibido) {
                builder.setMessage("O nome não pode conter caracteres especiais como: # . $ [ ] /");
            } else {
                builder.setMessage("EXISTEM CAMPOS NÃO PREENCHIDOS!\n PREENCHA TODOS PARA CONTINUAR.");
            }
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog = builder.create();
            alertDialog.show();
            // Returning true tells the submit handler to stop, and returning false lets it write.
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menubackandquestionmark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The back item goes through goBack so the toolbar and the system back key behave the same
        // way.
        if (id == R.id.menuBackAndQuestionMarkBack) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        if (id == R.id.menuBackAndQuestionMarkQuestionMark) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The help text depends on the mode. Any other value of "from" leaves the message
            // unset.
            if (getIntent().getStringExtra("from").equals("cadastrar")) {
                builder.setMessage("Quando um usuário se cadastra, é necessário completar seus dados." +
                        " Uma vez que os dados estão completos e enviados para a revisão, é necessário" +
                        " que um administrador da Exemplar aprove seu cadastro para entrar no sistema.");
            } else {
                if (getIntent().getStringExtra("from").equals("editar")) {
                    builder.setMessage("Edite os dados do paciente.\nO nome do paciente não pode ser editado.");
                }
            }
            builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog = builder.create();
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends create mode to the admin screen and edit mode to the patient list in "ver" mode,
     * finishing this activity in both cases. Any other mode does nothing, so the screen stays
     * open.
     */
    private void goBack() {
        if (getIntent().getStringExtra("from").equals("cadastrar")) {
            Intent intent = new Intent(CompleteDataPaciente.this, UserAdminActivity.class);
            alertDialog.dismiss();
            startActivity(intent);
            finish();
        } else {
            if (getIntent().getStringExtra("from").equals("editar")) {
                Intent intent = new Intent(CompleteDataPaciente.this, ListaPacientes.class);
                intent.putExtra("from", "ver");
                alertDialog.dismiss();
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Replaces the default back behavior, which would just finish the activity, with goBack's
     * mode-specific navigation.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Maps the reported position to text through the arrays that mirror each adapter, so those
     * arrays must stay in step with what the spinners display.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spnCompleteDataPacienteActivityConvenio) {
            spinnerConveniosSelected = spinnerConvenios[pos].toString();
        } else if (spinner.getId() == R.id.spnCompleteDataPacienteActivityComplexidade) {
            spinnerComplexidadeSelected = spinnerComplexidades[pos].toString();
        }
    }

    /**
     * The previous selection fields are kept as they are.
     */
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }
}
