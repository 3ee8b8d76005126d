/*
 * Home screen for an employee account. onCreate binds six buttons; five open another screen with a
 * "from" extra and close this one, and the expense button opens a choice dialog first. onCreate
 * then starts several one-shot Firebase reads that can send the user elsewhere (a changed user
 * type, or the app "mode" set to "stop"), cache the profile, and highlight the notice and shift
 * buttons. It also drains two local upload queues held in the "MyPreferences" preferences:
 * check-in/check-out records stored as JSON under "checkin"+n and counted by "checkinID", and
 * expense items under "gasto"+n counted by "gastoID". The alertDialog field doubles as a "still on
 * this screen" flag, which startNewActivity clears.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Aviso.CompleteDataAviso;
import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Checkin.CheckinFazer;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Plantao.ListaPlantao;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.ControleGastos;
import com.zensarix.hospitalar.Model.SavedItems;
import com.zensarix.hospitalar.Model.Usuario;
import com.zensarix.hospitalar.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Every navigation out of this screen goes through startNewActivity, so asynchronous callbacks
 * that arrive later can tell the screen has been left.
 */
public class UserFuncionarioActivity extends AppCompatActivity {

    private Button btnFazerCheckin, btnVerCheckin, btnVerPlantao, btnAviso,
            btnGasto, btnCalendario;
    /**
     * Set to true by checkIfTemAviso when it finds an unread employee notice; that method never
     * sets it back to false.
     */
    private Boolean temAviso = false;
    private LinearLayout.LayoutParams avisoLayout;
    /**
     * The unread notice found by checkIfTemAviso, or null when every employee notice seen so far
     * has been read; it is handed to createAlertLerAviso.
     */
    DataSnapshot aviso = null;
    /**
     * Non-null from onCreate until startNewActivity sets it to null. checkIfUserTypeHadChanged and
     * createAlertLerAviso test it so that late callbacks neither redirect nor show a dialog after
     * navigation. Each dialog method also stores its own dialog here.
     */
    AlertDialog alertDialog;
    /**
     * Null until onCreateOptionsMenu runs, so code that hides menu items must check it first.
     */
    Menu menuGlobal;

    /**
     * The order of these calls matters. recoverItems must run first because setupListeners,
     * doAnimationOnButtons and the button updates inside callbacks all use the button fields it
     * fills. alertDialog is created before any Firebase read, so the null checks in those
     * callbacks see a live screen until a navigation happens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_funcionario);

        alertDialog = new AlertDialog.Builder(this).create();
        recoverItems();
        setupListeners();
        setWelcomeTitle();
        getCurrentTipoUsuario();
        checkIfTemAviso();
        setSavedItems();
        checkCheckinButton();
        // Both checks are asynchronous and either may leave the screen. If the "stop" check
        // navigates first, alertDialog is already null by the time the user-type callback runs, so
        // that callback does nothing.
        checkIfShouldStopUsingTheApp();
        checkIfUserTypeHadChanged();
        setItemsToBeSynced();
        doAnimationOnButtons();
        // The two queue drains advance only when a Firebase write reports success. Without a
        // connection the counts stay as they are, and the next onCreate retries from the same
        // slot.
        checkIfThereAreCheckinsToSave();
        checkIfThereAreItemsToSendToDB();
    }

    /**
     * Slides the left column of buttons in from 500 px to the left and the right column in from
     * 500 px to the right, over one second.
     */
    private void doAnimationOnButtons() {
        //esquerda pra direita
        TranslateAnimation animate = new TranslateAnimation(-500,0,0,0);
        // One animation object is shared by three buttons, so they move in step. Fill-after keeps
        // them at the end offset, which is zero.
        animate.setDuration(1000);
        animate.setFillAfter(true);
        btnFazerCheckin.startAnimation(animate);
        btnGasto.startAnimation(animate);
        btnCalendario.startAnimation(animate);

        //direita pra esquerda
        TranslateAnimation animate2 = new TranslateAnimation(500,0,0,0);
        // Mirror of the first animation, starting at +500 px so these buttons enter from the
        // right.
        animate2.setDuration(1000);
        animate2.setFillAfter(true);
        btnVerCheckin.startAnimation(animate2);
        btnVerPlantao.startAnimation(animate2);
        btnAviso.startAnimation(animate2);
    }

    /**
     * Keeps this user's basic-data node and the basic patient data synced in the local cache, so
     * later reads of them can be answered offline.
     */
    private void setItemsToBeSynced() {
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).keepSynced(true);
        ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().keepSynced(true);
    }

    /**
     * Reads the server's "user type" once and compares it with the type last saved locally as
     * "userTypeSaved". A difference sends the user to the screen for the server type. It also
     * keeps the "user type" node synced under both "usersBasicData" and "usuarios", but only the
     * first of these is read.
     */
    private void checkIfUserTypeHadChanged() {
        ConfiguracaoFirebase.getReferenciaFirebase().child("usersBasicData")
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").getRef().keepSynced(true);
        ConfiguracaoFirebase.getReferenciaFirebase().child("usuarios")
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").getRef().keepSynced(true);

        ConfiguracaoFirebase.getReferenciaFirebase().child("usersBasicData")
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // alertDialog is null once the "stop" check has already left this screen.
                if (snapshot.exists() && alertDialog != null){
                    Intent intent = null;
                    // Worked example: saved "FUNCIONARIO" and server "ADMINISTRATIVO" leads to
                    // UserAdminActivity and saves "ADMINISTRATIVO". With saved "stop" and server
                    // "FUNCIONARIO", this same screen is started again with the type saved. A type
                    // that matches no branch leaves intent null, and nothing happens.
                    String userType = snapshot.getValue().toString();
                    if (userType.equals("ADMINISTRATIVO")){
                        if (!getSharedPreferences("MyPreferences", MODE_PRIVATE)
                                .getString("userTypeSaved", "").equals(userType)){
                            intent = new Intent(UserFuncionarioActivity.this, UserAdminActivity.class);
                        }
                    }else if (userType.equals("FUNCIONARIO")){
                        if (!getSharedPreferences("MyPreferences", MODE_PRIVATE)
                                .getString("userTypeSaved", "").equals(userType)){
                            intent = new Intent(UserFuncionarioActivity.this, UserFuncionarioActivity.class);
                        }
                    }else if (userType.equals("AUTONOMO")){
                        if (!getSharedPreferences("MyPreferences", MODE_PRIVATE)
                                .getString("userTypeSaved", "").equals(userType)){
                            intent = new Intent(UserFuncionarioActivity.this, UserAutonomoActivity.class);
                        }
                    }else if (userType.equals("RECUSADO")){
                        if (!getSharedPreferences("MyPreferences", MODE_PRIVATE)
                                .getString("userTypeSaved", "").equals(userType)) {
                            intent = new Intent(UserFuncionarioActivity.this, RefusedAuthorization.class);
                        }
                    }else if (userType.equals("AGUARDANDO")){
                        if (!getSharedPreferences("MyPreferences", MODE_PRIVATE)
                                .getString("userTypeSaved", "").equals(userType)){
                            intent = new Intent(UserFuncionarioActivity.this, WaitingAuthorization.class);
                        }
                    }else if (userType.equals("COMPLETAR DADOS")){
                        if (!getSharedPreferences("MyPreferences", MODE_PRIVATE)
                                .getString("userTypeSaved", "").equals(userType)){
                            intent = new Intent(UserFuncionarioActivity.this, CompleteDataUser.class);
                            intent.putExtra("from", "main");
                        }
                    }

                    if(intent != null){
                        // The new type is committed synchronously before navigation, so the next
                        // launch compares against it and does not redirect again.
                        SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                        prefs.putString("userTypeSaved", userType);
                        prefs.commit();
                        startNewActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * When the global "mode" node holds "stop", saves "stop" as the user type and sends the user
     * to WaitingAuthorization. Because "stop" never equals a real type, the first user-type check
     * after the mode changes back redirects to the screen for the stored type.
     */
    private void checkIfShouldStopUsingTheApp() {
        ConfiguracaoFirebase.getReferenciaFirebase().child("usersBasicData")
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").getRef().keepSynced(true);
        ConfiguracaoFirebase.getReferenciaFirebase().child("mode").getRef().keepSynced(true);
        ConfiguracaoFirebase.getReferenciaFirebase().child("mode")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Written as "stop".equals(...) so that a missing "mode" node, whose value is
                // null, simply means "don't stop".
                if("stop".equals(snapshot.getValue())){
                    SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                    prefs.putString("userTypeSaved", "stop");
                    prefs.commit();
                    Intent intent = new Intent(UserFuncionarioActivity.this, WaitingAuthorization.class);
                    startNewActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Reads this user's basic-data node once and copies it into SavedItems. The profile fields sit
     * under the "usuario" child, and "user type" sits at the top level beside it.
     */
    private void setSavedItems() {
        Usuario usuario = new Usuario();
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid().toString())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            // Each field is copied only if its child exists, so a missing child
                            // leaves the matching Usuario field unset instead of throwing on
                            // getValue().
                            DataSnapshot dataSnapshot = snapshot.child("usuario");
                            if (dataSnapshot.child("nome").exists()){
                                usuario.setNome(dataSnapshot.child("nome").getValue().toString());
                            }
                            if (dataSnapshot.child("datanascimento").exists()){
                                usuario.setDatanascimento(dataSnapshot.child("datanascimento").getValue().toString());
                            }
                            if (dataSnapshot.child("funcao").exists()){
                                usuario.setFuncao(dataSnapshot.child("funcao").getValue().toString());
                            }
                            if (dataSnapshot.child("nroconselho").exists()){
                                usuario.setNroconselho(dataSnapshot.child("nroconselho").getValue().toString());
                            }
                            if (dataSnapshot.child("telefone").exists()){
                                usuario.setTelefone(dataSnapshot.child("telefone").getValue().toString());
                            }
                            // Read from the top-level "user type", not from anything under
                            // "usuario".
                            if (snapshot.child("user type").exists()){
                                usuario.setTipousuario(snapshot.child("user type").getValue().toString());
                            }
                            usuario.setId(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid().toString());

                            // Caching happens only when all six children under "usuario" exist,
                            // including "tipousuario" there. If any one is absent, nothing is
                            // written to SavedItems and the title keeps the previously cached
                            // name.
                            if (dataSnapshot.child("nome").exists() &&
                                    dataSnapshot.child("datanascimento").exists() &&
                                    dataSnapshot.child("funcao").exists() &&
                                    dataSnapshot.child("nroconselho").exists() &&
                                    dataSnapshot.child("telefone").exists() &&
                                    dataSnapshot.child("tipousuario").exists()){

                                setSavedItems2(usuario);
                            }

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
    }
    /**
     * Writes every profile field through SavedItems with this activity as context, then sets the
     * title by reading the name back from SavedItems. The title therefore shows what was stored,
     * not the in-memory object.
     */
    private void setSavedItems2(Usuario usuario) {

        SavedItems.setNome(usuario.getNome(), UserFuncionarioActivity.this);
        SavedItems.setDatanascimento(usuario.getDatanascimento(), UserFuncionarioActivity.this);
        SavedItems.setNroconselho(usuario.getNroconselho(), UserFuncionarioActivity.this);
        SavedItems.setTelefone(usuario.getTelefone(), UserFuncionarioActivity.this);
        SavedItems.setTipousuario(usuario.getTipousuario(), UserFuncionarioActivity.this);
        SavedItems.setId(usuario.getId(), UserFuncionarioActivity.this);
        SavedItems.setFuncao(usuario.getFuncao(), UserFuncionarioActivity.this);
        setTitle(SavedItems.getNome(UserFuncionarioActivity.this));
    }

    /**
     * Walks four levels below the notices list looking for a notice aimed at employees that this
     * user's uid has not yet marked in "lidos". The first unread one ends the whole walk, so a
     * read notice visited later cannot set aviso back to null.
     */
    private void checkIfTemAviso() {
        // The notice list is kept synced, so this check can run from the local cache when offline.
        ConfiguracaoFirebase.getFirebaseReferenceListaAvisos().keepSynced(true);
        ConfiguracaoFirebase.getFirebaseReferenceListaAvisos()
            .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()){
                    // The notices are nested by year, month and day, with one node per notice at
                    // the fourth level. The label lets the break below leave all four loops at
                    // once.
                    avisos:
                    for (DataSnapshot ano : snapshot.getChildren()){
                        for (DataSnapshot mes : ano.getChildren()){
                            for (DataSnapshot dia : mes.getChildren()) {
                                for (DataSnapshot avisoDia : dia.getChildren()) {
                                    // The cast needs "funcionario" to be stored as a boolean.
                                    // Notices where it is false or absent are skipped without
                                    // touching the button or aviso.
                                    if (avisoDia.child("funcionario").exists() && (Boolean) avisoDia.child("funcionario").getValue() == true){
                                        if(!avisoDia.child("lidos")
                                                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).exists()){
                                            // Both fields are set before the break, so after the
                                            // loop aviso holds the first unread employee notice in
                                            // key order.
                                            temAviso = true;
                                            aviso = avisoDia;

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    btnAviso.setBackgroundResource(R.mipmap.imgbuttonavisoschecked);
                                                }
                                            });

                                            // Stops the whole walk, so at most one unread notice
                                            // is ever shown.
                                            break avisos;

                                        }else{
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    btnAviso.setBackgroundResource(R.mipmap.imgbuttonavisos);
                                                }
                                            });
                                            // A notice that has been read resets the button image.
                                            // If every employee notice has been read, aviso ends
                                            // null, the button shows the plain image, and no
                                            // dialog appears.
                                            aviso = null;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Null also covers the case where no notice targets employees at all.
                    if (aviso != null) {
                        createAlertLerAviso(aviso);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Shows a non-cancelable prompt whose only button opens that notice in CompleteDataAviso and
     * leaves this screen.
     */
    private void createAlertLerAviso(DataSnapshot aviso) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Existe um novo aviso que não foi lido");
        builder.setCancelable(false);
        // The single action sits in the negative-button slot. With setCancelable(false), tapping
        // it is the only way to close the dialog.
        builder.setNegativeButton("VER AVISO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(UserFuncionarioActivity.this, CompleteDataAviso.class);
                intent.putExtra("from", "funcionarioDiretoVer");
                // Each extra is read with getValue().toString() or a Boolean cast. The notice must
                // therefore carry "ano", "mes", "dia", "textoAviso", "foto", "funcionario" and
                // "autonomo", and the key becomes the "id" extra.
                intent.putExtra("ano", aviso.child("ano").getValue().toString());
                intent.putExtra("mes", aviso.child("mes").getValue().toString());
                intent.putExtra("dia", aviso.child("dia").getValue().toString());
                intent.putExtra("textoAviso", aviso.child("textoAviso").getValue().toString());
                intent.putExtra("funcionario", ((Boolean)aviso.child("funcionario").getValue()).booleanValue());
                intent.putExtra("autonomo", ((Boolean)aviso.child("autonomo").getValue()).booleanValue());
                intent.putExtra("foto", aviso.child("foto").getValue().toString());
                intent.putExtra("id", aviso.getKey().toString());
                startNewActivity(intent);
                finish();
            }
        });
        // Shown only while the screen has not been left; the field is then replaced by this
        // dialog. Any exception from show() is swallowed so the screen keeps running.
        if(alertDialog != null){
            alertDialog = builder.create();
            try {
                alertDialog.show();
            }catch (Exception e){

            }
        }
    }

    /**
     * Reads "funcao" from this user's "usuario" node and passes it on, where it is compared with
     * each shift's "tipoUsuario".
     */
    private void getCurrentTipoUsuario() {
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
            .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("usuario")
            .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()){
                        // A "usuario" node without "funcao" would throw here; the only check made
                        // is that the node itself exists.
                        checkIfTemPlantaoDisponivel(snapshot.child("funcao").getValue().toString());
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
    }

    /**
     * Uses the name cached by an earlier setSavedItems2 run, so it can show before the network
     * answers. setSavedItems may later replace it with fresh data.
     */
    private void setWelcomeTitle() {
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
            setTitle(SavedItems.getNome(UserFuncionarioActivity.this));
        }else{
            setTitle("ERRO! COMUNICAR SUPORTE");
        }
    }

    private void recoverItems() {

        // Locks the screen to portrait before the views are looked up.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btnFazerCheckin = findViewById(R.id.btnUserFuncionarioActivityFazerCheckin);
        btnVerCheckin = findViewById(R.id.btnUserFuncionarioActivityVerCheckin);
        btnVerPlantao = findViewById(R.id.btnUserFuncionarioActivityVerPlantao);
        btnAviso = findViewById(R.id.btnUserFuncionarioActivityAviso);
        btnGasto = findViewById(R.id.btnUserFuncionarioActivityGastos);
        btnCalendario = findViewById(R.id.btnUserFuncionarioActivityCalendarioPaciente);

        // Called before every keepSynced call that onCreate makes later, so those calls take
        // effect after it.
        ConfiguracaoFirebase.removeSyncFromAll();
    }

    private void setupListeners() {


        // Opens the expense dialog rather than navigating directly.
        btnGasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAlertGastos();
            }
        });

        btnFazerCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Patient data is kept synced before opening the patient list for check-in.
                ConfiguracaoFirebase.getFirebaseReferencePacientes().keepSynced(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the pressed image at once. The screen then finishes, or shows a
                        // non-cancelable dialog whose only button also leaves.
                        btnFazerCheckin.setBackgroundResource(R.mipmap.imgbuttonfolhadepontofazerdisabled);
                    }
                });
                // A stored "statuscheckin" of 1 means a check-in is still open, so a new one is
                // blocked and the open one is offered instead. A value of 0 or a missing value
                // goes to the patient list.
                if (getSharedPreferences("MyPreferences", MODE_PRIVATE).
                        getInt("statuscheckin", 0) == 1){
                    createAlertAtendimentoEmAndamento();
                }else{
                    // Passes the patient name saved for the check-in, or "" when none is stored.
                    Intent intent = new Intent(UserFuncionarioActivity.this, ListaPacientes.class);
                    intent.putExtra("from", "fazerCheckinFuncionario");
                    intent.putExtra("nome", getSharedPreferences("MyPreferences", MODE_PRIVATE).
                            getString("nomePacienteCheckin", ""));
                    startNewActivity(intent);
                    finish();
                }
            }
        });
        btnVerCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Patient data and this user's "usuarios" node are both synced before the check-in
                // history is shown.
                ConfiguracaoFirebase.getFirebaseReferencePacientes().keepSynced(true);
                ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                        .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).keepSynced(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnVerCheckin.setBackgroundResource(R.mipmap.imgbuttonfolhadepontoverdisabled);
                    }
                });
                verCheckin();
            }
        });
        // Each remaining button shows its pressed image, then opens its list with a distinct
        // "from" value that the target screen uses to choose its mode.
        btnVerPlantao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnVerPlantao.setBackgroundResource(R.mipmap.imgbuttonplantaodisabled);
                    }
                });
                Intent intent = new Intent(UserFuncionarioActivity.this, ListaPlantao.class);
                intent.putExtra("from", "verFuncionario");
                startNewActivity(intent);
                finish();
            }
        });
        btnAviso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnAviso.setBackgroundResource(R.mipmap.imgbuttonavisosdisabled);
                    }
                });
                Intent intent = new Intent(UserFuncionarioActivity.this, ListaAvisos.class);
                intent.putExtra("from", "funcionariover");
                startNewActivity(intent);
                finish();
            }
        });
        btnCalendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnCalendario.setBackgroundResource(R.mipmap.imgcalendariodopacientepressed);
                    }
                });
                Intent intent = new Intent(UserFuncionarioActivity.this, ListaPacientes.class);
                intent.putExtra("from", "funcionarioCalendario");
                startNewActivity(intent);
                finish();
            }
        });
    }

    /**
     * Clearing alertDialog first marks this screen as left for any Firebase callback still
     * pending. It also calls finish() itself, so the finish() calls made by its callers come after
     * the screen is already finishing.
     */
    private void startNewActivity(Intent intent) {
        alertDialog = null;
        startActivity(intent);
        finish();
    }

    /**
     * Non-cancelable message with one OK button whose handler resets the shift button's image.
     */
    private void createAlertAviso() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserFuncionarioActivity.this);
        builder.setCancelable(false);
        builder.setMessage("Não existe nenhum aviso no momento.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnVerPlantao.setBackgroundResource(R.mipmap.imgbuttonplantao);
                    }
                });
            }
        });
        alertDialog = builder.create();
        try {
            alertDialog.show();
        }catch (Exception e){

        }
    }

    /**
     * Opens the patient list in check-in viewing mode and passes the user id cached in SavedItems
     * as "databaseid".
     */
    private void verCheckin() {
        Intent intent = new Intent(this, ListaPacientes.class);
        intent.putExtra("from", "verCheckinFuncionario");
        intent.putExtra("databaseid", SavedItems.getId(this));
        startNewActivity(intent);
        finish();
    }

    /**
     * Builds a dialog from a three-button layout. Two buttons open the patient list in different
     * expense modes, and the third cancels.
     */
    private void createAlertGastos() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alertdialog3button, null);
        builder.setView(view);
        Button btnListarGastos = view.findViewById(R.id.btnAlertDialog3Btn1);
        btnListarGastos.setText("LISTAR GASTOS");
        Button btnVerListaGastos = view.findViewById(R.id.btnAlertDialog3Btn2);
        btnVerListaGastos.setText("VER LISTA DE GASTOS");
        Button btnCancelar = view.findViewById(R.id.btnAlertDialog3Btn3);
        btnCancelar.setText("CANCELAR");
        // The shared button effect from Constant is applied to all three buttons.
        Constant.buttonEffect(btnListarGastos);
        Constant.buttonEffect(btnVerListaGastos);
        Constant.buttonEffect(btnCancelar);
        builder.setMessage("ESCOLHA UMA OPÇÃO");
        // The dialog is stored before the listeners are attached, because the cancel handlers
        // below call alertDialog directly.
        alertDialog = builder.create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnGasto.setBackgroundResource(R.mipmap.imgbtnlistadegastostapped);
            }
        });
        // Both list options go through startNewActivity, which also clears alertDialog.
        btnListarGastos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserFuncionarioActivity.this, ListaPacientes.class);
                intent.putExtra("from", "funcionarioListarGastos");
                startNewActivity(intent);
                finish();
            }
        });
        btnVerListaGastos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserFuncionarioActivity.this, ListaPacientes.class);
                intent.putExtra("from", "funcionarioVerListaGastos");
                startNewActivity(intent);
                finish();
            }
        });
        // Cancel hides the dialog instead of dismissing it, and restores the normal button image.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnGasto.setBackgroundResource(R.mipmap.imgbtnlistadegastos);
                    }
                });
                alertDialog.hide();
            }
        });
        // Covers the back button and touches outside the dialog; the builder leaves the dialog
        // cancelable by default. The image is restored here too, and the dialog is dismissed.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnGasto.setBackgroundResource(R.mipmap.imgbtnlistadegastos);
                    }
                });
                alertDialog.dismiss();
            }
        });
        try {
            alertDialog.show();
        }catch (Exception e) {

        }
    }

    /**
     * Non-cancelable. Its only button, ENTENDI, opens CheckinFazer for the patient saved for the
     * open check-in, so the user can check out.
     */
    private void createAlertAtendimentoEmAndamento() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Você tem um atendimento em andamento!\n" +
                "É necessário finalizar (fazer checkout) para iniciar outro atendimento.");
        builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(UserFuncionarioActivity.this, CheckinFazer.class);
                intent.putExtra("from", "fazerCheckinFuncionario");
                intent.putExtra("nome", getSharedPreferences("MyPreferences", MODE_PRIVATE).
                        getString("nomePacienteCheckin", ""));
                startNewActivity(intent);
                finish();
            }
        });
        alertDialog = builder.create();
        try {
            alertDialog.show();
        }catch (Exception e){

        }
    }

    /**
     * With an open check-in ("statuscheckin" == 1), switches the check-in button to its attention
     * image. Any other value leaves the image from the layout.
     */
    private void checkCheckinButton() {
        if (getSharedPreferences("MyPreferences", MODE_PRIVATE).
                getInt("statuscheckin", 0) == 1){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnFazerCheckin.setBackgroundResource(R.mipmap.imgbuttonfolhadepontofazercallattention);
                }
            });
        }
    }

    /**
     * Lights up the shift button when any shift dated strictly after today targets the same role
     * as this user. Nothing here resets the image.
     */
    private void checkIfTemPlantaoDisponivel(String currentTipoUser) {
        // Today's day, month and year are formatted and parsed separately; for example "07"
        // becomes 7.
        String strDia = new SimpleDateFormat("dd").format(Calendar.getInstance().getTime());
        int dia = new Integer(strDia);
        String strMes = new SimpleDateFormat("MM").format(Calendar.getInstance().getTime());
        int mes = new Integer(strMes);
        String strAno = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
        int ano = new Integer(strAno);

        ConfiguracaoFirebase.getFirebaseReferencePlantao().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()){
                    // Every shift node must have "dia", "mes", "ano" and "tipoUsuario", since each
                    // is read with getValue() and parsed without a check.
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()){
                        if (snapshot.exists()){
                            int d = Integer.parseInt(dataSnapshot.child("dia").getValue().toString());
                            int m = Integer.parseInt(dataSnapshot.child("mes").getValue().toString());
                            int a = Integer.parseInt(dataSnapshot.child("ano").getValue().toString());
                            String currentPlantaoTipoUser = dataSnapshot.child("tipoUsuario").getValue().toString();

                            // Only a result of 1, a shift date after today, counts. A shift dated
                            // today returns 0 and one in the past returns 2, so neither lights the
                            // button.
                            if(dataIsMaior(d, m, a, dia, mes, ano) == 1
                                    && currentPlantaoTipoUser.equals(currentTipoUser)){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnVerPlantao.setBackgroundResource(R.mipmap.imgplantaochecked);
                                    }
                                });
                            }
                        }
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuloggedin, menu);
        // Stored so that subOneToCheckinIDCountAndCheckIfThereIsNext can hide the upload item
        // later.
        menuGlobal = menu;
        // The pending-upload item is visible when either queue is non-empty, judged by the two
        // counts in preferences.
        if(getCheckinIDCount() > 0 || getGastoIDCount() > 0){
            menuGlobal.findItem(R.id.menuCheckinToUpload).setVisible(true);
        }else{
            menuGlobal.findItem(R.id.menuCheckinToUpload).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The message lists only the non-zero queues. For example, checkinID 2 and gastoID 0 gives
        // a single line, "Folha de ponto: 2".
        if(id == R.id.menuCheckinToUpload){
            AlertDialog.Builder builder = new AlertDialog.Builder(UserFuncionarioActivity.this);
            if(getCheckinIDCount() > 0 || getGastoIDCount() > 0){
                String mensagem = "";
                if (getCheckinIDCount() > 0){
                    mensagem += "Folha de ponto: " + getCheckinIDCount() + "\n";
                }
                if (getGastoIDCount() > 0){
                    mensagem += "Item de gasto: " + getGastoIDCount() + "\n";
                }
                builder.setMessage("Existem itens que ainda não foram salvos no banco de dados. " +
                        "Os itens são: \n" + mensagem + "\n" +
                        "É necessário ter conexão com a Internet para enviá-los ao banco de dados. " +
                        "Uma vez que este celular possuir Internet, basta abrir o aplicativo que os dados " +
                        "serão salvos.");
            }else{
                builder.setMessage("Todos os itens já foram salvos no banco de dados!");
            }
            builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            alertDialog = builder.create();
            try {
                alertDialog.show();
            }catch (Exception e){

            }

        }

        // Logout asks for confirmation first. Only "Sim, deslogar." signs out and returns to
        // MainActivity, while "Cancelar" just closes the dialog.
        if (id == R.id.menuLoggedInLogout){
            AlertDialog.Builder builder = new AlertDialog.Builder(UserFuncionarioActivity.this);
            builder.setMessage("CONFIRMA?!\n\n Tem certeza que deseja DESLOGAR de sua conta atual?");
            builder.setPositiveButton("Sim, deslogar.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ConfiguracaoFirebase.getFirebaseAutenticacao().signOut();
                    Intent intent = new Intent(UserFuncionarioActivity.this, MainActivity.class);
                    startNewActivity(intent);
                    finish();
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            alertDialog = builder.create();
            try {
                alertDialog.show();
            }catch (Exception e){

            }
        }
        // Both branches fall through to the superclass, so other items keep their default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /*LE O CHECKIN SALVO LOCALMENTE (JSON NAS PREFERENCIAS)*/
    private Checkin getCheckin(int value) {
        // A missing slot gives the default "", which Gson turns into null. The caller treats that
        // null as an unreadable queue.
        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        String json = prefs.getString("checkin" + value, "");
        return new Gson().fromJson(json, Checkin.class);

    }
    /**
     * Decrements "checkinID" when it is positive and returns true while items remain. When the
     * count reaches zero, it hides the pending-upload menu item; before onCreateOptionsMenu has
     * set menuGlobal there is nothing to hide, and that method sets the item from the counts.
     */
    private boolean subOneToCheckinIDCountAndCheckIfThereIsNext() {
        Boolean itsOk = false;
        if (getSharedPreferences("MyPreferences", MODE_PRIVATE)
                .getInt("checkinID", 0) > 0){
            SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
            // The decrement reads the count again through getCheckinIDCount instead of reusing the
            // value just checked.
            prefs.putInt("checkinID", getCheckinIDCount() - 1);
            prefs.commit();
            if (getCheckinIDCount() > 0){
                itsOk =  true;
            }
        }
        if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("checkinID", 0) == 0){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (menuGlobal != null) menuGlobal.findItem(R.id.menuCheckinToUpload).setVisible(false);
                }
            });
        }
        // False means the queue is now empty or was already empty, and the caller stops its
        // recursion.
        return itsOk;
    }
    /**
     * Returns 0 when "checkinID" has never been written.
     */
    private int getCheckinIDCount(){
        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        return prefs.getInt("checkinID", 0);
    }
    /**
     * Sends the check-in queue one slot at a time, starting from the slot numbered by the current
     * count, so the newest entry goes first. Each successful write lowers the count and calls this
     * method again. Example: a count of 3 sends "checkin3", then "checkin2", then "checkin1", then
     * stops at 0. Slots are never deleted; only the count goes down.
     */
    private void checkIfThereAreCheckinsToSave() {
        if (getCheckinIDCount() > 0){
            Checkin checkin = getCheckin(getCheckinIDCount());
            // Debug trace through Constant.print, showing the current count and the record.
            Constant.print("MAIN COM O VALOR DE: " + getCheckinIDCount() + " " + checkin);
            // Reaching the empty branch needs a non-null getId(), because equals is called on it.
            if (checkin != null) {
                // A queued entry with an empty id cannot be placed under its record path, so it is
                // pushed to the "AAA-ERROS" node instead. Once written there it is counted as sent,
                // and the next slot is sent as after any other write.
                if(checkin.getId().equals("")){
                    // The same success callback serves the check-in and check-out error paths.
                    OnSuccessListener<Void> next = new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (subOneToCheckinIDCountAndCheckIfThereIsNext()){
                                checkIfThereAreCheckinsToSave();
                            }
                        }
                    };
                    if (checkin.isCheckIn()){
                        ConfiguracaoFirebase.getReferenciaFirebase().child("AAA-ERROS").child("checkin").push().setValue(checkin).addOnSuccessListener(next);
                    }else{
                        ConfiguracaoFirebase.getReferenciaFirebase().child("AAA-ERROS").child("checkout").push().setValue(checkin).addOnSuccessListener(next);
                    }
                }else {
                    // Check-in records are filed under the date stored in the record, so one queued
                    // on one day and uploaded on a later day keeps its own date. Check-outs further
                    // down are filed under the date of their check-in.
                    if(checkin.isCheckIn()){
                        // Written to folhaDePonto/year/month/day/uid/id/"checkin" and also to
                        // usuarios/uid/"checkin"/id. Only the second write's success advances the
                        // queue, and the first write is not waited on.
                        ConfiguracaoFirebase.getFirebaseReferenceFolhaDePonto().child(checkin.getAno())
                                .child(checkin.getMes()).child(checkin.getDia())
                                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid())
                                .child(checkin.getId()).child("checkin").setValue(checkin);
                        Constant.print("SALVOU CHECKIN PELA MAINACTIVITY");
                        ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid())
                                .child("checkin").child(checkin.getId())
                                .setValue(checkin).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                if (subOneToCheckinIDCountAndCheckIfThereIsNext()){
                                    checkIfThereAreCheckinsToSave();
                                }

                                Constant.print("SUCESSO! in pela Main");
                            }
                        });
                    }else{
                        // The id begins with the check-in's date ("Data: dd-MM-yyyy ..."), so a
                        // check-out made after midnight is filed on that day too; the record keeps
                        // its own date.
                        String[] data = checkin.getId().substring(6, 16).split("-");
                        // substring(6, 16) takes the ten characters after "Data: ". An id of
                        // "Data: dd-MM-yyyy ..." splits into ["dd","MM","yyyy"], so data[2] is the
                        // year and data[0] the day. The id must be at least 16 characters long.
                        ConfiguracaoFirebase.getFirebaseReferenceFolhaDePonto().child(data[2])
                                .child(data[1]).child(data[0])
                                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid())
                                .child(checkin.getId()).child("checkout").setValue(checkin);
                        Constant.print("SALVOU CHECKOUT PELA MAINACTIVITY");
                        // Set after the folhaDePonto write has been issued and before the
                        // "usuarios" write.
                        checkin.setCheckoutCorrect(true);
                        // As with check-ins, only the success of this "usuarios" write lowers the
                        // count and moves on to the next slot.
                        ConfiguracaoFirebase.getFirebaseReferenceUsuarios()
                                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid())
                                .child("checkout").child(checkin.getId())
                                .setValue(checkin).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                if (subOneToCheckinIDCountAndCheckIfThereIsNext()){
                                    checkIfThereAreCheckinsToSave();
                                }

                                Constant.print("SUCESSO! in pela Main");
                            }
                        });
                    }
                }
            } else {
                //CHECKIN SALVO NAO PODE SER LIDO: ZERA O CONTADOR
                SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                // Dropping the count to 0 abandons every slot below the unreadable one. The menu
                // item is set again from the counts the next time the menu is created.
                prefs.putInt("checkinID", 0);
                prefs.commit();
            }
        }
    }

    /**
     * Appends an expense to the local queue. The count is raised first, so the item goes into the
     * new top slot; for example, a count of 2 becomes 3 and the JSON is stored as "gasto3".
     */
    private void saveToCel(ControleGastos controleGastos) {
        SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();

        String json = new Gson().toJson(controleGastos);
        // addOneToGastoIDCount commits its own editor, so the count is already saved when this
        // editor commits the item.
        addOneToGastoIDCount();
        prefs.putString("gasto" + getGastoIDCount(), json);
        prefs.commit();
    }
    private ControleGastos getGasto(int value) {
        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // As with check-ins, a missing slot gives "", which Gson turns into null.
        String json = prefs.getString("gasto" + value, "");
        return new Gson().fromJson(json, ControleGastos.class);
    }
    /**
     * A missing count is taken as 0, so the first queued item lands in "gasto1".
     */
    private void addOneToGastoIDCount(){
        SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        prefs.putInt("gastoID", getSharedPreferences("MyPreferences", MODE_PRIVATE)
                .getInt("gastoID", 0) + 1);
        prefs.commit();
    }
    /**
     * Same decrement-and-report as the check-in version, but it never changes the menu.
     */
    private boolean subOneToGastoIDCountAndCheckIfThereIsNext() {
        Boolean itsOk = false;
        if (getSharedPreferences("MyPreferences", MODE_PRIVATE)
                .getInt("gastoID", 0) > 0){
            SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
            prefs.putInt("gastoID", getGastoIDCount() - 1);
            prefs.commit();
            if(getGastoIDCount() > 0){
                itsOk = true;
            }
        }
        return itsOk;
    }
    private int getGastoIDCount(){
        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        return prefs.getInt("gastoID", 0);
    }
    /**
     * Drains the expense queue newest first, the same way the check-in queue is drained. Only a
     * successful item write lowers "gastoID" and triggers the next item.
     */
    private void checkIfThereAreItemsToSendToDB() {
        if (getGastoIDCount() > 0){
            ControleGastos gastos = getGasto(getGastoIDCount());
            if(gastos != null){
                // Path: patients/patient
                // name/folhaDeGastos/folhaDeGastosLista/year/month/day/applier/item. A second item
                // with the same name, day and applier overwrites the first.
                ConfiguracaoFirebase.getFirebaseReferencePacientes().child(gastos.getNomePaciente())
                        .child("folhaDeGastos").child("folhaDeGastosLista")
                        .child(gastos.getYear()).child(gastos.getMonth()).child(gastos.getDay())
                        .child(gastos.getAplicadoPor()).child(gastos.getItemGasto()).setValue(gastos).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (subOneToGastoIDCountAndCheckIfThereIsNext()){
                            checkIfThereAreItemsToSendToDB();
                        }
                    }
                });
                // Each upload marks that applier's day as not approved. This write is not waited
                // on and does not affect the queue.
                ConfiguracaoFirebase.getFirebaseReferencePacientes().child(gastos.getNomePaciente())
                        .child("folhaDeGastos").child("folhaDeGastosLista")
                        .child(gastos.getYear()).child(gastos.getMonth()).child(gastos.getDay())
                        .child(gastos.getAplicadoPor()).child("allApproved").setValue(false);
            }else{
                // An unreadable slot drops the whole expense queue, as the check-in drain does.
                SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                prefs.putInt("gastoID", 0);
                prefs.commit();
            }

        }
    }

    /**
     * Compares a stored date with the current one, year first, then month, then day. It returns 1
     * when the stored date is later, 2 when it is earlier, and 0 when they are equal.
     */
    private int dataIsMaior(int dia, int mes, int ano, int diaAtual, int mesAtual, int anoAtual) {
        if (anoAtual > ano){
            return 2;
        }else if (anoAtual < ano){
            return 1;
        }else{//ANOS IGUAIS
            if (mesAtual > mes){
                return 2;
            }else if (mesAtual < mes){
                return 1;
            }else{//MESES IGUAIS
                // Worked example: stored day 10 and today day 9, with the same month and year,
                // gives diaAtual < dia, so the result is 1.
                if (diaAtual > dia){
                    return 2;
                }else if (diaAtual < dia){
                    return 1;
                }else{//DIAS IGUAIS
                    return 0;
                }
            }
        }
    }

}
