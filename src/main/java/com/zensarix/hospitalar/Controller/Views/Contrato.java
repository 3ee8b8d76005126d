/*
 * Shows a contract document loaded from the database and records the user's acceptance of it.
 * onCreate binds the views, shows a loading state, and reads the "contract" node once. When that
 * node has a url, the WebView opens it, the version goes into contractVersion, and both buttons
 * are enabled. Accepting compares the version saved in "MyPreferences" with contractVersion. A
 * different version asks for confirmation, writes a signature text under contract/signed and saves
 * the version locally. Every way out runs goBack, which dismisses the shared dialog and opens
 * UserAdminActivity.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class Contrato extends AppCompatActivity {

    WebView webContrato;
    Button btnAceitar, btnVer;
    TextView txtLabel;
    /**
     * Shared dialog slot: each new dialog replaces it, and goBack dismisses it and sets it to
     * null.
     */
    AlertDialog alertDialog;

    private String pdfUrl;
    private String contractVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contrato);
        // An empty dialog is created up front so the non-null checks before showing dialogs pass,
        // and so goBack has something to dismiss even if no dialog was shown.
        alertDialog = new AlertDialog.Builder(this).create();

        recoverItems();
        setupListeners();


    }

    private void setupListeners() {
        btnAceitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = getSharedPreferences("MyPreferences", MODE_PRIVATE);
                String versao = settings.getString("contractVersion", "");
                // Example: saved "3" and loaded "3" gives the already-signed message; nothing
                // saved reads as "" and leads to the confirmation dialog.
                if (versao.equals(contractVersion)) {
                    createAlertOk("Você já assinou este contrato.");
                } else {
                    createAlertAceitar();
                }


            }
        });

        btnVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Loads the document URL fetched in recoverItems again, so the same WebView can be
                // reopened after the user has navigated inside it.
                webContrato.getSettings().setJavaScriptEnabled(true);
                webContrato.loadUrl(pdfUrl);


            }
        });


    }

    private void createAlertAceitar() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Você confirma seu aceite no contrato abaixo?");

        builder.setPositiveButton("CONFIRMAR E ASSINAR O CONTRATO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores one text value under contract/signed with the current user's display name
                // and date; each acceptance replaces the previous value.
                ConfiguracaoFirebase.getReferenciaFirebase().child("contract").child("signed").setValue("Assinado por: " + ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getDisplayName() + " - Na data: " + Constant.getCurrentDate());
                createAlertContratoAssinado("Contrato assinado!");
                SharedPreferences settings = getSharedPreferences("MyPreferences", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Saving the version locally is what makes the next tap on the accept button show
                // the already-signed message.
                editor.putString("contractVersion", contractVersion);
                editor.commit();
            }
        });

        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Once goBack has set the field to null, this skips creating and showing the dialog.
        if (alertDialog != null) {

            alertDialog = builder.create();

            alertDialog.show();
        }
    }


    private void createAlertContratoAssinado(String mensagem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the only way out is OK, which leaves the screen through goBack.
        builder.setCancelable(false);
        builder.setMessage(mensagem);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                goBack();
            }
        });


        if (alertDialog != null) {

            alertDialog = builder.create();

            alertDialog.show();
        }
    }


    private void recoverItems() {

        webContrato = findViewById(R.id.webContrato);
        btnAceitar = findViewById(R.id.btnContratoAceitar);
        btnVer = findViewById(R.id.btnContratoVerContrato);
        txtLabel = findViewById(R.id.txtContratoLabel);

        // The read is asynchronous: registration returns at once, and the loading state set at the
        // end of this method is shown until this callback replaces it.
        ConfiguracaoFirebase.getReferenciaFirebase().child("contract").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    // A contract node without a url does nothing, so the buttons stay disabled and
                    // the loading label stays on screen.
                    if (dataSnapshot.child("url").exists()) {
                        webContrato.getSettings().setJavaScriptEnabled(true);
                        pdfUrl = dataSnapshot.child("url").getValue().toString();
                        webContrato.loadUrl(pdfUrl);
                        contractVersion = dataSnapshot.child("contractVersion").getValue().toString();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnAceitar.setEnabled(true);
                                btnAceitar.setBackgroundResource(R.drawable.buttonshapepadrao);
                                btnVer.setEnabled(true);
                                btnVer.setBackgroundResource(R.drawable.buttonshapepadrao);
                                txtLabel.setText("");
                            }
                        });
                        SharedPreferences settings = getSharedPreferences("MyPreferences", MODE_PRIVATE);
                        String versao = settings.getString("contractVersion", "");
                        if (versao.equals(dataSnapshot.child("contractVersion").getValue().toString())) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //mostra o botão de assinar como desabilitado, contrato já assinado

                                    btnAceitar.setClickable(true);
                                    // The button stays enabled and only its background shows it as
                                    // disabled, so a tap still reaches the already-signed message
                                    // in the click handler.
                                    btnAceitar.setBackgroundResource(R.drawable.buttonshapedisabled);

                                }
                            });

                        }
                    }


                } else {
                    // The error alert is shown when the contract node is absent or the read is
                    // cancelled.
                    createAlertOk("Erro, informar ao suporte");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                createAlertOk("Erro, informar ao suporte");
            }
        });

        // Disables both buttons until the contract data arrives, because pdfUrl and
        // contractVersion are still unset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnAceitar.setEnabled(false);
                btnAceitar.setBackgroundResource(R.drawable.buttonshapedisabled);
                btnVer.setEnabled(false);
                btnVer.setBackgroundResource(R.drawable.buttonshapedisabled);
                txtLabel.setText("CARREGANDO CONTRATO, AGUARDE...");
            }
        });
    }





    private void createAlertOk(String mensagem) {


        Constant.createAlertOK(this, mensagem);
    }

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
        super.onBackPressed();

        goBack();
    }

    private void goBack() {
        Intent intent = new Intent(this, UserAdminActivity.class);
        // dismiss needs a non-null field, which holds unless goBack already ran.
        alertDialog.dismiss();
        alertDialog = null;
        startActivity(intent);
        finish();
    }

}
