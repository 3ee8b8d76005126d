/*
 * Registers a new account through Firebase email/password authentication from a screen with name,
 * email and password fields. A click on submit checks the fields locally, restyles the button with
 * a disabled background and calls validarRegister. That method creates the user and sets the name
 * as display name. On success it calls createUserType, stores "keeplogged" as true and opens
 * MainActivity with the name in the "welcome" extra. Any failure shows a toast and restores the
 * normal button background so the user can retry, and leaving by the menu or back key stores
 * "keeplogged" as false before returning to MainActivity.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;

public class Register extends AppCompatActivity {

    AlertDialog alertDialog;
    private EditText edtEmail, edtNome, edtPassword;
    private Button btnSubmit;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        alertDialog = new AlertDialog.Builder(Register.this).create();

        recoverItems();
        setupListeners();
    }

    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Recovering Buttons
        btnSubmit = findViewById(R.id.btnRegisterActivitySubmit);
        Constant.buttonEffect(btnSubmit);

        //Editble items
        edtEmail = findViewById(R.id.edtRegisterActivityEmail);
        edtNome = findViewById(R.id.edtRegisterActivityNome);
        edtPassword = findViewById(R.id.edtRegisterActivityPassword);
        txtTitle = findViewById(R.id.txtRegisterActivityTitle);
    }

    private void setupListeners() {
        //btnSubmit
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String nome = edtNome.getText().toString();
                String email = edtEmail.getText().toString();
                String password = edtPassword.getText().toString();

                // matches("") is true only for a zero-length string, so a field holding nothing
                // but spaces passes this check.
                if(!nome.matches("") && !email.matches("") && !password.matches("")){

                    // A name containing any of . # @ $ [ ] is refused before any network call, and
                    // the toast reuses the empty-field message, which also lists these characters.
                    if(nome.contains(".") || nome.contains("#") || nome.contains("@") || nome.contains("$") || nome.contains("[") || nome.contains("]") ){                        Toast.makeText(Register.this, "Preencha todos os campos! \n\nO nome não pode conter caracteres especiais como: # . @ [ ] $", Toast.LENGTH_SHORT).show();
                    }else{
                        //mudando background para indicar que estar sendo carregado
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnSubmit.setBackgroundResource(R.drawable.buttonshapedisabled);
                            }
                        });

                        // The button is only restyled, not disabled, so it can still be clicked;
                        // validarRegister puts the normal background back on every failure path.
                        validarRegister();
                    }
                }else{
                    Toast.makeText(Register.this, "Preencha todos os campos! \n\nO nome não pode conter caracteres especiais como: # . @ [ ] $", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * validarRegister reads the fields again rather than taking the values checked in onClick, and
     * the nested listeners capture these final copies. createUserWithEmailAndPassword runs
     * asynchronously and reports through onComplete.
     */
    private void validarRegister() {

        final String nome = edtNome.getText().toString();
        final String email = edtEmail.getText().toString();
        final String password = edtPassword.getText().toString();
        final FirebaseAuth autenticacao = ConfiguracaoFirebase.getFirebaseAutenticacao();
        autenticacao.createUserWithEmailAndPassword(
                email,
                password
        ).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(task.isSuccessful()){

                    // After a successful create, Firebase signs the new user in, so
                    // getCurrentUser() below refers to the account just made, and the typed name
                    // goes onto its profile.
                    UserProfileChangeRequest user = new UserProfileChangeRequest.Builder().setDisplayName(nome).build();

                    // Everything after this, including the user type and the keep-logged flag,
                    // runs only if the display-name update succeeds. If it fails, the account
                    // exists but no user type is written; the error is shown and the button's
                    // background restored.
                    autenticacao.getCurrentUser().updateProfile(user).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()){

                                Toast.makeText(Register.this, "Bem vindo!", Toast.LENGTH_SHORT).show();

                                //dar um tipo para o usuário
                                createUserType();

                                //keep logged
                                SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                                // commit() writes synchronously, so MainActivity, started just
                                // below, already finds "keeplogged" true when it reads
                                // "MyPreferences".
                                editor.putBoolean("keeplogged", true);
                                editor.commit();

                                //Enviando parâmetros para a tela main
                                Intent intent = new Intent(Register.this, MainActivity.class);
                                // The display name read back here is the one just set, so
                                // MainActivity receives exactly what was typed in the name field.
                                intent.putExtra("welcome", autenticacao.getCurrentUser().getDisplayName());

                                startActivity(intent);
                                // finish removes Register from the back stack, so going back from
                                // MainActivity does not reopen the form.
                                finish();
                            } else {
                                Toast.makeText(Register.this, "Erro ao efetuar cadastro!", Toast.LENGTH_SHORT).show();
                                btnSubmit.setBackgroundResource(R.drawable.buttonshapepadrao);
                            }
                        }
                    });
                }
                else{

                    if(nome.equals("") || email.equals("") || password.equals("")){
                        Toast.makeText(Register.this, "Há campo(s) em branco!", Toast.LENGTH_SHORT).show();
                    }else {
                        // Rethrowing the task's exception lets the catch clauses choose a message
                        // by type: weak password, malformed email (invalid credentials) or an
                        // email already in use. Any other exception gets the generic error and a
                        // stack trace, and that catch-all must stay last.
                        try {
                            throw task.getException();
                        } catch (FirebaseAuthWeakPasswordException e) {
                            Toast.makeText(Register.this, "Senha muito fraca!", Toast.LENGTH_SHORT).show();
                        } catch (FirebaseAuthInvalidCredentialsException e) {
                            Toast.makeText(Register.this, "Email digitado inválido!", Toast.LENGTH_SHORT).show();
                        } catch (FirebaseAuthUserCollisionException e) {
                            Toast.makeText(Register.this, "Email já cadastrado!", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(Register.this, "Erro ao efetuar cadastro!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    //restaurando o background padrão após a falha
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

    /**
     * Writes the placeholder "COMPLETAR DADOS" under "user type" for the signed-in uid in two
     * trees, the users reference and the basic-data reference. Neither setValue result is
     * observed, so a failed write is not reported and the screen moves on regardless.
     */
    private void createUserType() {
        DatabaseReference ref = ConfiguracaoFirebase.getFirebaseReferenceUsuarios();
        ref.child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").setValue("COMPLETAR DADOS");
        ref = ConfiguracaoFirebase.getFirebaseReferenceUsersBasicData();
        ref.child(ConfiguracaoFirebase.getFirebaseAutenticacao().getUid()).child("user type").setValue("COMPLETAR DADOS");
    }

    /**
     * MENU BACK
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuback, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menuback) {

            //Effect when menu button is clicked
            Constant.menuItemButtonEffect(item);

            //Return to the main screen
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        goBack();
    }
    /**
     * Shared by the menu item and the back key. It stores "keeplogged" false with a synchronous
     * commit, then opens MainActivity and finishes this screen.
     */
    private void goBack(){

        //keep logged
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        editor.putBoolean("keeplogged", false);
        editor.commit();

        startActivity(new Intent(Register.this, MainActivity.class));
        finish();
    }
}
