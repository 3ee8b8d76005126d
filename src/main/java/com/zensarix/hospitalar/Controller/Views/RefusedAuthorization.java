/*
 * Shows the screen for a user whose access was refused, with one button that explains the refusal
 * and one that opens the login screen for another account. Back, from the toolbar or the system
 * button, clears "keeplogged" and returns to MainActivity, so the refused user is not routed back
 * here automatically.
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
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

public class RefusedAuthorization extends AppCompatActivity {

    Button btnLoginWithDifUser;
    Button btnLeiame;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refused_authorization);

        // Empty placeholder so goBack can always call dismiss on the field.
        alertDialog = new AlertDialog.Builder(RefusedAuthorization.this).create();

        recoverItems();
        setupListeners();
    }

    private void recoverItems(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btnLeiame = findViewById(R.id.btnRefusedAuthorizationLeiame);
        btnLoginWithDifUser = findViewById(R.id.btnRefusedAuthorizationLoginWithDifUser);

        Constant.buttonEffect(btnLeiame);
        Constant.buttonEffect(btnLoginWithDifUser);
    }

    private void setupListeners(){
        btnLeiame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertLeiame();
            }
        });

        btnLoginWithDifUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves "keeplogged" unchanged, unlike goBack.
                Intent intent = new Intent(RefusedAuthorization.this, Login.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Shows the refusal message; the OK button only closes the dialog.
     */
    private void createAlertLeiame(){
        AlertDialog.Builder builder = new AlertDialog.Builder(RefusedAuthorization.this);

        String stringText = "Sua permissão de usar o app foi recusada!\n Os administradores recusaram sua permissão para utilizar o aplicativo. Para maiores informações entrar em contato com contato@medvale.example";

        builder.setMessage(stringText);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // Replaces the placeholder, so goBack dismisses this dialog if it is still open.
        alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // super.onOptionsItemSelected is still called after goBack, for every item.
        if (id == R.id.menuback) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack(){

        // Cleared before MainActivity starts; otherwise its checkUserIsLoggedIn would read the
        // type again and send a still-refused user straight back here. commit is synchronous, so
        // the value is stored before that check runs.
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        editor.putBoolean("keeplogged", false);
        editor.commit();

        Intent intent = new Intent(RefusedAuthorization.this, MainActivity.class);
        alertDialog.dismiss();
        startActivity(intent);
        finish();
    }
}
