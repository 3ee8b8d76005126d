/*
 * Routes a signed-in Firebase user to the screen that matches the "user type" stored under their
 * basic-data node, or sends the user to login or registration. onCreate calls begins(), which
 * binds the views, seeds the "MyPreferences" flags and, when a user is signed in with "keeplogged"
 * set, runs getUserTypeAndLogin. That method reads the user type once, caches it as
 * "userTypeSaved" and hands it to startNewActivity. startNewActivity records device and login
 * details for the three working types, then starts the matching activity and finishes this one.
 * The alertDialog field is shared by every dialog here, and each navigation dismisses or clears
 * it.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class MainActivity extends AppCompatActivity {
    /**
     * Last user type read in getUserTypeAndLogin; it stays empty until that read finds a "user
     * type" child.
     */
    String usertype = "";

    private Button btnLogin;
    private Button btnRegister;
    private CheckBox chkManterConectado;
    /**
     * Shared by the placeholder, terms, connecting, more-info and privacy dialogs. Each new dialog
     * replaces the reference, so a dismiss through this field closes only the most recently
     * assigned dialog.
     */
    AlertDialog alertDialog;
    /**
     * Holds the one-shot user-type listener so its own callback can unregister it;
     * startNewActivity sets it back to null.
     */
    ValueEventListener checkUserListener;
    /**
     * A full turn about the view's centre; createAlertFazendoLogin sets its duration and endless
     * repeat before spinning the connecting image.
     */
    RotateAnimation rotate = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup lives in begins() so the options-menu dialog can rebuild the start screen
        // later, for example after loadURL replaced it with a WebView.
        begins();
    }

    private void begins(){
        setContentView(R.layout.activity_main);

        // Empty placeholder so alertDialog is non-null from the start; createAlertFazendoLogin
        // builds and shows its dialog only while this field is non-null.
        alertDialog = new AlertDialog.Builder(MainActivity.this).create();

        // Views must be bound before listeners are attached and before checkUserIsLoggedIn, which
        // may start the login read at once.
        recoverItems();
        setupListeners();

        // Runs last because it can immediately show the connecting dialog and touch btnLogin, both
        // of which the steps above prepare.
        checkUserIsLoggedIn();
    }

    /**
     * Registers a persistent listener on the signed-in user's "user type" and reroutes through
     * startNewActivity whenever the database value differs from the cached "userTypeSaved".
     */
    private void checkIfUserTypeHadChanged(){
        //verifica se o tipo de usuario de um usuario logado ha mudou sem que ele soubesse
        ConfiguracaoFirebase.getReferenciaFirebase().child("mode").keepSynced(true);
        // Only a signed-in user has a basic-data node to watch, so with no user nothing is
        // registered.
        if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser()!=null) {
            // keepSynced keeps this value refreshed in the local Firebase cache even while no
            // listener is attached.
            ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").getRef().keepSynced(true);

            // Skips an empty cache and the two pending states "AGUARDANDO" and "COMPLETAR DADOS",
            // so the comparison runs only when the cache holds some other value, such as
            // "FUNCIONARIO".
            if (!getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("userTypeSaved", "").equals("") &&
                    !getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("userTypeSaved", "").equals("AGUARDANDO") &&
                    !getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("userTypeSaved", "").equals("COMPLETAR DADOS")) {

                // addValueEventListener fires on every later change, not just once, and nothing
                // here removes it.
                ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // Example: a cache of "FUNCIONARIO" and a database value of
                            // "ADMINISTRATIVO" differ, so startNewActivity opens the admin screen;
                            // equal values do nothing. The cache itself is not updated here.
                            if (!getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("userTypeSaved", "").equals(snapshot.getValue().toString())) {
                                //se salvamos um user type no shared preferences mas ele for diferente daquele que esta no firebase
                                startNewActivity(snapshot.getValue().toString());
                            }
                        }
                    }

                    // A failed read leaves the current screen as it is.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        }
    }

    /**
     * Locks portrait, binds the two buttons and the checkbox, and restores or seeds their saved
     * state from "MyPreferences".
     */
    private void recoverItems(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btnLogin = findViewById(R.id.btnMainActivityLogin);
        btnRegister = findViewById(R.id.btnMainActivityRegister);
        chkManterConectado = findViewById(R.id.chkMainActivityManterConectado);

        Constant.buttonEffect(btnLogin);
        Constant.buttonEffect(btnRegister);

        // The checkbox mirrors "keeplogged".
        if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("keeplogged", false)){
            chkManterConectado.setChecked(true);
        }else{
            chkManterConectado.setChecked(false);
        }

        // getInt returns the default 0 for a missing key, so 0 means "unset"; once 2 is stored,
        // later starts leave it unchanged.
        if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("statuscheckin", 0) == 0){
            //define um status de checkin inicial caso nao exista no shared preferences
            SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
            editor.putInt("statuscheckin", 2);
            // commit writes synchronously, so the value is stored before anything reads it again.
            editor.commit();
        }
    }

    /**
     * Login opens the role screen for a signed-in user and the login screen otherwise; Register
     * shows the terms first; the checkbox writes "keeplogged" on every tap.
     */
    private void setupListeners(){
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick already runs on the UI thread, so this Runnable runs immediately and the
                // button is disabled before the read starts.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //para evitar de clicar mais de um botao depois
                        btnLogin.setClickable(false);
                        btnLogin.setBackgroundResource(R.drawable.buttonshapedisabled);
                    }
                });

                // A signed-in user goes through the database read; the button stays disabled until
                // onCancelled re-enables it or navigation finishes this activity.
                if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser()!=null) {
                    getUserTypeAndLogin();
                } else{
                    //se não ha usuario logado
                    Intent intent = new Intent(MainActivity.this, Login.class);
                    // Cleared so the field no longer refers to a dialog of this finishing
                    // activity.
                    alertDialog = null;
                    startActivity(intent);
                    finish();
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mostra o aviso legal antes do cadastro
                createAlertIAgreeWithTC();
            }
        });

        chkManterConectado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the new checked state; on the next start, checkUserIsLoggedIn uses it to
                // decide whether to auto-route.
                if(chkManterConectado.isChecked()){
                    SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                    editor.putBoolean("keeplogged", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                    editor.putBoolean("keeplogged", false);
                    editor.commit();
                }
            }
        });
    }

    /**
     * Shows the confidentiality notice; only the positive button continues, through
     * startNewActivity("REGISTER"), to the registration screen.
     */
    private void createAlertIAgreeWithTC(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        String stringText = "O aplicativo da Medvale possui um contrato de sigilo das informações diretamente com a empresa. \n" +
                "Todas as informações que qualquer usuário inserir no aplicativo estarão visíveis somente para a empresa.\n\n" +
                "Prossiga para o registro de um novo " + "usuário se você está de acordo com essa condição.";

        builder.setMessage(stringText);

        builder.setPositiveButton("SIM, ESTOU DE ACORDO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startNewActivity("REGISTER");
                    }
                });


        // The empty listener still closes the dialog, because AlertDialog dismisses itself when
        // any of its buttons is pressed.
        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Replaces the placeholder in alertDialog, so startNewActivity can dismiss this dialog
        // before leaving.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Maps a user type, in any letter case, to a target screen. For example, "funcionario"
     * upper-cases to "FUNCIONARIO", gives status "entrou" and opens UserFuncionarioActivity.
     * Unknown values give an empty status, which leaves any dialog open and starts nothing.
     */
    void startNewActivity(String userTypeGet){
        String status;
        // Drops only the field reference; the Firebase registration itself is removed inside its
        // own callback.
        checkUserListener = null;

        String hora = Constant.getCurrentTime();
        String data = Constant.getCurrentDate();
        // Only the three working types write login details; for example "Autonomo" matches after
        // upper-casing, while "AGUARDANDO" does not.
        if(userTypeGet.toUpperCase().equals("AUTONOMO") || userTypeGet.toUpperCase().equals("FUNCIONARIO") || userTypeGet.toUpperCase().equals("ADMINISTRATIVO")) {
            // The whole record is skipped if either the date or the time is null, so no partial
            // login entry is written.
            if (data != null && hora != null){
                // Needs a signed-in user, because getUid supplies the node key and getCurrentUser
                // is dereferenced further down.
                DatabaseReference ref = ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("usuario");
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;

                // A failed package lookup skips only the version field; the device, login and user
                // fields are still written.
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = pInfo.versionName;

                    ref.child("version").setValue(version);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                ref.child("deviceModel").setValue(manufacturer + " " + model); // informaçoes do aparelho
                // Stored as "date time", for example "10/03/2025 14:05".
                ref.child("lastLogin").setValue(data + " " + hora);
                ref.child("userID").setValue(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());
                ref.child("userLogin").setValue(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getEmail());
            }
        }

        // Uses the same upper-casing, so "register" and "REGISTER" both map to "cadastro"; any
        // other value falls to default with an empty status.
        switch (userTypeGet.toUpperCase()){
            case "AUTONOMO":
                status = "autonomo";
                break;
            case "FUNCIONARIO":
                status = "entrou";
                break;
            case "ADMINISTRATIVO":
                status = "administrador";
                break;
            case "AGUARDANDO":
                status = "aguardando";
                break;
            case "RECUSADO":
                status = "recusado";
                break;
            case "COMPLETAR DADOS":
                status = "completar dados";
                break;
            case "LOGIN":
                status = "login";
                break;
            case "REGISTER":
                status = "cadastro";
                break;
            default:
                status = "";
                break;

        }
        // Any dialog still open (the "connecting" one, or the terms) is closed before leaving.
        if (alertDialog != null && !status.equals("")) {
            alertDialog.dismiss();
        }
        // Each branch clears alertDialog, starts its screen and finishes this activity so Back
        // does not return here; an empty status matches no case.
        switch (status) {
            case "entrou":
                Intent intent = new Intent(MainActivity.this, UserFuncionarioActivity.class);
                alertDialog = null;
                startActivity(intent);
                finish();
                break;

            case "administrador":
                Intent intent1 = new Intent(MainActivity.this, UserAdminActivity.class);
                alertDialog = null;
                startActivity(intent1);
                finish();
                break;

            case "autonomo":
                Intent intent2 = new Intent(MainActivity.this, UserAutonomoActivity.class);
                alertDialog = null;
                startActivity(intent2);
                finish();
                break;

            case "aguardando":
                Intent intent3 = new Intent(MainActivity.this, WaitingAuthorization.class);
                alertDialog = null;
                startActivity(intent3);
                finish();
                break;

            case "recusado":
                Intent intent4 = new Intent(MainActivity.this, RefusedAuthorization.class);
                alertDialog = null;
                startActivity(intent4);
                finish();
                break;

            case "completar dados":
                Intent intent5 = new Intent(MainActivity.this, CompleteDataUser.class);
                intent5.putExtra("from", "main");
                alertDialog = null;
                startActivity(intent5);
                finish();
                break;

            case "login":
                Intent intent6 = new Intent(MainActivity.this, Login.class);
                alertDialog = null;
                startActivity(intent6);
                finish();
                break;

            case "cadastro":
                Intent intent8 = new Intent(MainActivity.this, Register.class);
                if (alertDialog != null){
                    alertDialog.dismiss();
                    alertDialog = null;
                }
                alertDialog = null;
                startActivity(intent8);
                finish();
                break;
        }
    }

    /**
     * Shows the connecting dialog, then reads the user's basic-data node once. On success it
     * caches "user type" and routes by it; on failure it restores the login button and shows a
     * toast.
     */
    void getUserTypeAndLogin(){
        createAlertFazendoLogin();
        DatabaseReference refUserID = ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()); // dados basicos do usuario logado
        // keepSynced keeps this node in the local cache, so the single read can be answered from
        // it.
        refUserID.keepSynced(true);
        checkUserListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A node without "user type" does nothing further: the connecting dialog stays up
                // and the listener stays registered.
                if(snapshot.child("user type").exists()){
                    usertype = snapshot.child("user type").getValue().toString();
                    SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                    editor.putString("userTypeSaved", usertype);
                    // Saved before routing so checkIfUserTypeHadChanged has a cached value to
                    // compare with the database.
                    editor.commit();
                    // Removal has to happen here, before startNewActivity sets checkUserListener
                    // to null.
                    if(checkUserListener!=null){
                        refUserID.removeEventListener(checkUserListener);
                    }

                    startNewActivity(usertype);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The read failed: close the "connecting" dialog and let the user try again.
                if(alertDialog!=null) {
                    alertDialog.dismiss();
                }
                // Reverses the disabling done in the login click so the user can tap again to
                // retry.
                btnLogin.setClickable(true);
                btnLogin.setBackgroundResource(R.drawable.buttonshapepadrao);
                Toast.makeText(MainActivity.this, "Erro ao conectar! Verifique sua conexão com a INTERNET.", Toast.LENGTH_LONG).show();
            }
        };
        // The listener is registered only for a signed-in user, but the connecting dialog above is
        // shown in either case.
        if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser()!=null) {
            refUserID.addListenerForSingleValueEvent(checkUserListener);
        }
    }

    /**
     * Greets a signed-in user by display name and routes them automatically only when "keeplogged"
     * is true; otherwise they must tap Login. With no user it sets the welcome title and asks the
     * user to log in.
     */
    private void checkUserIsLoggedIn(){
        if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser()!=null){

            Toast.makeText(MainActivity.this, "Bem vindo " + ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName() + "!", Toast.LENGTH_LONG).show();
            setTitle(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName());

            if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("keeplogged", false)){
                getUserTypeAndLogin();
            }
        }else{
            setTitle("Bem vindo a HOSPITALAR");
            Toast.makeText(MainActivity.this, "Faça o LOGIN", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the connecting dialog from alert_conectando with a spinning image. OK only hides it,
     * and the info button hides it and opens an explanation dialog instead.
     */
    private void createAlertFazendoLogin(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        // Not cancellable, so Back or taps outside cannot close it while the read is pending.
        builder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_conectando, null);

        builder.setView(view);

        ImageView imgFigura = view.findViewById(R.id.alertMainActivityFigura);

        Button btnOk = view.findViewById(R.id.alertMainActivityBtnOk);
        Button btnMaisInfo = view.findViewById(R.id.alertMainActivityBtnMaisInfo);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog!=null) {
                    // hide keeps the dialog object, so a later dismiss through alertDialog in
                    // startNewActivity or onCancelled still closes it.
                    alertDialog.hide();
                }
            }
        });

        btnMaisInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alertDialog!=null) {
                    alertDialog.hide();
                    // The new dialog replaces alertDialog, so later dismiss calls close this info
                    // dialog rather than the hidden connecting one.
                    createAlertMaisInformacoesFazendoLogin();
                }
            }
        });

        // One full turn every 1000 ms, repeated without end while the dialog is up.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);

        imgFigura.startAnimation(rotate);

        // Shows the dialog only when alertDialog is non-null; on a normal start the placeholder
        // from begins() ensures that.
        if(alertDialog != null) {
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void createAlertMaisInformacoesFazendoLogin(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);

        String stringText = "O sistema detectou que você já está conectado com um usuário. Aguarde que o aplicativo irá te direcionar.\n\nVerifique sua conexão com a INTERNET.";

        builder1.setMessage(stringText);
        builder1.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // Replaces alertDialog, so a later dismiss in startNewActivity closes this dialog.
        alertDialog = builder1.create();
        alertDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Only the more-info item opens the privacy question; YES loads the policy page and NO
     * rebuilds the start screen. Every item still reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menuMainActivityRightBarButtonMoreInfo){

            AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.this);
            String stringText = "Deseja ver a política de privacidade do aplicativo?";
            builder2.setMessage(stringText);
            builder2.setPositiveButton("SIM",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadURL();
                        }
                    });
            builder2.setNegativeButton("NÃO, ABRIR MENU INICIAL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Re-running begins() restores activity_main and repeats the logged-in check,
                    // so a kept-logged user may be routed straight away.
                    begins();
                }
            });

            alertDialog = builder2.create();
            alertDialog.show();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the whole content view with a JavaScript-enabled WebView showing the privacy policy
     * page; load errors appear as a short toast.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadURL() {

        WebView webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);

        final Activity activity = this;

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            // The API 23+ error callback forwards to the older signature, so both callbacks show
            // the same toast.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });

        webview.loadUrl("https://medvale.example/privacy.html");
        // The start screen's views stay bound but are hidden until begins() sets activity_main
        // again.
        setContentView(webview);

    }

}
