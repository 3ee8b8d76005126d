/*
 * Runs the admin home screen through a fixed sequence in onCreate. It binds the views and buttons
 * and shows the cached name. It then fires single Firebase reads of the user's profile, the global
 * mode and the user type, and starts draining four local upload queues. State is shared through
 * the "MyPreferences" SharedPreferences file (cached user type, check-in status, queue counters
 * and slots) and through alertDialog, which callbacks test to see whether the screen has been
 * left. Every screen opened from here goes through startNewActivity. Each queue sends one item at
 * a time: the next item goes out only from the success listener of the previous item's write.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Checkin.CheckinFazer;
import com.zensarix.hospitalar.Controller.Checkin.GerarFolhaDePonto;
import com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPaciente;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Plantao.ListaPlantao;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.ControleGastos;
import com.zensarix.hospitalar.Model.Relatorio1;
import com.zensarix.hospitalar.Model.Relatorio2;
import com.zensarix.hospitalar.Model.SavedItems;
import com.zensarix.hospitalar.Model.Usuario;
import com.zensarix.hospitalar.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen for users of type ADMINISTRATIVO (and for everyone while "mode" is "burchla"). It
 * offers one button per admin path of the other screens, checks the user's type and the global
 * mode, and uploads the check-ins, expenses and reports queued in SharedPreferences while offline.
 * Notices are aimed only at employees and freelancers, so there is no unread-notice popup here.
 */
public class UserAdminActivity extends AppCompatActivity {

    /**
     * Bound by hand rather than through setupButton, because its click checks "statuscheckin" and
     * checkCheckinButton recolours it; it is looked up in recoverItems, so that must run before
     * setupListeners.
     */
    private Button btnFazerCheckin;
    /**
     * Filled in binding order by setupListeners; that order decides which buttons slide in from
     * the left (even index) and which from the right (odd index).
     */
    private List<Button> listButtons = new ArrayList<>();
    /**
     * Non-null while the screen is live and set to null by startNewActivity, so the user-type
     * callback can tell that another screen has already been opened.
     */
    AlertDialog alertDialog;
    /**
     * Stays null until onCreateOptionsMenu runs, so queue callbacks that arrive earlier skip the
     * menu refresh.
     */
    Menu menuGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_admin);

        // A placeholder dialog that is never shown; it only makes alertDialog non-null for the
        // async checks below until a real dialog replaces it.
        alertDialog = new AlertDialog.Builder(this).create();
        // recoverItems must come first: it finds btnFazerCheckin, which setupListeners both adds
        // to listButtons and gives a click listener.
        recoverItems();
        setupListeners();
        // Shows the name cached by an earlier session; setSavedItems replaces it once the server
        // profile arrives.
        setWelcomeTitle();
        setSavedItems();
        checkCheckinButton();
        // The mode and user-type reads race; whichever leaves the screen first nulls alertDialog,
        // and that makes the user-type callback do nothing.
        checkIfShouldStopUsingTheApp();
        checkIfUserTypeHadChanged();
        // Each of these four calls sends only the newest item of its queue; the older ones follow
        // through enviarProximo.
        checkIfThereAreCheckinsToSave();
        checkIfThereAreGastosToSendToDB();
        checkIfThereAreRelatoriosToSendToDB("relatorio1");
        checkIfThereAreRelatoriosToSendToDB("relatorio2");
        // Runs after setupListeners because it animates whatever listButtons holds at that moment.
        doAnimationOnButtons();
        setItemsToBeSynced();
    }

    /**
     * One column of buttons: they slide in alternately from the left (-500 px) and from the right
     * (+500 px) over one second, as the two columns of the other home screens do.
     */
    private void doAnimationOnButtons() {
        // Both animations are built once and shared by all buttons of the same parity.
        TranslateAnimation animate = new TranslateAnimation(-500, 0, 0, 0);
        animate.setDuration(1000);
        // Keeps each button at its end position once the slide finishes.
        animate.setFillAfter(true);
        TranslateAnimation animate2 = new TranslateAnimation(500, 0, 0, 0);
        animate2.setDuration(1000);
        animate2.setFillAfter(true);
        for (int i = 0; i < listButtons.size(); i++) {
            // Index 0 slides from the left, index 1 from the right, index 2 from the left again,
            // and so on down the list.
            listButtons.get(i).startAnimation(i % 2 == 0 ? animate : animate2);
        }
    }

    private void setItemsToBeSynced() {
        // keepSynced keeps the user's own basic-data node and the patients' basics in Firebase's
        // local cache, so later reads can be answered offline.
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).keepSynced(true);
        ConfiguracaoFirebase.getFirebaseReferencePatientsBasics().keepSynced(true);
    }

    /**
     * Same map as the other home screens: when the server's "user type" differs from the cached
     * "userTypeSaved", the new type is cached and its screen opened (ADMINISTRATIVO restarts this
     * one). Unknown types, or a type equal to the cache, stay here.
     */
    private void checkIfUserTypeHadChanged() {
        // Both "user type" copies are kept synced, so the single read below can be answered from
        // the local cache without a connection.
        ConfiguracaoFirebase.getReferenciaFirebase().child("usersBasicData")
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").getRef().keepSynced(true);
        ConfiguracaoFirebase.getReferenciaFirebase().child("usuarios")
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").getRef().keepSynced(true);

        // A one-time read: a type changed on the server while this screen is open is seen only the
        // next time onCreate runs.
        ConfiguracaoFirebase.getReferenciaFirebase().child("usersBasicData")
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // alertDialog is null once the "stop" check has already left this screen.
                if (snapshot.exists() && alertDialog != null){
                    String userType = snapshot.getValue().toString();
                    // The cached value defaults to "" when it was never written, so the first read
                    // of any known type caches it and opens that type's screen. For example, a
                    // cached "stop" against a server "FUNCIONARIO" opens UserFuncionarioActivity.
                    if (getSharedPreferences("MyPreferences", MODE_PRIVATE)
                            .getString("userTypeSaved", "").equals(userType)){
                        return;
                    }
                    // Remains null for any type not matched below, and then nothing is cached or
                    // opened.
                    Intent intent = null;
                    if (userType.equals("ADMINISTRATIVO")){
                        intent = new Intent(UserAdminActivity.this, UserAdminActivity.class);
                    }else if (userType.equals("FUNCIONARIO")){
                        intent = new Intent(UserAdminActivity.this, UserFuncionarioActivity.class);
                    }else if (userType.equals("AUTONOMO")){
                        intent = new Intent(UserAdminActivity.this, UserAutonomoActivity.class);
                    }else if (userType.equals("RECUSADO")){
                        intent = new Intent(UserAdminActivity.this, RefusedAuthorization.class);
                    }else if (userType.equals("AGUARDANDO")){
                        intent = new Intent(UserAdminActivity.this, WaitingAuthorization.class);
                    }else if (userType.equals("COMPLETAR DADOS")){
                        intent = new Intent(UserAdminActivity.this, CompleteDataUser.class);
                        // CompleteDataUser receives "main" as its origin.
                        intent.putExtra("from", "main");
                    }

                    if(intent != null){
                        // commit writes synchronously, so the new type is on disk before the next
                        // screen starts and reads it.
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
     * Reads the global "mode" node once: "stop" sends the user to the waiting screen and caches
     * "stop" as the user type. A missing node is not "stop".
     */
    private void checkIfShouldStopUsingTheApp() {
        // Keeps the global "mode" node cached, so the check also works offline from the last
        // synced value.
        ConfiguracaoFirebase.getReferenciaFirebase().child("mode").getRef().keepSynced(true);
        ConfiguracaoFirebase.getReferenciaFirebase().child("mode")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Caching "stop" as the user type makes it differ from any real type, so the next
                // user-type check on this screen reroutes by the server's type.
                if("stop".equals(snapshot.getValue())){
                    SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                    prefs.putString("userTypeSaved", "stop");
                    prefs.commit();
                    Intent intent = new Intent(UserAdminActivity.this, WaitingAuthorization.class);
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
     * Caches the admin's own profile in SavedItems (the report and calendar screens read the
     * name and funcao from it), only when all six fields exist, as the other home screens do.
     */
    private void setSavedItems() {
        // Filled only inside the callback; it is final so the anonymous listener can reach it.
        final Usuario usuario = new Usuario();
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()){
                            // The profile fields sit under the "usuario" child, while "user type"
                            // sits beside that child at the top of the user's node.
                            DataSnapshot dataSnapshot = snapshot.child("usuario");
                            if (dataSnapshot.child("nome").exists() &&
                                    dataSnapshot.child("datanascimento").exists() &&
                                    dataSnapshot.child("funcao").exists() &&
                                    dataSnapshot.child("nroconselho").exists() &&
                                    dataSnapshot.child("telefone").exists() &&
                                    dataSnapshot.child("tipousuario").exists()){
                                // getValue().toString() is safe here only because each of these
                                // children was checked with exists() just above.
                                usuario.setNome(dataSnapshot.child("nome").getValue().toString());
                                usuario.setDatanascimento(dataSnapshot.child("datanascimento").getValue().toString());
                                usuario.setFuncao(dataSnapshot.child("funcao").getValue().toString());
                                usuario.setNroconselho(dataSnapshot.child("nroconselho").getValue().toString());
                                usuario.setTelefone(dataSnapshot.child("telefone").getValue().toString());
                                // The user type is optional; when it is absent, tipousuario is
                                // left unset on the Usuario.
                                if (snapshot.child("user type").exists()){
                                    usuario.setTipousuario(snapshot.child("user type").getValue().toString());
                                }
                                // The id comes from the signed-in auth user, not from the database
                                // node.
                                usuario.setId(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());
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
     * Writes each profile field through SavedItems, then sets the title from SavedItems.getNome,
     * so the title shows the stored value.
     */
    private void setSavedItems2(Usuario usuario) {
        SavedItems.setNome(usuario.getNome(), UserAdminActivity.this);
        SavedItems.setDatanascimento(usuario.getDatanascimento(), UserAdminActivity.this);
        SavedItems.setNroconselho(usuario.getNroconselho(), UserAdminActivity.this);
        SavedItems.setTelefone(usuario.getTelefone(), UserAdminActivity.this);
        SavedItems.setTipousuario(usuario.getTipousuario(), UserAdminActivity.this);
        SavedItems.setId(usuario.getId(), UserAdminActivity.this);
        SavedItems.setFuncao(usuario.getFuncao(), UserAdminActivity.this);
        setTitle(SavedItems.getNome(UserAdminActivity.this));
    }

    /**
     * With a signed-in user, the title is the cached name (possibly from an earlier session);
     * without one, it is the support error text.
     */
    private void setWelcomeTitle() {
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){
            setTitle(SavedItems.getNome(UserAdminActivity.this));
        }else{
            setTitle("ERRO! COMUNICAR SUPORTE");
        }
    }

    private void recoverItems() {
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btnFazerCheckin = findViewById(R.id.btnUserAdminActivityFazerCheckin);

        // Runs in onCreate before this screen's own keepSynced calls in setItemsToBeSynced and the
        // two checks.
        ConfiguracaoFirebase.removeSyncFromAll();
    }

    /**
     * Each setupButton call appends to listButtons, so the seven user buttons and three patient
     * buttons take indices 0 to 9.
     */
    private void setupListeners() {
        //USUÁRIOS
        setupButton(R.id.btnUserAdminActivityAutorizarUsuarios, ListaUsuarios.class, "autorizar");
        setupButton(R.id.btnUserAdminActivityVerUsuarios, ListaUsuarios.class, "ver");
        setupButton(R.id.btnUserAdminActivityVerAdministrativos, ListaUsuarios.class, "verAdminAdministrativos");
        setupButton(R.id.btnUserAdminActivityVerFuncionarios, ListaUsuarios.class, "verAdminFuncionarios");
        setupButton(R.id.btnUserAdminActivityVerAutonomos, ListaUsuarios.class, "verAdminAutonomos");
        setupButton(R.id.btnUserAdminActivityInativos, ListaUsuarios.class, "inativos");
        setupButton(R.id.btnUserAdminActivityHorarioTrabalho, ListaUsuarios.class, "adminHorarioTrabalho");
        //PACIENTES
        setupButton(R.id.btnUserAdminActivityCadastrarPaciente, CompleteDataPaciente.class, "cadastrar");
        setupButton(R.id.btnUserAdminActivityVerPacientes, ListaPacientes.class, "ver");
        setupButton(R.id.btnUserAdminActivityCalendarioPaciente, ListaPacientes.class, "adminCalendario");
        //CHECKIN
        listButtons.add(btnFazerCheckin);
        setupButton(R.id.btnUserAdminActivityVerCheckin, ListaUsuarios.class, "verCheckin");
        setupButton(R.id.btnUserAdminActivityGerarFolhaDePonto, GerarFolhaDePonto.class, "gerarFolhaDePonto");
        //RELATÓRIOS
        setupButton(R.id.btnUserAdminActivityCriarRelatorio, ListaPacientes.class, "criarRelatorio");
        setupButton(R.id.btnUserAdminActivityVerRelatorio, ListaPacientes.class, "verRelatorio");
        //GASTOS
        setupButton(R.id.btnUserAdminActivityMontarListaGastos, ListaPacientes.class, "adminMontarListaGastos");
        setupButton(R.id.btnUserAdminActivityListarGastos, ListaPacientes.class, "adminListarGastos");
        setupButton(R.id.btnUserAdminActivityVerListaGastos, ListaPacientes.class, "adminVerListaGastos");
        //PLANTÕES, AVISOS E CONTRATO
        setupButton(R.id.btnUserAdminActivityVerPlantao, ListaPlantao.class, "ver");
        setupButton(R.id.btnUserAdminActivityAviso, ListaAvisos.class, "adminver");
        // A null origin means setupButton puts no "from" extra on the intent.
        setupButton(R.id.btnUserAdminActivityContrato, Contrato.class, null);

        btnFazerCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps Pacientes cached before the patient list opens.
                ConfiguracaoFirebase.getFirebaseReferencePacientes().keepSynced(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gives the button the pressed look before leaving.
                        btnFazerCheckin.setBackgroundResource(R.drawable.buttonshapedisabled);
                    }
                });
                // A status of 1 means a visit is in progress, so the admin is sent to finish it
                // instead of starting a new check-in.
                if (getSharedPreferences("MyPreferences", MODE_PRIVATE).
                        getInt("statuscheckin", 0) == 1){
                    createAlertAtendimentoEmAndamento();
                }else{
                    // Without a visit in progress, the admin picks a patient in ListaPacientes,
                    // which receives "fazerCheckin" as its origin.
                    Intent intent = new Intent(UserAdminActivity.this, ListaPacientes.class);
                    intent.putExtra("from", "fazerCheckin");
                    startNewActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Binds one entry: on click the button takes the pressed look and the target opens with the
     * given "from" (Contrato reads no extras, so it gets none).
     */
    private void setupButton(int id, final Class<?> tela, final String from) {
        // The id must exist in activity_user_admin; the button is added to listButtons before its
        // listener is set.
        final Button button = findViewById(id);
        listButtons.add(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onClick already runs on the UI thread, so this posted change runs at
                        // once, before the intent is started.
                        button.setBackgroundResource(R.drawable.buttonshapedisabled);
                    }
                });
                Intent intent = new Intent(UserAdminActivity.this, tela);
                if (from != null){
                    intent.putExtra("from", from);
                }
                startNewActivity(intent);
                finish();
            }
        });
    }

    /**
     * Nulls alertDialog so pending async callbacks stop showing dialogs over the closing activity.
     */
    private void startNewActivity(Intent intent) {
        alertDialog = null;
        startActivity(intent);
        finish();
    }

    /**
     * Built as non-cancelable, so the only way out is ENTENDI. That button opens CheckinFazer with
     * the patient name stored at check-in time, or "" if none is stored.
     */
    private void createAlertAtendimentoEmAndamento() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Você tem um atendimento em andamento!\n" +
                "É necessário finalizar (fazer checkout) para iniciar outro atendimento.");
        builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(UserAdminActivity.this, CheckinFazer.class);
                intent.putExtra("from", "fazerCheckin");
                intent.putExtra("nome", getSharedPreferences("MyPreferences", MODE_PRIVATE).
                        getString("nomePacienteCheckin", ""));
                startNewActivity(intent);
                finish();
            }
        });
        // Replaces the placeholder; alertDialog stays non-null, so pending callbacks still treat
        // the screen as live.
        alertDialog = builder.create();
        // An exception from show is caught and dropped, and the dialog then simply does not
        // appear.
        try {
            alertDialog.show();
        }catch (Exception e){

        }
    }

    /**
     * With statuscheckin 1, the check-in button gets the attention shape; any other value, or a
     * missing key read as 0, keeps the layout's shape.
     */
    private void checkCheckinButton() {
        if (getSharedPreferences("MyPreferences", MODE_PRIVATE).
                getInt("statuscheckin", 0) == 1){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnFazerCheckin.setBackgroundResource(R.drawable.buttonshapecallattention);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuloggedin, menu);
        // Kept so that queue callbacks can later toggle the pending-upload item.
        menuGlobal = menu;
        updateMenuCheckinToUpload();
        return true;
    }

    /**
     * The pending-upload item stays visible while any of the four queues holds items. Before
     * onCreateOptionsMenu has run there is no menu yet, and it will be set up there.
     */
    private void updateMenuCheckinToUpload() {
        if (menuGlobal != null){
            // For example, checkinID 0 and gastoID 2 make the item visible; all four counters at 0
            // hide it.
            menuGlobal.findItem(R.id.menuCheckinToUpload).setVisible(getIDCount("checkin") > 0 ||
                    getIDCount("gasto") > 0 || getIDCount("relatorio1") > 0 || getIDCount("relatorio2") > 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.menuCheckinToUpload){
            AlertDialog.Builder builder = new AlertDialog.Builder(UserAdminActivity.this);
            // Only non-empty queues add a line. For example, 3 check-ins and 1 type 2 report give
            // "Folha de ponto: 3" and "Item de relatório FUNDAFFEMG: 1", each followed by a
            // newline.
            String mensagem = "";
            if (getIDCount("checkin") > 0){
                mensagem += "Folha de ponto: " + getIDCount("checkin") + "\n";
            }
            if (getIDCount("gasto") > 0){
                mensagem += "Item de gasto: " + getIDCount("gasto") + "\n";
            }
            if (getIDCount("relatorio1") > 0){
                mensagem += "Item de relatório: " + getIDCount("relatorio1") + "\n";
            }
            if (getIDCount("relatorio2") > 0){
                mensagem += "Item de relatório FUNDAFFEMG: " + getIDCount("relatorio2") + "\n";
            }
            // An empty message means all four counters are 0.
            if (!mensagem.equals("")){
                builder.setMessage("Existem itens que ainda não foram salvos no banco de dados. " +
                        "Os itens são: \n" + mensagem + "\n" +
                        "É necessário ter conexão com a Internet para enviá-los ao banco de dados. " +
                        "Uma vez que este celular possuir Internet, basta abrir o aplicativo que os dados " +
                        "serão salvos.");
            }else{
                builder.setMessage("Todos os itens já foram salvos no banco de dados!");
            }
            // The button only closes the dialog.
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

        if (id == R.id.menuLoggedInLogout){
            AlertDialog.Builder builder = new AlertDialog.Builder(UserAdminActivity.this);
            builder.setMessage("CONFIRMA?!\n\n Tem certeza que deseja DESLOGAR de sua conta atual?");
            builder.setPositiveButton("Sim, deslogar.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Signs out first, then opens MainActivity through startNewActivity.
                    ConfiguracaoFirebase.getFirebaseAutenticacao().signOut();
                    Intent intent = new Intent(UserAdminActivity.this, MainActivity.class);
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
        // Both handled items still fall through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /*FILAS LOCAIS (JSON NAS PREFERENCIAS): "<chave>ID" conta os itens e nomeia o último slot
      "<chave><N>"; envia do mais novo ao mais antigo, um por vez, a partir do sucesso da escrita*/

    private int getIDCount(String chave) {
        // A missing counter reads as 0, which means the queue is empty.
        return getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt(chave + "ID", 0);
    }
    private void setIDCount(String chave, int valor) {
        SharedPreferences.Editor prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        prefs.putInt(chave + "ID", valor);
        // commit is synchronous, so the next getIDCount already sees the new value.
        prefs.commit();
    }
    /** Gson gives null for a missing slot (""), which clears that queue. */
    private <T> T getItemSalvo(String chave, Class<T> classe) {
        // For example, chave "gasto" with gastoID 2 reads the slot stored under "gasto2".
        String json = getSharedPreferences("MyPreferences", MODE_PRIVATE).getString(chave + getIDCount(chave), "");
        return new Gson().fromJson(json, classe);
    }
    /**
     * Decrements only above 0, so the counter stays at or above 0. For example, 3 becomes 2 and
     * returns true; 1 becomes 0 and returns false.
     */
    private boolean subOneToIDCountAndCheckIfThereIsNext(String chave) {
        if (getIDCount(chave) > 0){
            setIDCount(chave, getIDCount(chave) - 1);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refreshed after each sent item, so the menu item hides once the last queue
                // empties.
                updateMenuCheckinToUpload();
            }
        });
        return getIDCount(chave) > 0;
    }
    /** Success of an item's last write: count it as sent and send the next item of that queue. */
    private OnSuccessListener<Void> enviarProximo(final String chave) {
        // Until the write is acknowledged, the counter stays where it is, so the next onCreate
        // writes the same slot again.
        return new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (subOneToIDCountAndCheckIfThereIsNext(chave)){
                    // "checkin" and "gasto" have their own senders; any other key is passed on as
                    // a report queue key.
                    if (chave.equals("checkin")){
                        checkIfThereAreCheckinsToSave();
                    }else if (chave.equals("gasto")){
                        checkIfThereAreGastosToSendToDB();
                    }else{
                        checkIfThereAreRelatoriosToSendToDB(chave);
                    }
                }
            }
        };
    }

    /**
     * Check-ins (queued by CheckinFazer) go to FolhaDePonto/<ano>/<mes>/<dia>/<uid>/<id>/checkin
     * or checkout, dated by the check-in (the record's own date, or for a check-out the date that
     * begins its id, "Data: dd-MM-yyyy ..."), and then to Usuarios/<uid>/checkin|checkout/<id>.
     * A record without id is kept under "AAA-ERROS" and counted as sent, so it does not block the
     * older records behind it.
     */
    private void checkIfThereAreCheckinsToSave() {
        // Only the top slot, "checkin<count>", is read on each call.
        if (getIDCount("checkin") > 0){
            Checkin checkin = getItemSalvo("checkin", Checkin.class);
            // Debug output with the current count and the item read.
            Constant.print("ADMIN COM O VALOR DE: " + getIDCount("checkin") + " " + checkin);
            if (checkin == null){
                setIDCount("checkin", 0);
                return;
            }
            String uid = ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid();
            String tipo = checkin.isCheckIn() ? "checkin" : "checkout";
            // A record with an empty id cannot form the paths below, so it is pushed under a
            // generated key in the error node for its type.
            if (checkin.getId().equals("")){
                ConfiguracaoFirebase.getReferenciaFirebase().child("AAA-ERROS").child(tipo).push()
                        .setValue(checkin).addOnSuccessListener(enviarProximo("checkin"));
            }else{
                // Both branches give day, month, year in that order. For a check-out, characters 6
                // to 15 of "Data: dd-MM-yyyy ..." are "dd-MM-yyyy", which splits into {dd, MM,
                // yyyy}, so data[2] is the year.
                String[] data = checkin.isCheckIn() ? new String[]{checkin.getDia(), checkin.getMes(), checkin.getAno()}
                        : checkin.getId().substring(6, 16).split("-");
                // This write has no success listener; only the Usuarios write below advances the
                // queue.
                ConfiguracaoFirebase.getFirebaseReferenceFolhaDePonto().child(data[2])
                        .child(data[1]).child(data[0]).child(uid)
                        .child(checkin.getId()).child(tipo).setValue(checkin);
                if (!checkin.isCheckIn()){
                    // Set before the Usuarios write, so the check-out written under Usuarios
                    // carries checkoutCorrect true.
                    checkin.setCheckoutCorrect(true);
                }
                ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(uid).child(tipo)
                        .child(checkin.getId()).setValue(checkin).addOnSuccessListener(enviarProximo("checkin"));
            }
        }
    }

    /**
     * Expense items (queued by ListaControleGastos) go to
     * Pacientes/<nome>/folhaDeGastos/folhaDeGastosLista/<ano>/<mes>/<dia>/<aplicadoPor>/<item>,
     * and that day's "allApproved" is reset to false.
     */
    private void checkIfThereAreGastosToSendToDB() {
        if (getIDCount("gasto") > 0){
            ControleGastos gastos = getItemSalvo("gasto", ControleGastos.class);
            if (gastos == null){
                setIDCount("gasto", 0);
                return;
            }
            // The path is patient name, then year, month and day of the item, then aplicadoPor;
            // all of them come from the queued record.
            DatabaseReference aplicadoPor = ConfiguracaoFirebase.getFirebaseReferencePacientes()
                    .child(gastos.getNomePaciente()).child("folhaDeGastos").child("folhaDeGastosLista")
                    .child(gastos.getYear()).child(gastos.getMonth()).child(gastos.getDay())
                    .child(gastos.getAplicadoPor());
            // Only this item write advances the queue; the allApproved write below has no
            // listener.
            aplicadoPor.child(gastos.getItemGasto()).setValue(gastos).addOnSuccessListener(enviarProximo("gasto"));
            // Written for every sent item, so a day that gains an item is marked not approved
            // again.
            aplicadoPor.child("allApproved").setValue(false);
        }
    }

    /**
     * Reports (queue "relatorio1" from the type 1 form, "relatorio2" from the FUNDAFFEMG/CASSI
     * form) go to ReportsNotApproved and to Reports under <nome>/<ano>/<mes>/<dia>/<id>.
     */
    private void checkIfThereAreRelatoriosToSendToDB(String chave) {
        if (getIDCount(chave) > 0){
            if (chave.equals("relatorio1")){
                // Each queue is parsed as its own report class; a null result falls through to the
                // reset below.
                Relatorio1 relatorio1 = getItemSalvo(chave, Relatorio1.class);
                if (relatorio1 != null){
                    enviarRelatorio(chave, relatorio1, relatorio1.getNomePaciente(), relatorio1.getAno(),
                            relatorio1.getMes(), relatorio1.getDia(), relatorio1.getId());
                    return;
                }
            }else{
                Relatorio2 relatorio2 = getItemSalvo(chave, Relatorio2.class);
                if (relatorio2 != null){
                    enviarRelatorio(chave, relatorio2, relatorio2.getNomePaciente(), relatorio2.getAno(),
                            relatorio2.getMes(), relatorio2.getDia(), relatorio2.getId());
                    return;
                }
            }
            // Reached only when the top slot is missing or parses to null, and then that whole
            // queue is dropped.
            setIDCount(chave, 0);
        }
    }
    /**
     * Takes the report as Object because both report types are written to the same two paths. Only
     * the Reports write advances the queue; the ReportsNotApproved write has no listener.
     */
    private void enviarRelatorio(String chave, Object relatorio, String nomePaciente, String ano,
                                 String mes, String dia, String id) {
        ConfiguracaoFirebase.getFirebaseReferenceReportsNotApproved().child(nomePaciente)
                .child(ano).child(mes).child(dia).child(id).setValue(relatorio);
        ConfiguracaoFirebase.getFirebaseReferenceReports().child(nomePaciente)
                .child(ano).child(mes).child(dia).child(id).setValue(relatorio)
                .addOnSuccessListener(enviarProximo(chave));
    }
}
