/*
 * Holding screen for an account that still needs an administrator's authorization. One button
 * shows an explanation dialog and the other opens Login to sign in as someone else. The dialog's
 * VOLTAR button, the menu back item and the back key all store "keeplogged" as false in
 * "MyPreferences" and return to MainActivity.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

public class WaitingAuthorization extends AppCompatActivity {

    AlertDialog alertDialog;
    Button btnLeiame, btnLoginWithDifUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_authorization);

        // Creating an empty dialog up front gives goBack a non-null alertDialog to dismiss even if
        // the explanation was never opened; createAlertLeiame replaces it with the real dialog.
        alertDialog = new AlertDialog.Builder(WaitingAuthorization.this).create();

        recoverItems();
        setupListeners();
    }

    private void recoverItems() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Recovering buttons
        btnLeiame = findViewById(R.id.btnWaitingAuthorizationActivityLeiame);
        btnLoginWithDifUser = findViewById(R.id.btnWaitingAuthorizationActivityLoginWithDifUser);
        Constant.buttonEffect(btnLeiame);
        Constant.buttonEffect(btnLoginWithDifUser);
    }

    private void setupListeners() {
        //btnLeiame
        btnLeiame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertLeiame();
            }
        });

        //btnLoginWithDifUser
        btnLoginWithDifUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to Login leaves "keeplogged" unchanged, unlike the other exits.
                Intent intent = new Intent(WaitingAuthorization.this, Login.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void createAlertLeiame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WaitingAuthorization.this);
        builder.setMessage("Você fez tudo certo!\n Agora você precisa aguardar a autorização por um administrador da empresa para utilizar o sistema.");
        // OK's empty listener only lets the dialog close.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.setNegativeButton("VOLTAR", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Like goBack(), VOLTAR clears "keeplogged" so MainActivity does not send the user
                // straight back here.
                SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                editor.putBoolean("keeplogged", false);
                editor.commit();

                Intent intent = new Intent(WaitingAuthorization.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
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
     * commit() writes synchronously, so MainActivity already reads "keeplogged" as false when it
     * starts.
     */
    private void goBack(){

        //keep logged
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        editor.putBoolean("keeplogged", false);
        editor.commit();

        Intent intent = new Intent(WaitingAuthorization.this, MainActivity.class);
        // Dismissing first keeps a showing dialog from staying attached to a finishing activity;
        // on a dialog that is not showing it has no effect.
        alertDialog.dismiss();
        startActivity(intent);
        finish();
    }
}
