/*
 * Shows a screen of six buttons, and each button changes its image and then opens another screen,
 * passing a "from" extra that names the action. On creation it starts one-shot Firebase reads that
 * may move the user elsewhere. These are a global "mode" switch, a comparison of the stored user
 * type with the one saved in the "MyPreferences" preferences, and a scan for unread notices
 * flagged "autonomo". A further read caches the profile locally. It also drains three upload
 * queues kept in those preferences as numbered JSON entries, newest first, where each successful
 * write decrements a counter and starts the next send. The alertDialog field doubles as a flag:
 * startNewActivity sets it to null, and callbacks that check it then skip their redirect or
 * dialog.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Aviso.CompleteDataAviso;
import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Checkin.CheckinFazer;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Relatorio1;
import com.zensarix.hospitalar.Model.Relatorio2;
import com.zensarix.hospitalar.Model.SavedItems;
import com.zensarix.hospitalar.Model.Usuario;
import com.zensarix.hospitalar.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

public class UserAutonomoActivity extends AppCompatActivity {
    /**
     * Set to true by checkIfTemAviso when the scan finds an unread notice flagged for this role.
     */
    private Boolean temAviso = false;
    private Button btnFazerCheckin, btnVerCheckin, btnFazerRelatorio, btnVerRelatorio, btnAviso, btnCalendarioPaciente;
    /**
     * Created non-null in onCreate before any callback can run, and replaced by each dialog this
     * screen builds. startNewActivity is the only place that sets it to null. The user-type
     * callback and createAlertLerAviso both test it, so once the screen has started leaving they
     * neither redirect nor show a dialog.
     */
    AlertDialog alertDialog;
    /**
     * Layout params of the notice button, captured in recoverItems once the button has been found.
     */
    private LinearLayout.LayoutParams avisoLayout;
    /**
     * Snapshot of the first unread notice found by checkIfTemAviso, which is handed to
     * createAlertLerAviso. It is null when no unread notice was found.
     */
    DataSnapshot aviso = null;
    /**
     * Menu kept by onCreateOptionsMenu so that the check-in upload path can hide the pending-items
     * entry later. It stays null until the menu has been created.
     */
    Menu menuGlobal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_autonomo);
        // This dialog is never shown; it only makes alertDialog non-null so that callbacks can
        // tell the screen is still active.
        alertDialog = new AlertDialog.Builder(UserAutonomoActivity.this).create();

        recoverItems();
        setupListeners();
        setWelcomeTitle();
        checkIfTemAviso();
        setSavedItems();
        checkCheckinButton();
        checkIfShouldStopUsingTheApp();
        checkIfUserTypeHadChanged();
        // Uploads of locally queued items are attempted on every creation of this screen; each
        // queue then advances from its own success callbacks.
        checkIfThereAreCheckinsToSave();
        checkIfThereAreRelatorio1ToSendToDB();
        checkIfThereAreRelatorio2ToSendToDB();
        doAnimationOnButtons();
        setItemsToBeSynced();
    }

    private void doAnimationOnButtons() {
        // The float constructor takes pixel offsets. The left-column buttons start 500 px to the
        // left and slide to their place over 1000 ms, and fillAfter keeps them at the final offset
        // of 0. One animation object drives all three buttons so they move together.
        TranslateAnimation anim = new TranslateAnimation(-500.0f, 0.0f, 0.0f, 0.0f);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        btnFazerCheckin.startAnimation(anim);
        btnFazerRelatorio.startAnimation(anim);
        btnCalendarioPaciente.startAnimation(anim);

        // The same as above, except the right-column buttons start 500 px to the right.
        TranslateAnimation anim2 = new TranslateAnimation(500.0f, 0.0f, 0.0f, 0.0f);
        anim2.setDuration(1000);
        anim2.setFillAfter(true);
        btnVerCheckin.startAnimation(anim2);
        btnVerRelatorio.startAnimation(anim2);
        btnAviso.startAnimation(anim2);
    }

    private void setItemsToBeSynced() {
        // keepSynced keeps this user's basic data and the patients node cached, so later one-shot
        // reads of them can be answered from the local copy.
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).keepSynced(true);
        ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().keepSynced(true);
    }

    /**
     * Reads the type stored under "usersBasicData/<uid>/user type" once and compares it with
     * "userTypeSaved" in the preferences. Only when they differ does it pick the screen for that
     * type, save the new type and leave. For example, saved "AUTONOMO" with "FUNCIONARIO" in the
     * database opens UserFuncionarioActivity and saves "FUNCIONARIO". A matching saved type, or a
     * value outside the six handled ones, leaves the intent null, and the screen stays.
     */
    private void checkIfUserTypeHadChanged() {
        //verify if user type changed. If it was, then launch the matching activity
        ConfiguracaoFirebase.getReferenciaFirebase().child("usersBasicData").child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").getRef().keepSynced(true);
        ConfiguracaoFirebase.getReferenciaFirebase().child("usuarios").child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").getRef().keepSynced(true);
        ConfiguracaoFirebase.getReferenciaFirebase().child("usersBasicData").child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // alertDialog is null once the "stop" check has already left this screen.
                if (dataSnapshot.exists() && alertDialog != null) {
                    Intent i = null;
                    // exists() was checked just above, so getValue() has a value to convert here.
                    String tipousuario = dataSnapshot.getValue().toString();
                    if (tipousuario.equals("ADMINISTRATIVO")) {
                        if (!getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("userTypeSaved", "").equals(tipousuario)) {
                            i = new Intent(UserAutonomoActivity.this, UserAdminActivity.class);
                        }
                    } else if (tipousuario.equals("FUNCIONARIO")) {
                        if (!getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("userTypeSaved", "").equals(tipousuario)) {
                            i = new Intent(UserAutonomoActivity.this, UserFuncionarioActivity.class);
                        }
                    } else if (tipousuario.equals("AUTONOMO")) {
                        if (!getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("userTypeSaved", "").equals(tipousuario)) {
                            // Opens a fresh instance of this same screen. Because the new type is
                            // committed first, that instance finds the saved and stored types
                            // equal and stays put instead of relaunching again.
                            i = new Intent(UserAutonomoActivity.this, UserAutonomoActivity.class);
                        }
                    } else if (tipousuario.equals("RECUSADO")) {
                        if (!getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("userTypeSaved", "").equals(tipousuario)) {
                            i = new Intent(UserAutonomoActivity.this, RefusedAuthorization.class);
                        }
                    } else if (tipousuario.equals("AGUARDANDO")) {
                        if (!getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("userTypeSaved", "").equals(tipousuario)) {
                            i = new Intent(UserAutonomoActivity.this, WaitingAuthorization.class);
                        }
                    } else if (tipousuario.equals("COMPLETAR DADOS")) {
                        if (!getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("userTypeSaved", "").equals(tipousuario)) {
                            i = new Intent(UserAutonomoActivity.this, CompleteDataUser.class);
                            // Only this branch adds a "from" extra, with the value "main".
                            i.putExtra("from", "main");
                        }
                    }
                    if (i != null) {
                        // commit() writes synchronously, so the new type is stored before the next
                        // screen starts and can read it.
                        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                        editor.putString("userTypeSaved", tipousuario);
                        editor.commit();
                        startNewActivity(i);
                        finish();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Nulls alertDialog before starting the next screen, so that pending callbacks checking it do
     * nothing. Every navigation in this class goes through here.
     */
    private void startNewActivity(Intent i) {
        alertDialog = null;
        startActivity(i);
        finish();
    }

    /**
     * Reads the global "mode" node once. When its value is "stop", it saves "stop" as the user
     * type and sends the user to WaitingAuthorization. Because "stop" never equals one of the real
     * types, the next run of checkIfUserTypeHadChanged on this screen sees a difference. It then
     * saves the real type and opens the matching screen.
     */
    private void checkIfShouldStopUsingTheApp() { //method to stop all users using the app
        ConfiguracaoFirebase.getReferenciaFirebase().child("usersBasicData").child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").getRef().keepSynced(true);
        ConfiguracaoFirebase.getReferenciaFirebase().child("mode").getRef().keepSynced(true);
        ConfiguracaoFirebase.getReferenciaFirebase().child("mode").addListenerForSingleValueEvent(new ValueEventListener() { //send user to waiting auth activity
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Calling equals on the literal handles a missing node, whose value is null,
                // without an exception.
                if ("stop".equals(dataSnapshot.getValue())) {
                    SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("userTypeSaved", "stop");
                    editor.commit();
                    Intent i = new Intent(UserAutonomoActivity.this, WaitingAuthorization.class);
                    startNewActivity(i);
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads this user's basic data once and copies into a Usuario only the profile fields that
     * exist, taking the type from the node-level "user type" child. The local copy is written by
     * setSavedItems2 only when every child tested at the end is present.
     */
    private void setSavedItems() {
        // Declared final so that the anonymous listener can fill it after the read completes.
        final Usuario usuario = new Usuario();
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid().toString()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    DataSnapshot dataUsuario = dataSnapshot.child("usuario");
                    if(dataUsuario.child("nome").exists()){
                        usuario.setNome(dataUsuario.child("nome").getValue().toString());
                    }
                    if(dataUsuario.child("datanascimento").exists()){
                        usuario.setDatanascimento(dataUsuario.child("datanascimento").getValue().toString());
                    }
                    if(dataUsuario.child("funcao").exists()){
                        usuario.setFuncao(dataUsuario.child("funcao").getValue().toString());
                    }
                    if(dataUsuario.child("nroconselho").exists()){
                        usuario.setNroconselho(dataUsuario.child("nroconselho").getValue().toString());
                    }
                    if(dataUsuario.child("telefone").exists()){
                        usuario.setTelefone(dataUsuario.child("telefone").getValue().toString());
                    }
                    if(dataSnapshot.child("user type").exists()){
                        usuario.setTipousuario(dataSnapshot.child("user type").getValue().toString());
                    }
                    // The id comes from the signed-in account's uid, not from the snapshot.
                    usuario.setId(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid().toString());

                    //save the data locally only if all fields exist
                    if(dataUsuario.child("nome").exists() && dataUsuario.child("datanascimento").exists() &&
                            dataUsuario.child("funcao").exists() && dataUsuario.child("nroconselho").exists() &&
                            dataUsuario.child("telefone").exists() && dataUsuario.child("tipousuario").exists()){
                        setSavedItems2(usuario);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Stores every field through SavedItems with this activity as the context. It then sets the
     * title from the stored name, so the title reflects the freshly read profile instead of the
     * one shown at startup.
     */
    private void setSavedItems2(Usuario usuario){
        SavedItems.setNome(usuario.getNome(), UserAutonomoActivity.this);
        SavedItems.setDatanascimento(usuario.getDatanascimento(), UserAutonomoActivity.this);
        SavedItems.setNroconselho(usuario.getNroconselho(), UserAutonomoActivity.this);
        SavedItems.setTelefone(usuario.getTelefone(), UserAutonomoActivity.this);
        SavedItems.setTipousuario(usuario.getTipousuario(), UserAutonomoActivity.this);
        SavedItems.setId(usuario.getId(), UserAutonomoActivity.this);
        SavedItems.setFuncao(usuario.getFuncao(), UserAutonomoActivity.this);
        setTitle(SavedItems.getNome(UserAutonomoActivity.this));
    }
    /**
     * Uses the locally saved name, so a title appears without waiting for the profile read. When
     * no user is signed in, the error text is shown instead.
     */
    private void setWelcomeTitle(){
        if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
            setTitle(SavedItems.getNome(UserAutonomoActivity.this));
        } else {
            setTitle("ERRO! COMUNICAR SUPORTE");
        }
    }


    /**
     * Walks the notices tree four levels deep (year, month, day, notice) in the order the snapshot
     * returns the children. It looks for the first notice flagged "autonomo" that has no child
     * under "lidos" keyed by this user's uid. For example, if a read flagged notice comes first
     * and an unread one second, the first visit sets the plain image. The second visit then sets
     * the checked image, stores that notice and ends the walk.
     */
    private void checkIfTemAviso() {
        ConfiguracaoFirebase.getFirebaseReferenceListaAvisos().keepSynced(true);
        //ver os avisos que o usuário ainda não leu!
        ConfiguracaoFirebase.getFirebaseReferenceListaAvisos().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    avisos:
                    for (DataSnapshot ano : dataSnapshot.getChildren()) {
                        for (DataSnapshot mes : ano.getChildren()) {
                            for (DataSnapshot dia : mes.getChildren()) {
                                for (final DataSnapshot avisoDia : dia.getChildren()) {
                                    // Notices without an "autonomo" child are skipped.
                                    if (avisoDia.child("autonomo").exists() && (Boolean) avisoDia.child("autonomo").getValue()) {
                                        if (!avisoDia.child("lidos").child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).exists()) {
                                            temAviso = true;
                                            aviso = avisoDia;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    btnAviso.setBackgroundResource(R.mipmap.imgbuttonavisoschecked);
                                                }
                                            });
                                            // The first unread notice ends the whole walk, so a
                                            // read notice visited later cannot clear it.
                                            break avisos;
                                        } else {
                                            // A read notice leaves nothing pending at this point,
                                            // because the walk stops at the first unread notice.
                                            aviso = null;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    btnAviso.setBackgroundResource(R.mipmap.imgbuttonavisos);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // At most one dialog is shown, for the first unread notice found.
                    if (aviso != null) {
                        createAlertLerAviso(aviso);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds a dialog that cannot be dismissed, whose only button opens CompleteDataAviso with
     * every field of the notice as an extra. The dialog is shown only while alertDialog is
     * non-null, so it never appears after a redirect has begun. Any exception from show() is
     * swallowed, so a dialog that cannot be attached simply does not appear.
     */
    private void createAlertLerAviso(final DataSnapshot aviso) {
        AlertDialog.Builder alertAviso = new AlertDialog.Builder(UserAutonomoActivity.this);
        alertAviso.setMessage("Existe um novo aviso que não foi lido");
        alertAviso.setCancelable(false);

        // The negative button is the only button on this dialog.
        alertAviso.setNegativeButton("VER AVISO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(UserAutonomoActivity.this, CompleteDataAviso.class);
                i.putExtra("from", "autonomoDiretoVer");
                // toString() on each value requires the notice to have "ano", "mes", "dia",
                // "textoAviso" and "foto" children.
                i.putExtra("ano", aviso.child("ano").getValue().toString());
                i.putExtra("mes", aviso.child("mes").getValue().toString());
                i.putExtra("dia", aviso.child("dia").getValue().toString());
                i.putExtra("textoAviso", aviso.child("textoAviso").getValue().toString());
                // Unboxing requires both flags to be present as booleans.
                i.putExtra("funcionario", ((Boolean) aviso.child("funcionario").getValue()).booleanValue());
                i.putExtra("autonomo", ((Boolean) aviso.child("autonomo").getValue()).booleanValue());
                i.putExtra("foto", aviso.child("foto").getValue().toString());
                // The notice's own key is passed as its "id".
                i.putExtra("id", aviso.getKey().toString());
                startNewActivity(i);
                finish();
            }
        });
        if(alertDialog != null) {
            alertDialog = alertAviso.create();
            try {alertDialog.show();} catch (Exception e) {}
        }
    }
    /**
     * Locks the screen to portrait and finds the six buttons. It calls removeSyncFromAll last, so
     * the keepSynced calls made by later onCreate steps and by button clicks all come after it.
     */
    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Recuperar objetos de acordo com o ID
        btnFazerCheckin = findViewById(R.id.btnUserAutonomoActivityFazerCheckin);
        btnVerCheckin = findViewById(R.id.btnUserAutonomoActivityVerCheckin);
        btnFazerRelatorio = findViewById(R.id.btnUserAutonomoActivityFazerRelatorio);
        btnVerRelatorio = findViewById(R.id.btnUserAutonomoActivityVerRelatorio);
        btnAviso = findViewById(R.id.btnUserAutonomoActivityAviso);
        btnCalendarioPaciente = findViewById(R.id.btnUserAutonomoActivityCalendarioPaciente);
        // The cast holds only while the notice button's parent in the layout is a LinearLayout.
        avisoLayout = (LinearLayout.LayoutParams)btnAviso.getLayoutParams();

        ConfiguracaoFirebase.removeSyncFromAll();
    }
    /**
     * Each button first swaps in its pressed or disabled image and then leaves through
     * startNewActivity, passing a "from" tag that names the action. The check-in, view check-in,
     * report, view report and calendar buttons all open ListaPacientes. The notice button opens
     * ListaAvisos.
     */
    private void setupListeners() {
        btnFazerCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the patients node synced before the patient list opens.
                ConfiguracaoFirebase.getFirebaseReferencePacientes().keepSynced(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnFazerCheckin.setBackgroundResource(R.mipmap.imgbuttonfolhadepontofazerdisabled);
                    }
                });
                // A stored value of 1 marks an open check-in, and that case leads to the warning
                // dialog. Any other value, including the default 0 when the key is unset, lets a
                // new check-in start from the patient list.
                if(getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("statuscheckin", 0) != 1) {
                    Intent i = new Intent(UserAutonomoActivity.this, ListaPacientes.class);
                    i.putExtra("from", "fazerCheckinAutonomo");
                    // The patient name saved with the current check-in, or an empty string when
                    // none was saved.
                    String nomePaciente = getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("nomePacienteCheckin", "");
                    i.putExtra("nome", nomePaciente);
                    startNewActivity(i);
                    finish();
                } else {
                    createAlertAtendimentoEmAndamento();
                }
            }
        });
        btnVerCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfiguracaoFirebase.getFirebaseReferencePacientes().keepSynced(true);
                // Keeps this user's node under the users reference synced before the check-in list
                // opens.
                ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).keepSynced(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnVerCheckin.setBackgroundResource(R.mipmap.imgbuttonfolhadepontoverdisabled);
                    }
                });
                verCheckin();
            }
        });
        btnFazerRelatorio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnFazerRelatorio.setBackgroundResource(R.mipmap.imgbuttonrelatoriofazerdisabled);
                    }
                });
                Intent intent = new Intent(UserAutonomoActivity.this, ListaPacientes.class);
                intent.putExtra("from", "criarRelatorioAutonomo");
                startNewActivity(intent);
                finish();
            }
        });
        btnVerRelatorio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the reports node synced before the report list opens.
                ConfiguracaoFirebase.getFirebaseReferenceRelatorios().keepSynced(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnVerRelatorio.setBackgroundResource(R.mipmap.imgbuttonrelatorioverdisabled);
                    }
                });
                Intent intent = new Intent(UserAutonomoActivity.this, ListaPacientes.class);
                intent.putExtra("from", "verRelatorioAutonomo");
                startNewActivity(intent);
                finish();
            }
        });
        btnAviso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnAviso.setBackgroundResource(R.mipmap.imgbuttonavisosdisabled);
                    }
                });
                Intent i = new Intent(UserAutonomoActivity.this, ListaAvisos.class);
                i.putExtra("from", "autonomover");
                startNewActivity(i);
                finish();
            }
        });
        btnCalendarioPaciente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnCalendarioPaciente.setBackgroundResource(R.mipmap.imgcalendariodopacientepressed);
                    }
                });
                Intent i = new Intent(UserAutonomoActivity.this, ListaPacientes.class);
                i.putExtra("from", "autonomoCalendario");
                startNewActivity(i);
                finish();
            }
        });
    }
    /**
     * Shows a "no notices" dialog that cannot be dismissed, and its OK button restores the plain
     * notice image. Unlike createAlertLerAviso, it stores and shows the dialog without testing
     * alertDialog first.
     */
    private void createAlertAviso() {
        AlertDialog.Builder alert = new AlertDialog.Builder(UserAutonomoActivity.this);
        alert.setCancelable(false);
        alert.setMessage("Não existe nenhum aviso no momento.");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnAviso.setBackgroundResource(R.mipmap.imgbuttonavisos);
                    }
                });
            }
        });
        alertDialog = alert.create();
        try {alertDialog.show();} catch (Exception e) {}
    }
    /**
     * Passes the user id saved by setSavedItems2 as "databaseid", so the list uses the locally
     * stored id, not a fresh read.
     */
    private void verCheckin() {
        Intent i = new Intent(UserAutonomoActivity.this, ListaPacientes.class);
        i.putExtra("from", "verCheckinAutonomo");
        i.putExtra("databaseid", SavedItems.getId(UserAutonomoActivity.this));
        startNewActivity(i);
        finish();
    }

    /**
     * Warns that a check-in is still open. Its only button goes to CheckinFazer with the same
     * "from" and "nome" extras that the patient-list path uses, so the user lands on the open
     * check-in.
     */
    private void createAlertAtendimentoEmAndamento() {
        AlertDialog.Builder alert = new AlertDialog.Builder(UserAutonomoActivity.this);
        alert.setCancelable(false);
        alert.setMessage("Você tem um atendimento em andamento!\nÉ necessário finalizar (fazer checkout) para iniciar outro atendimento.");
        alert.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(UserAutonomoActivity.this, CheckinFazer.class);
                i.putExtra("from", "fazerCheckinAutonomo");
                String nomePaciente = getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("nomePacienteCheckin", "");
                i.putExtra("nome", nomePaciente);
                startNewActivity(i);
                finish();
            }
        });
        alertDialog = alert.create();
        try {alertDialog.show();} catch (Exception e) {}
    }

    /**
     * At startup, it gives the check-in button its attention image whenever the stored check-in
     * status is 1.
     */
    private void checkCheckinButton() {
        if (getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("statuscheckin", 0) == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnFazerCheckin.setBackgroundResource(R.mipmap.imgbuttonfolhadepontofazercallattention);
                }
            });
        }

    }

    /**
     * The pending-upload entry is visible when any of the three queue counters is above 0 at the
     * time the menu is created. Later, subOneToCheckinIDCountAndCheckIfThereIsNext hides it once
     * the check-in counter reaches 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuloggedin, menu);
        menuGlobal = menu;
        if(getCheckinIDCount() > 0 || getRelatorio1IDCount() > 0 || getRelatorio2IDCount() > 0) {
            menu.findItem(R.id.menuCheckinToUpload).setVisible(true);
        } else {
            menu.findItem(R.id.menuCheckinToUpload).setVisible(false);
        }
        return true;
    }
    /**
     * Both handled items show a dialog, and every item still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.menuCheckinToUpload) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserAutonomoActivity.this);
            if(getCheckinIDCount() <= 0 && getRelatorio1IDCount() <= 0 && getRelatorio2IDCount() <= 0) {
                builder.setMessage("Todos os itens já foram salvos no banco de dados!");
            } else {
                // Lists only the queues that have items. For example, with counters of 2, 0 and 1,
                // the message shows the check-in line with 2 and the third line with 1.
                String campos = "";
                if(getCheckinIDCount() > 0) {
                    campos += "Folha de ponto: " + getCheckinIDCount() + "\n";
                }
                if(getRelatorio1IDCount() > 0) {
                    campos += "Item de relatório: " + getRelatorio1IDCount() + "\n";
                }
                if(getRelatorio2IDCount() > 0) {
                    campos += "Item de relatório FUNDAFFEMG: " + getRelatorio2IDCount() + "\n";
                }
                builder.setMessage("Existem itens que ainda não foram salvos no banco de dados. Os itens são: \n" + campos + "\n" + "É necessário ter conexão com a Internet para enviá-los ao banco de dados. Uma vez que este celular possuir Internet, basta abrir o aplicativo que os dados serão salvos.");
            }
            builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog = builder.create();
            try {alertDialog.show();} catch (Exception e) {}
        }
        if(id == R.id.menuLoggedInLogout) {
            //Logout
            AlertDialog.Builder builder = new AlertDialog.Builder(UserAutonomoActivity.this);
            builder.setMessage("CONFIRMA?!\n\n Tem certeza que deseja DESLOGAR de sua conta atual?");
            builder.setPositiveButton("Sim, deslogar.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The account is signed out before MainActivity opens, so that screen starts
                    // with no current user.
                    ConfiguracaoFirebase.getFirebaseAutenticacao().signOut(); //do the sign off
                    Intent i = new Intent(UserAutonomoActivity.this, MainActivity.class);
                    startNewActivity(i); //send user to main
                    finish(); //kill this activity
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog = builder.create();
            try {alertDialog.show();} catch (Exception e) {}
        }
        return super.onOptionsItemSelected(item);
    }
    //FUNCTIONS TO START REGISTER A CHECKIN ON THE DATABASE - ONLY IF AN INTERNET CONNECTION EXISTS!

    private Checkin getCheckin(int id) {
        String json = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("checkin" + id, "");
        Gson gson = new Gson();
        return gson.fromJson(json, Checkin.class);
    }
    /**
     * Decrements the check-in count after a successful upload. It returns true while items remain,
     * and hides the menu item once the count reaches 0. Before onCreateOptionsMenu has set
     * menuGlobal there is nothing to hide, and that method sets the item from the counts.
     */
    private boolean subOneToCheckinIDCountAndCheckIfThereIsNext() {
        // Decrements only while the counter is positive, so it never goes below 0.
        if(getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("checkinID", 0) > 0) {
            SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
            editor.putInt("checkinID", (getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("checkinID", 0) - 1));
            editor.commit();
            if(getCheckinIDCount() > 0) {
                return true;
            }
        }
        // Reached when the decrement left 0 items, or when the counter was already 0.
        if(getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("checkinID", 0) == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (menuGlobal != null) menuGlobal.findItem(R.id.menuCheckinToUpload).setVisible(false);
                }
            });
        }
        return false;
    }
    /**
     * The counter is both the number of queued check-ins and the index of the newest one, whose
     * key is "checkin" followed by that number.
     */
    private int getCheckinIDCount() {
        return getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("checkinID", 0);
    }
    /**
     * Sends the entry whose index equals the counter, so the newest goes first. Each success
     * decrements the counter and calls this method again for the next lower index. With a count of
     * 3 it sends checkin3, then checkin2, then checkin1. After the last one the counter is 0, the
     * call returns false and the chain stops. A failed write leaves the counter unchanged, so the
     * same entry is tried on the next creation of this screen.
     */
    private void checkIfThereAreCheckinsToSave() {
        if(getCheckinIDCount() > 0) {
            Checkin checkin = getCheckin(getCheckinIDCount());
            Constant.print("MAIN COM O VALOR DE: " + getCheckinIDCount() + " " + checkin);
            // The entry at the current index is missing, so the counter is reset to 0 and no
            // queued check-ins are sent.
            if(checkin == null) {
                SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                editor.putInt("checkinID", 0);
                editor.commit();
                return;
            }
            // A check-in with an empty patient id goes to the AAA-ERROS branch instead. Once written
            // there it is counted as sent, so the older items behind it still go out.
            if(checkin.getId().equals("")) { //esse é o caso de não haver paciente id
                // A single success handler serves both error branches below.
                OnSuccessListener<Void> next = new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(subOneToCheckinIDCountAndCheckIfThereIsNext()) { //subtrai 1 e depois chama novamente esta função
                            checkIfThereAreCheckinsToSave();
                        }
                    }
                };
                if(checkin.isCheckIn()) {
                    // push() creates a new unique child on each call, so repeated sends add
                    // entries instead of overwriting one.
                    ConfiguracaoFirebase.getReferenciaFirebase().child("AAA-ERROS").child("checkin").push().setValue(checkin).addOnSuccessListener(next);
                }
                else {
                    ConfiguracaoFirebase.getReferenciaFirebase().child("AAA-ERROS").child("checkout").push().setValue(checkin).addOnSuccessListener(next);
                }
                return;
            }
            if(checkin.isCheckIn()) { //send checkin
                // Check-ins are filed under the date stored in the object, the day they were made.
                // Checkouts below are filed under the date of their check-in.
                ConfiguracaoFirebase.getFirebaseReferenceFolhaDePonto().child(checkin.getAno()).child(checkin.getMes()).child(checkin.getDia()).child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid()).child(checkin.getId()).child("checkin").setValue(checkin);
                Constant.print("SALVOU CHECKIN PELA MAINACTIVITY");
                ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid()).child("checkin").child(checkin.getId()).setValue(checkin).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(subOneToCheckinIDCountAndCheckIfThereIsNext()) { //subtrai 1 e depois chama novamente esta função
                            checkIfThereAreCheckinsToSave();
                        }
                        Constant.print("SUCESSO! in pela Main");
                    }
                });
            } else { //send checkout
                // The id begins with the check-in's date ("Data: dd-MM-yyyy ..."), so a checkout
                // made after midnight is filed on that day too; the record keeps its own date.
                String[] data = checkin.getId().substring(6, 16).split("-");
                ConfiguracaoFirebase.getFirebaseReferenceFolhaDePonto().child(data[2]).child(data[1]).child(data[0]).child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid()).child(checkin.getId()).child("checkout").setValue(checkin);
                Constant.print("SALVOU CHECKOUT PELA MAINACTIVITY");
                // The flag is set before the copy is written under the user's "checkout" node, and
                // only the success of that write advances the queue.
                checkin.setCheckoutCorrect(true);
                ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid()).child("checkout").child(checkin.getId()).setValue(checkin).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(subOneToCheckinIDCountAndCheckIfThereIsNext()) { //subtrai 1 e depois chama novamente esta função
                            checkIfThereAreCheckinsToSave();
                        }
                        Constant.print("SUCESSO! in pela Main");
                    }
                });
            }
        }
    }

    /**
     * Appends a report to the first queue. The counter is incremented and committed first, so the
     * entry is stored under the new index; for example, a count of 2 becomes 3 and the key is
     * "relatorio13". The newest entry therefore has the highest index and is the first one sent.
     */
    private void saveToCel(Relatorio1 relatorio1) {
        //salvar no celular
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String relatorio1String = gson.toJson(relatorio1);
        addOneToRelatorio1IDCount();
        editor.putString("relatorio1" + getRelatorio1IDCount(), relatorio1String);
        editor.commit();
    }
    /**
     * A missing key yields the empty default, for which Gson returns null, and the sender treats
     * that null as an empty queue.
     */
    private Relatorio1 getRelatorio1(int id) {
        String json = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("relatorio1" + id, "");
        Gson gson = new Gson();
        return gson.fromJson(json, Relatorio1.class);
    }
    private void addOneToRelatorio1IDCount() {
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        editor.putInt("relatorio1ID", (getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio1ID", 0) + 1));
        editor.commit();
    }
    /**
     * Unlike the check-in version, this never touches the options menu; it only lowers the counter
     * and reports whether items remain.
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
     * Sends the report at the counter's index to two trees, both under patient name, year, month,
     * day and report id. Only the success of the second write decrements the counter and sends the
     * next lower index. A missing entry resets the counter to 0 instead.
     */
    private void checkIfThereAreRelatorio1ToSendToDB() {
        if(getRelatorio1IDCount() > 0) {
            final Relatorio1 relatorio1 = getRelatorio1(getRelatorio1IDCount());
            if(relatorio1 == null) {
                SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                editor.putInt("relatorio1ID", 0);
                editor.commit();
            } else {
                // This first write has no listener, so the queue does not wait for it.
                ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved().child(relatorio1.getNomePaciente()).child(relatorio1.getAno()).child(relatorio1.getMes()).child(relatorio1.getDia()).child(relatorio1.getId()).setValue(relatorio1);
                ConfiguracaoFirebase.getFirebaseReferenceReports().child(relatorio1.getNomePaciente()).child(relatorio1.getAno()).child(relatorio1.getMes()).child(relatorio1.getDia()).child(relatorio1.getId()).setValue(relatorio1).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(subOneToRelatorio1IDCountAndCheckIfThereIsNext()) { //subtrai 1 e depois chama novamente esta função
                            checkIfThereAreRelatorio1ToSendToDB();
                        }
                    }
                });
            }
        }
    }

    /**
     * The same append scheme as the first queue, with keys "relatorio2" followed by the index; for
     * example, index 3 gives "relatorio23".
     */
    private void saveToCel(Relatorio2 relatorio2) {
        //salvar no celular
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String relatorio2String = gson.toJson(relatorio2);
        addOneToRelatorio2IDCount();
        editor.putString("relatorio2" + getRelatorio2IDCount(), relatorio2String);
        editor.commit();
    }
    /**
     * Returns null for a missing key, because Gson parses the empty default as null.
     */
    private Relatorio2 getRelatorio2(int id) {
        String json = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("relatorio2" + id, "");
        Gson gson = new Gson();
        return gson.fromJson(json, Relatorio2.class);
    }
    private void addOneToRelatorio2IDCount() {
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
        editor.putInt("relatorio2ID", (getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio2ID", 0) + 1));
        editor.commit();
    }
    /**
     * Never lets the counter go below 0, and returns true only while entries remain after the
     * decrement.
     */
    private boolean subOneToRelatorio2IDCountAndCheckIfThereIsNext() {
        if(getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio2ID", 0) > 0) {
            SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
            editor.putInt("relatorio2ID", (getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio2ID", 0) - 1));
            editor.commit();
            if(getRelatorio2IDCount() > 0) {
                return true;
            }
        }
        return false;
    }
    private int getRelatorio2IDCount() {
        return getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getInt("relatorio2ID", 0);
    }
    /**
     * Mirrors the first report queue: newest first, a null entry resets the counter to 0, and only
     * the second write's success advances to the next lower index.
     */
    private void checkIfThereAreRelatorio2ToSendToDB() {
        if(getRelatorio2IDCount() > 0) {
            final Relatorio2 relatorio2 = getRelatorio2(getRelatorio2IDCount());
            if(relatorio2 == null) {
                SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
                editor.putInt("relatorio2ID", 0);
                editor.commit();
            } else {
                // This first write has no listener; the queue advances only from the write below.
                ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved().child(relatorio2.getNomePaciente()).child(relatorio2.getAno()).child(relatorio2.getMes()).child(relatorio2.getDia()).child(relatorio2.getId()).setValue(relatorio2);
                ConfiguracaoFirebase.getFirebaseReferenceReports().child(relatorio2.getNomePaciente()).child(relatorio2.getAno()).child(relatorio2.getMes()).child(relatorio2.getDia()).child(relatorio2.getId()).setValue(relatorio2).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(subOneToRelatorio2IDCountAndCheckIfThereIsNext()) { //subtrai 1 e depois chama novamente esta função
                            checkIfThereAreRelatorio2ToSendToDB();
                        }
                    }
                });
            }
        }
    }
}
