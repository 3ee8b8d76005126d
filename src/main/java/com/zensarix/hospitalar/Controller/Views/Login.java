/*
 * Signs a user in with email and password through Firebase Authentication, then opens a screen
 * based on the user's type. Submit checks that both fields are filled and calls validarLogin. On
 * success, getUserTypeAndLogin reads the global "mode" node: "go" reads the user's "user type"
 * entry, "burchla" goes straight to ADMINISTRATIVO, and "stop" goes to AGUARDANDO.
 * startNewActivity writes login details under the user's "usuario" node, turns the type key into a
 * number, opens the matching activity and finishes this one. Back and the menu clear the
 * "keeplogged" preference and return to MainActivity.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class Login extends AppCompatActivity {
    /**
     * Holds the pending user-type listener between its registration in getUserTypeAndLogin and its
     * reset in startNewActivity.
     */
    ValueEventListener checkUserListener;

    private Button btnSubmit;
    AlertDialog alertDialog;
    private EditText edtEmail, edtPassword;
    private TextView txtTitle;
    private Button btnRecuperar;

    /**
     * Last user type read from the database, kept as a field so the anonymous listener can assign
     * it.
     */
    String usertype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        alertDialog = new AlertDialog.Builder(this).create();
        recoverItems();
        setupListeners();


    }

    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btnSubmit = findViewById(R.id.btnLoginActivitySubmit);
        btnRecuperar = findViewById(R.id.btnLoginActivityRecuperarSenha);
        edtEmail = findViewById(R.id.edtLoginActivityEmail);
        edtPassword = findViewById(R.id.edtLoginActivityPassword);
        txtTitle = findViewById(R.id.txtLoginActivityTitle);

        //aplica o efeito no botao submit
        Constant.buttonEffect(btnSubmit);


    }



    private void setupListeners() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edtEmail.getText().toString();
                String password = edtPassword.getText().toString();

                // matches("") is true only for an empty string, so fields holding only spaces
                // still start a login attempt.
                if (!email.matches("") && !password.matches("")) {

                    validarLogin();

                } else {
                    Toast.makeText(Login.this, "Preencha todos os campos!", Toast.LENGTH_SHORT).show();
                }

                // Runs whether or not a login attempt started; the normal background comes back
                // only on the failure path in validarLogin.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSubmit.setBackgroundResource(R.drawable.buttonshapedisabled);
                    }
                });

            }
        });

        //Botão para recuperar senha

        btnRecuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createAlertConfirmaRecuperarSenha();
            }
        });


    }

    private void createAlertConfirmaRecuperarSenha() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Entre com o email do usuário para recuperar a sua senha");

        final EditText edittext = new EditText(this);
        edittext.setGravity(Gravity.CENTER);
        builder.setView(edittext);

        builder.setPositiveButton("ENVIAR EMAIL DE RECUPERAÇÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a completely empty input is rejected; any other text is passed to the reset
                // request as typed.
                if (!edittext.getText().toString().equals("")) {
                    FirebaseAuth.getInstance().sendPasswordResetEmail(edittext.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        createAlertWithText("Email de recuperação enviado com sucesso!");
                                    } else {
                                        createAlertWithText("Email não encontrado, entre em contato com o suporte: contato@suporte.example");
                                    }
                                }
                            });
                } else {
                    createAlertWithText("O campo de preenchimento não pode ser vazio!");
                }

            }
        });

        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Replaces the shared dialog field with this prompt.
        alertDialog = builder.create();

        alertDialog.show();
    }


    private void createAlertWithText(String text) {

        Constant.createAlertOK(this, text);
    }

    private void validarLogin() {

        // Reads the credentials from the fields again instead of taking them from the click
        // handler.
        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();

        FirebaseAuth auth = ConfiguracaoFirebase.getFirebaseAutenticacao();

        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    Toast.makeText(Login.this, "Logado com sucesso!", Toast.LENGTH_SHORT).show();

                    getUserTypeAndLogin();


                } else {
                    Toast.makeText(Login.this, "Usuario ou senha inválidos ou sem acesso a internet!", Toast.LENGTH_SHORT).show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSubmit.setBackgroundResource(R.drawable.buttonshapepadrao);
                        }
                    });

                }
            }
        });


    }

    void getUserTypeAndLogin() {
        // With no signed-in user nothing happens, and the screen stays as it is.
        if (ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null) {

            //pega o modo do app: go/stop/burchla

            ConfiguracaoFirebase.getReferenciaFirebase().child("mode").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Calling equals on the constant handles a missing node: a null value matches
                    // no branch, so no screen is opened.
                    if ("go".equals(dataSnapshot.getValue())) {


                        // Points at the signed-in user's entry in the basic user data, keyed by
                        // the auth uid.
                        DatabaseReference mDatabase = ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());
                        checkUserListener = new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // A user with no "user type" entry is not sent anywhere, and this
                                // screen stays open.
                                if (snapshot.child("user type").exists()) {
                                    mDatabase.child("user type").keepSynced(true);
                                    // The value is cast directly, so it must be stored as a
                                    // string.
                                    usertype = (String) snapshot.child("user type").getValue();
                                    startNewActivity(usertype);

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        };
                        // Reads the user entry once; the listener is also kept in
                        // checkUserListener.
                        mDatabase.addListenerForSingleValueEvent(checkUserListener);

                    } else if ("burchla".equals(dataSnapshot.getValue())) {
                        startNewActivity("ADMINISTRATIVO");
                    } else if ("stop".equals(dataSnapshot.getValue())) {
                        startNewActivity("AGUARDANDO");
                    }


                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }
    }

    /**
     * Writes login metadata, then opens the screen for the given type key. Example: "funcionario"
     * becomes "FUNCIONARIO" after toUpperCase, maps to 1 and opens UserFuncionarioActivity. A key
     * not in the switch leaves selected at -1, so no screen opens and Login stays active.
     */
    void startNewActivity(String userTypeKey) {
        checkUserListener = null;


        /*
        GRAVA NO BANCO DE DADOS INFORMAÇÕES SOBRE O ÚLTIMO LOGIN DO USUÁRIO
        */
        String horario = Constant.getCurrentTime();
        String data = Constant.getCurrentDate();

        // The login metadata is written only when both the date and time strings are available.
        if (data != null && horario != null) {

            DatabaseReference refLogin = ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                    .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                    .child("usuario");

            // Produces text such as the manufacturer and model joined by one space.
            String deviceModelName = Build.MANUFACTURER + ' ' + Build.MODEL;

            try {
                // If the package lookup fails, only the version write is skipped; the other fields
                // are still written.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                refLogin.child("version").setValue(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            refLogin.child("deviceModel").setValue(deviceModelName);
            refLogin.child("lastLogin").setValue(data + " " + horario);
            // The same userID is also written below, outside the null check, so it is set even
            // when date or time is missing.
            refLogin.child("userID").setValue(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());
            refLogin.child("userLogin").setValue(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getEmail());
        }

        //a senha fica só no Firebase Authentication: apaga a cópia em texto que versões antigas gravavam
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                .child("usuario")
                .child("userPassword").removeValue();

        //salva o ID do usuario
        ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData()
                .child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid())
                .child("usuario")
                .child("userID").setValue(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid());

        // -1 stands for "no matching type" and falls through the second switch untouched.
        int selected = -1;
        switch (userTypeKey.toUpperCase()) {

            case "FUNCIONARIO":
                selected = 1;
                break;
            case "ADMINISTRATIVO":
                selected = 2;
                break;
            case "AGUARDANDO":
                selected = 3;
                break;
            case "RECUSADO":
                selected = 4;
                break;
            case "COMPLETAR DADOS":
                selected = 5;
                break;
            case "LOGIN":
                selected = 6;
                break;
            case "REGISTER":
                selected = 7;
                break;
            case "AUTONOMO":
                selected = 0;
                break;
            default:
                break;
        }


        switch (selected) {

            case 0:
                Intent intent0 = new Intent(this, UserAutonomoActivity.class);
                startActivity(intent0);
                finish();
                break;
            case 1:
                Intent intent1 = new Intent(this, UserFuncionarioActivity.class);
                startActivity(intent1);
                finish();
                break;
            case 2:
                Intent intent2 = new Intent(this, UserAdminActivity.class);
                startActivity(intent2);
                finish();
                break;
            case 3:
                Intent intent3 = new Intent(this, WaitingAuthorization.class);
                startActivity(intent3);
                finish();
                break;
            case 4:
                Intent intent4 = new Intent(this, RefusedAuthorization.class);
                startActivity(intent4);
                finish();
                break;
            case 5:
                Intent intent5 = new Intent(this, CompleteDataUser.class);
                // Tells CompleteDataUser that it was opened from the main login flow.
                intent5.putExtra("from", "main");//define a origem na main
                startActivity(intent5);
                finish();
                break;
            case 6:

                // Opens a fresh Login screen and closes this one.
                startActivity(new Intent(this, Login.class));
                finish();
                break;
            case 7:

                startActivity(new Intent(this, Register.class));
                finish();
                break;
        }


    }

    //=======================menus /======================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuback) {

            Constant.menuItemButtonEffect(item);

            goBack();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Leaves through goBack without calling super, so goBack handles both the navigation and
        // finish.
        goBack();
    }

    private void goBack() {
        SharedPreferences settings = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Turns off staying signed in before returning to MainActivity; commit writes the change
        // synchronously before the activity switch.
        editor.putBoolean("keeplogged", false);
        editor.commit();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
