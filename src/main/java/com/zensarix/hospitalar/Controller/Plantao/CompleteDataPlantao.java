/*
 * Shows one shift form whose behaviour depends on the "from" extra of the launching intent. With
 * "create" the form starts empty and saves a new node. With "ver" it is filled from intent extras
 * and offers an options dialog to apply, list candidates, delete or edit. With "verFuncionario"
 * the same data is read-only and only candidacy is offered. onCreate runs recoverItems, which
 * binds views and picks the mode, before setupListeners, which dispatches the submit button by its
 * label; success dialogs end in goBack, which reopens ListaPlantao in the matching mode.
 */
package com.zensarix.hospitalar.Controller.Plantao;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Plantao;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DatabaseReference;

public class CompleteDataPlantao extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner spnTipoUsuarios;
    private EditText edtLocal, edtHoraInicio, edtHoraFim, edtDia, edtMes, edtAno, edtMinutoInicio, edtMinutoFim;
    private Button btnSubmit;
    private TextView txtTitle;
    ImageView bg;

    /**
     * Holds the most recently shown dialog so goBack can dismiss it before leaving. It is created
     * empty in onCreate so goBack always has a dialog to dismiss, even when the back key is
     * pressed before any dialog was shown.
     */
    AlertDialog alertDialog;

    /**
     * Spinner entries in display order; index 0 is the placeholder that checkIfThereAreFieldErrors
     * rejects, and recoverAndSetTexts finds the stored type by matching against these exact
     * strings.
     */
    String[] spinnerTipoUsuarios = {
        "SELECIONE...",
        "TECNICO DE ENFERMAGEM",
        "CUIDADOR DE IDOSOS"
    };

    /**
     * Mirrors the spinner choice as a string; it starts as the placeholder, is set from the
     * "tipoUsuario" extra when viewing, and is overwritten by onItemSelected whenever the spinner
     * reports a selection.
     */
    String spinnerTipoUsuarioSelected = "SELECIONE...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_data_plantao);

        // Must run before recoverItems and setupListeners so that the alertDialog field is never
        // null when goBack calls dismiss on it.
        alertDialog = new AlertDialog.Builder(this).create();
        recoverItems();
        setupListeners();
    }

    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        spnTipoUsuarios = findViewById(R.id.spnCompleteDataPlantaoActivityTipoUsuario);
        // Both the closed spinner and its drop-down rows use the same row layout; the overrides
        // only adjust the TextView that layout yields, enlarging the closed text to 16 and
        // centring the drop-down entries.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.completedataactivityspinner, spinnerTipoUsuarios) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(16);

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setGravity(Gravity.CENTER);

                return view;
            }
        };

        arrayAdapter.setDropDownViewResource(R.layout.completedataactivityspinner);
        spnTipoUsuarios.setAdapter(arrayAdapter);

        txtTitle = findViewById(R.id.txtCompleteDataPlantaoActivityTitle);
        edtDia = findViewById(R.id.edtCompleteDataPlantaoActivityDia);
        edtMes = findViewById(R.id.edtCompleteDataPlantaoActivityMes);
        edtAno = findViewById(R.id.edtCompleteDataPlantaoActivityAno);
        edtHoraFim = findViewById(R.id.edtCompleteDataPlantaoActivityHoraFim);
        edtHoraInicio = findViewById(R.id.edtCompleteDataPlantaoActivityHoraInicio);
        edtMinutoFim = findViewById(R.id.edtCompleteDataPlantaoActivityMinutoFim);
        edtMinutoInicio = findViewById(R.id.edtCompleteDataPlantaoActivityMinutoInicio);
        edtLocal = findViewById(R.id.edtCompleteDataPlantaoActivityLocal);
        btnSubmit = findViewById(R.id.btnCompleteDataPlantaoActivitySubmit);
        // Label text set below doubles as the screen's mode: the click handler and
        // createAlertAndGoBack compare against these exact strings, so changing a label requires
        // changing those comparisons too.
        Constant.buttonEffect(btnSubmit);

        // The intent must carry a "from" extra. A value other than "create", "ver" or
        // "verFuncionario" leaves the button with its layout text, so clicks match no branch and
        // goBack does nothing.
        if (getIntent().getStringExtra("from").equals("create")) {
            btnSubmit.setText("CRIAR PLANTÃO");
        } else if (getIntent().getStringExtra("from").equals("ver")) {
            btnSubmit.setText("OPÇÕES");
            recoverAndSetTexts();
        } else if (getIntent().getStringExtra("from").equals("verFuncionario")) {
            btnSubmit.setText("CANDIDATAR");

            edtMinutoInicio.setEnabled(false);
            edtMinutoFim.setEnabled(false);
            edtHoraInicio.setEnabled(false);
            edtHoraFim.setEnabled(false);
            edtAno.setEnabled(false);
            edtMes.setEnabled(false);
            edtDia.setEnabled(false);
            spnTipoUsuarios.setEnabled(false);
            edtLocal.setEnabled(false);
            recoverAndSetTexts();
        }
    }

    private void recoverAndSetTexts() {
        String data = getIntent().getStringExtra("data");
        String horaInicio = getIntent().getStringExtra("horaInicio");
        String horaFim = getIntent().getStringExtra("horaFim");
        String minutoInicio = getIntent().getStringExtra("minutoInicio");
        String minutoFim = getIntent().getStringExtra("minutoFim");
        String local = getIntent().getStringExtra("local");
        String tipoUsuario = getIntent().getStringExtra("tipoUsuario");

        // The "data" extra is split on "-" and read as day, month and year in positions 0, 1 and
        // 2, so it needs at least three parts; for example "d-m-a" fills edtDia with "d", edtMes
        // with "m" and edtAno with "a".
        String[] dataSeparar = data.split("-");
        edtDia.setText(dataSeparar[0]);
        edtMes.setText(dataSeparar[1]);
        edtAno.setText(dataSeparar[2]);
        edtHoraInicio.setText(horaInicio);
        edtHoraFim.setText(horaFim);
        edtMinutoInicio.setText(minutoInicio);
        edtMinutoFim.setText(minutoFim);
        edtLocal.setText(local);
        spinnerTipoUsuarioSelected = tipoUsuario;

        // Selects the spinner entry whose text equals the stored type; if none matches, the
        // spinner keeps its current entry while spinnerTipoUsuarioSelected still holds the extra's
        // value.
        for (int i = 0; i < spinnerTipoUsuarios.length; i++) {
            if (spinnerTipoUsuarios[i].equals(spinnerTipoUsuarioSelected)) {
                spnTipoUsuarios.setSelection(i);
            }
        }
    }

    private void setupListeners() {
        spnTipoUsuarios.setOnItemSelectedListener(this);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch relies on the label chosen in recoverItems. Creation saves and shows
                // the success dialog only when validation passes; on failure
                // checkIfThereAreFieldErrors has already shown its own error dialog.
                if (btnSubmit.getText().equals("CRIAR PLANTÃO")) {
                    if (!checkIfThereAreFieldErrors()) {
                        sendAllInfoToDB();
                        createAlertAndGoBack();
                    }
                } else if (btnSubmit.getText().equals("OPÇÕES")) {
                    createAlertOpcoes();
                } else if (btnSubmit.getText().equals("CANDIDATAR")) {
                    createAlertCandidatar();
                }
            }
        });
    }

    /**
     * Builds the owner's action menu from a five-button layout. Each action dismisses this menu
     * before opening the next dialog or screen.
     */
    private void createAlertOpcoes() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataPlantao.this);
        View view = getLayoutInflater().inflate(R.layout.alertdialog5button, null);
        builder.setView(view);

        Button btnCandidatar = view.findViewById(R.id.btnAlertDialog5Btn1);
        btnCandidatar.setText("CANDIDATAR");
        Button btnListaCandidatos = view.findViewById(R.id.btnAlertDialog5Btn2);
        btnListaCandidatos.setText("VER LISTA DE CANDIDATOS");
        Button btnDeletar = view.findViewById(R.id.btnAlertDialog5Btn3);
        btnDeletar.setText("DELETAR PLANTÃO");
        Button btnEditar = view.findViewById(R.id.btnAlertDialog5Btn4);
        btnEditar.setText("EDITAR PLANTÃO");
        Button btnCancelar = view.findViewById(R.id.btnAlertDialog5Btn5);
        btnCancelar.setText("CANCELAR");

        //ADICIONA O EFEITO DE BOTÃO NO BOTÃO DO ALERTDIALOG
        Constant.buttonEffect(btnCandidatar);
        Constant.buttonEffect(btnListaCandidatos);
        Constant.buttonEffect(btnDeletar);
        Constant.buttonEffect(btnEditar);
        Constant.buttonEffect(btnCancelar);

        builder.setMessage("ESCOLHA UMA OPÇÃO");

        // This local dialog hides the field of the same name; each option and Cancelar dismiss
        // it, while goBack() dismisses whatever the field holds at that moment.
        AlertDialog alertDialog = builder.create();

        btnCandidatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                createAlertCandidatar();
            }
        });

        btnListaCandidatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards every shift extra plus the "id" so ListaUsuarios can identify the
                // shift; finish removes this screen, so returning goes through ListaUsuarios
                // rather than back here.
                Intent intent = new Intent(CompleteDataPlantao.this, ListaUsuarios.class);
                intent.putExtra("from", "candidatos");
                intent.putExtra("data", getIntent().getStringExtra("data"));
                intent.putExtra("horaInicio", getIntent().getStringExtra("horaInicio"));
                intent.putExtra("horaFim", getIntent().getStringExtra("horaFim"));
                intent.putExtra("minutoInicio", getIntent().getStringExtra("minutoInicio"));
                intent.putExtra("minutoFim", getIntent().getStringExtra("minutoFim"));
                intent.putExtra("local", getIntent().getStringExtra("local"));
                intent.putExtra("tipoUsuario", getIntent().getStringExtra("tipoUsuario"));
                intent.putExtra("id", getIntent().getStringExtra("id"));
                alertDialog.dismiss();

                startActivity(intent);
                finish();
            }
        });

        btnDeletar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                createAlertDeletar();
            }
        });

        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing writes the current field contents into the existing node, chosen by the
                // "id" extra when "from" is "ver". It runs without the field checks used on
                // creation.
                alertDialog.dismiss();
                sendAllInfoToDB();
                createAlertAndGoBack();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Confirmation step before deletion. Only "SIM, DELETAR" removes the node named by the "id"
     * extra and then shows the success dialog. "NÃO, CANCELAR" simply closes the dialog and leaves
     * the data untouched.
     */
    private void createAlertDeletar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataPlantao.this);
        builder.setMessage("Tem certeza que deseja DELETAR este plantão?");

        builder.setPositiveButton("SIM, DELETAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String idPlantao = getIntent().getStringExtra("id");
                DatabaseReference plantao = ConfiguracaoFirebase.getFirebaseReferencePlantao().child(idPlantao);
                plantao.removeValue();
                createAlertAndGoBack();
            }
        });

        builder.setNegativeButton("NÃO, CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Reassigning the field means goBack later dismisses this confirmation dialog rather than
        // an older one.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Asks for confirmation, then records the candidacy and shows the success dialog, whose OK
     * button leads back to the list.
     */
    private void createAlertCandidatar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataPlantao.this);
        builder.setMessage("Tem certeza que deseja se candidatar a este plantão?");

        builder.setPositiveButton("SIM, CONFIRMAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                candidatarAoPlantao();
                createAlertAndGoBack();
            }
        });

        builder.setNegativeButton("NÃO, CANCELAR", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Candidates are stored under the shift's "funcionarios" child, keyed by the signed-in user's
     * uid with the display name as value. Because the key is the uid, applying twice overwrites
     * the same entry instead of adding a second one. Nothing is written when no user is signed in.
     */
    private void candidatarAoPlantao() {
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            ConfiguracaoFirebase.getFirebaseReferencePlantao()
                    .child(getIntent().getStringExtra("id"))
                    .child("funcionarios")
                    .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid())
                    .setValue(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName());
        }
    }

    /**
     * Its message depends on the button label: only creation gets the creation message, while
     * editing, deleting and applying share the generic one. Pressing OK runs goBack.
     */
    private void createAlertAndGoBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataPlantao.this);

        if (btnSubmit.getText().equals("CRIAR PLANTÃO")) {
            builder.setMessage("Plantão criado com sucesso!");
        } else {
            builder.setMessage("Ação executada com sucesso!");
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                goBack();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Requires a signed-in user, otherwise nothing is saved. For "create", push() makes a new node
     * with a generated key. For "ver", the fields of the node named by the "id" extra are written
     * one by one, so its candidates ("funcionarios") and "atribuido" stay as stored.
     */
    private void sendAllInfoToDB() {
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {
            // Stays null when "from" is neither "create" nor "ver"; the callers reach this method
            // only from the creation button or the Editar option, which exist only in those two
            // modes.
            DatabaseReference databaseReference = null;

            if (getIntent().getStringExtra("from").equals("create")) {
                //CRIA UM NOVO NÓ DE PLANTÃO NO BANCO DE DADOS
                databaseReference = ConfiguracaoFirebase.getFirebaseReferencePlantao().push();
            } else if (getIntent().getStringExtra("from").equals("ver")) {
                String key = getIntent().getStringExtra("id");
                databaseReference = ConfiguracaoFirebase.getFirebaseReferencePlantao().child(key);
            }

            Plantao plantao = new Plantao();
            plantao.setDia(edtDia.getText().toString());
            plantao.setMes(edtMes.getText().toString());
            plantao.setAno(edtAno.getText().toString());
            plantao.setHoraInicio(edtHoraInicio.getText().toString());
            plantao.setHoraFim(edtHoraFim.getText().toString());
            plantao.setMinutoInicio(edtMinutoInicio.getText().toString());
            plantao.setMinutoFim(edtMinutoFim.getText().toString());
            plantao.setLocal(edtLocal.getText().toString());
            plantao.setTipoUsuario(spinnerTipoUsuarioSelected);
            // A new shift is stored with atribuido false.
            plantao.setAtribuido(false);

            //ADICIONA NO BANCO DE DADOS
            if (getIntent().getStringExtra("from").equals("create")) {
                // For a new node the whole Plantao object is written, including the atribuido flag
                // set above. The edit branch below never writes atribuido.
                databaseReference.setValue(plantao);
            } else {
                databaseReference.child("dia").setValue(plantao.getDia());
                databaseReference.child("mes").setValue(plantao.getMes());
                databaseReference.child("ano").setValue(plantao.getAno());
                databaseReference.child("horaInicio").setValue(plantao.getHoraInicio());
                databaseReference.child("horaFim").setValue(plantao.getHoraFim());
                databaseReference.child("minutoInicio").setValue(plantao.getMinutoInicio());
                databaseReference.child("minutoFim").setValue(plantao.getMinutoFim());
                databaseReference.child("local").setValue(plantao.getLocal());
                databaseReference.child("tipoUsuario").setValue(plantao.getTipoUsuario());
            }
        }
    }

    /**
     * Returns true, after showing an error dialog, when any field is empty or out of range. The
     * conditions are joined with ||, so evaluation stops at the first true one. Each emptiness
     * check sits before the parseInt calls on that field, so parseInt never sees an empty string.
     * Hours must lie in 0..24 and minutes in 0..60, both inclusive, with one or two characters.
     * For example, "007" parses to 7 but fails on its length of 3. The day must be at most 31, the
     * month at most 12, and the year exactly four characters within 1900..2100.
     */
    private boolean checkIfThereAreFieldErrors() {
        // The final test passes "SELECIONE..." to String.matches as a regular expression. Each dot
        // there matches any single character, so the test is true for the placeholder entry and
        // for no other spinner entry.
        if ( //VERIFICA SE EXISTEM ERROS
            edtLocal.getText().toString().matches("") ||
            edtHoraInicio.getText().toString().matches("") ||
            Integer.parseInt(edtHoraInicio.getText().toString()) < 0 ||
            Integer.parseInt(edtHoraInicio.getText().toString()) > 24 ||
            edtMinutoInicio.getText().toString().matches("") ||
            Integer.parseInt(edtMinutoInicio.getText().toString()) < 0 ||
            Integer.parseInt(edtMinutoInicio.getText().toString()) > 60 ||
            edtHoraFim.getText().toString().matches("") ||
            Integer.parseInt(edtHoraFim.getText().toString()) < 0 ||
            Integer.parseInt(edtHoraFim.getText().toString()) > 24 ||
            edtMinutoFim.getText().toString().matches("") ||
            Integer.parseInt(edtMinutoFim.getText().toString()) < 0 ||
            Integer.parseInt(edtMinutoFim.getText().toString()) > 60 ||
            edtHoraInicio.getText().toString().length() < 1 ||
            edtMinutoInicio.getText().toString().length() < 1 ||
            edtHoraFim.getText().toString().length() < 1 ||
            edtMinutoFim.getText().toString().length() < 1 ||
            edtHoraInicio.getText().toString().length() > 2 ||
            edtMinutoInicio.getText().toString().length() > 2 ||
            edtHoraFim.getText().toString().length() > 2 ||
            edtMinutoFim.getText().toString().length() > 2 ||
            edtHoraFim.getText().toString().matches("") ||
            edtDia.getText().toString().matches("") ||
            Integer.parseInt(edtDia.getText().toString()) > 31 ||
            edtMes.getText().toString().matches("") ||
            Integer.parseInt(edtMes.getText().toString()) > 12 ||
            edtAno.getText().toString().matches("") ||
            Integer.parseInt(edtAno.getText().toString()) > 2100 ||
            Integer.parseInt(edtAno.getText().toString()) < 1900 ||
            edtDia.getText().toString().length() < 1 ||
            edtMes.getText().toString().length() < 1 ||
            edtAno.getText().toString().length() < 4 ||
            edtDia.getText().toString().length() > 2 ||
            edtMes.getText().toString().length() > 2 ||
            edtAno.getText().toString().length() > 4 ||
            spinnerTipoUsuarioSelected.matches("SELECIONE...")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(CompleteDataPlantao.this);
            builder.setMessage("EXISTEM CAMPOS NÃO PREENCHIDOS OU ERRADOS!\nA DATA DEVE SER NO FORMATO DD/MM/AAAA\n\nPREENCHA E CORRIJA TODOS OS CAMPOS PARA CONTINUAR.");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            // The field now points at the error dialog, which its OK button closes without leaving
            // the screen.
            alertDialog = builder.create();
            alertDialog.show();

            return true;
        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //CRIA O MENU
        getMenuInflater().inflate(R.menu.menuback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //INSTANCIA UM NOVO INTENT DE ACORDO COM OS ITENS DO MENU
        if (item.getItemId() == R.id.menuback) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Checks the parent's id so that only the type spinner updates spinnerTipoUsuarioSelected.
        // The value is copied from the array at the reported position, so it always equals one of
        // the three listed strings.
        if (parent.getId() == R.id.spnCompleteDataPlantaoActivityTipoUsuario) {
            spinnerTipoUsuarioSelected = spinnerTipoUsuarios[position].toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The system back key takes the same route as the menu item: it reopens the list explicitly
     * instead of just returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // "create" and "ver" both return to the list in "ver" mode, and "verFuncionario" returns
        // in its own mode. The open dialog is dismissed and this activity finished so it does not
        // stay on the back stack. Any other "from" value does nothing.
        if (getIntent().getStringExtra("from").equals("ver") || getIntent().getStringExtra("from").equals("create")) {
            Intent intent = new Intent(CompleteDataPlantao.this, ListaPlantao.class);
            intent.putExtra("from", "ver");
            alertDialog.dismiss();

            startActivity(intent);
            finish();
        } else if (getIntent().getStringExtra("from").equals("verFuncionario")) {
            Intent intent = new Intent(CompleteDataPlantao.this, ListaPlantao.class);
            intent.putExtra("from", "verFuncionario");
            alertDialog.dismiss();

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
