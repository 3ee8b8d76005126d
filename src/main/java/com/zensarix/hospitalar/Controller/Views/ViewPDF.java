/*
 * Shows a PDF file in a PDFView, taking its path from the "pdfPath" extra, and lets the user share
 * it by email or another app through the app's FileProvider. The "from" extra names the screen
 * that opened this one. When it is "gerarFolhaDePonto" it triggers a warning dialog, and goBack
 * uses it to pick the screen to return to and the extras that screen needs to rebuild its state.
 * Every caller must supply "from", and some branches also read further extras such as "fromTipo".
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zensarix.hospitalar.Controller.Checkin.GerarFolhaDePonto;
import com.zensarix.hospitalar.Controller.Checkin.ListaCheckinMeses;
import com.zensarix.hospitalar.Controller.Gastos.ListaControleGastos;
import com.zensarix.hospitalar.Controller.Relatorio.CompleteDataRelatorioTipo1;
import com.zensarix.hospitalar.Controller.Relatorio.CompleteDataRelatorioTipo2;
import com.zensarix.hospitalar.Controller.Relatorio.ListaRelatorio;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class ViewPDF extends AppCompatActivity {

    AlertDialog alertDialog;
    private PDFView pdfView;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);

        //maisDe4Checkins
        if(getIntent().getStringExtra("from").equals("gerarFolhaDePonto") && !getIntent().getStringExtra("maisDe4Checkins").equals("")){
            createAlertMaisDe4Checkins();
        }

        pdfView = findViewById(R.id.pdfView);

        // With no "pdfPath" key the path defaults to "", and with no extras at all file stays
        // null; both share actions read this same field.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            file = new File(extras.getString("pdfPath", ""));
            Constant.print("PDF CRIADO PATH: " + extras.getString("pdfPath", ""));
        }


        // Pages are swiped along the horizontal axis with double-tap zoom, and load() starts
        // rendering the file.
        pdfView
                .fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(true)
                .enableDoubletap(true)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .load();
    }

    /**
     * The dialog appends the "maisDe4Checkins" text as received, after explaining that users with
     * more than four check-ins/outs on some day are left out of the timesheet.
     */
    private void createAlertMaisDe4Checkins() {
        Constant.createAlertEntendi(ViewPDF.this, "Os seguintes usuários possuem " +
                        "ao menos um dia em que fizeram mais de QUATRO ENTRADAS/SAÍDAS" +
                        " e por isso não aparecerão em sua folha de ponto: \n" + getIntent().getStringExtra("maisDe4Checkins"));
    }

    /**
     * MENU BACK
     *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menupdf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.menupdfback) {

            //Effect when menu button is clicked
            Constant.menuItemButtonEffect(item);

            //Return to the previous screen
            goBack();
        }
        // The share dialog has three buttons: EMAIL as positive, WHATSAPP as negative and CANCELAR
        // as neutral. CANCELAR's empty listener relies on the dialog closing itself when any
        // button is pressed.
        if(id == R.id.menupdfshare) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ViewPDF.this);
            builder.setMessage("Deseja compartilhar por EMAIL ou pelo WhatsApp?");
            builder.setPositiveButton("EMAIL", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Relatório PDF");
                    // The recipient is the signed-in user's own email address, so by default the
                    // report is mailed to themselves; getCurrentUser() must not be null here.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getEmail()});
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Segue em anexo o relatório PDF gerado pelo aplicativo da Clinica Modelo\n\nAtenciosamente,\nEquipe do App");
                    // The PDF goes out as a content URI of the app's FileProvider, readable by the
                    // receiving app through the read grant.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ViewPDF.this, getPackageName() + ".fileprovider", file));
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(emailIntent);
                }
            });
            builder.setNegativeButton("WHATSAPP", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // No target package is set, so the intent is not tied to WhatsApp: any app
                    // that accepts application/pdf through ACTION_SEND can receive it, and the
                    // system resolves which one does.
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("application/pdf");
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    // getUriForFile needs the authority to match a provider the app declares and
                    // the file to lie under a path that provider exposes; otherwise it throws
                    // IllegalArgumentException.
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ViewPDF.this, getPackageName() + ".fileprovider", file));
                    whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(whatsappIntent);
                }
            });
            builder.setNeutralButton("CANCELAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog = builder.create();
            alertDialog.show();

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        goBack();
    }
    /**
     * Rebuilds the intent for the calling screen from this activity's own extras, copying back
     * only what that screen reads. For example, "from" equal to "adminVerTodosDoMes" returns to
     * ListaRelatorio with "from" rewritten to "verRelatorio".
     */
    private void goBack(){

        Intent intent;

        if(getIntent().getStringExtra("from").equals("verCheckin")){
            intent = new Intent(ViewPDF.this, ListaCheckinMeses.class);

            //Parâmetros para voltar para a tela ListaCheckinMeses
            intent.putExtra("from",  getIntent().getStringExtra("from"));
            intent.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
            intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
            intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
            intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
            intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));

        }
        else if(getIntent().getStringExtra("from").equals("ver")){
            // The "ver" entry keeps the worker name under "nome" in this intent, and it is passed
            // back renamed as "nomeFuncionario" along with databaseid.
            intent = new Intent(ViewPDF.this, ListaCheckinMeses.class);

            //Parâmetros para voltar para a tela ListaCheckinMeses
            intent.putExtra("from",  getIntent().getStringExtra("from"));
            intent.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
            intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nome"));

        }
        else if(getIntent().getStringExtra("from").equals("gerarFolhaDePonto")){
            // GerarFolhaDePonto gets only "from" back and must rebuild the rest of its state
            // itself.
            intent = new Intent(ViewPDF.this, GerarFolhaDePonto.class);

            //Parâmetros para voltar para a tela GerarFolhaDePonto
            intent.putExtra("from",  getIntent().getStringExtra("from"));

        }
        else if(getIntent().getStringExtra("from").equals("adminVerListaGastos")) {
            intent = new Intent(ViewPDF.this, ListaControleGastos.class);

            // Parâmetros para voltar para a tela ListaControleGastos
            intent.putExtra("from", getIntent().getStringExtra("from"));
            intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
            intent.putExtra("month", getIntent().getStringExtra("month"));
            intent.putExtra("year", getIntent().getStringExtra("year"));
            intent.putExtra("day", getIntent().getStringExtra("day"));
        }

        else if(getIntent().getStringExtra("from").equals("adminVerTodosDoMes")) {
            intent = new Intent(ViewPDF.this, ListaRelatorio.class);

            //Parâmetros para voltar para a tela ListaRelatorio
            intent.putExtra("funcaoSelected",  getIntent().getStringExtra("funcaoSelected"));
            intent.putExtra("nomeFuncionario",  getIntent().getStringExtra("nomeFuncionario"));
            intent.putExtra("mesSelected",  getIntent().getStringExtra("mesSelected"));
            intent.putExtra("anoSelected",  getIntent().getStringExtra("anoSelected"));
            intent.putExtra("nome",  getIntent().getStringExtra("nome"));
            intent.putExtra("convenio",  getIntent().getStringExtra("convenio"));
            intent.putExtra("complexidade",  getIntent().getStringExtra("complexidade"));
            intent.putExtra("carteirinha",  getIntent().getStringExtra("carteirinha"));
            intent.putExtra("datanascimento",  getIntent().getStringExtra("datanascimento"));
            intent.putExtra("funcaoFuncionario", getIntent().getStringExtra("funcaoFuncionario"));
            intent.putExtra("idFuncionario", getIntent().getStringExtra("idFuncionario"));
            intent.putExtra("id", getIntent().getStringExtra("id"));
            intent.putExtra("from",  "verRelatorio");

        }
        else {

            // Any other "from" value returns to a report form. A "fromTipo" of "1" picks
            // CompleteDataRelatorioTipo1, which also gets "texto", and every other string picks
            // CompleteDataRelatorioTipo2; "fromTipo" must be present or this line throws.
            if(getIntent().getStringExtra("fromTipo").equals("1")){
                //Parâmetros para voltar para a tela CompleteDataRelatorioTipo1
                intent = new Intent(ViewPDF.this, CompleteDataRelatorioTipo1.class);
                intent.putExtra("mesSelected",  getIntent().getStringExtra("mesSelected"));
                intent.putExtra("anoSelected",  getIntent().getStringExtra("anoSelected"));
                intent.putExtra("nome",  getIntent().getStringExtra("nome"));
                intent.putExtra("convenio",  getIntent().getStringExtra("convenio"));
                intent.putExtra("complexidade",  getIntent().getStringExtra("complexidade"));
                intent.putExtra("carteirinha",  getIntent().getStringExtra("carteirinha"));
                intent.putExtra("datanascimento",  getIntent().getStringExtra("datanascimento"));
                intent.putExtra("funcaoFuncionario",  getIntent().getStringExtra("funcaoFuncionario"));
                intent.putExtra("idFuncionario",  getIntent().getStringExtra("idFuncionario"));
                intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
                intent.putExtra("diaSelected", getIntent().getStringExtra("diaSelected"));
                intent.putExtra("id", getIntent().getStringExtra("id"));
                intent.putExtra("texto", getIntent().getStringExtra("texto"));
            }else{
                //Parâmetros para voltar para a tela CompleteDataRelatorioTipo2
                intent = new Intent(ViewPDF.this, CompleteDataRelatorioTipo2.class);
                intent.putExtra("mesSelected",  getIntent().getStringExtra("mesSelected"));
                intent.putExtra("anoSelected",  getIntent().getStringExtra("anoSelected"));
                intent.putExtra("diaSelected",  getIntent().getStringExtra("diaSelected"));
                intent.putExtra("nome",  getIntent().getStringExtra("nome"));
                intent.putExtra("id", getIntent().getStringExtra("id"));
                intent.putExtra("funcaoFuncionario", getIntent().getStringExtra("funcaoFuncionario"));
                intent.putExtra("idFuncionario", getIntent().getStringExtra("idFuncionario"));
                intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
                intent.putExtra("convenio",  getIntent().getStringExtra("convenio"));
                intent.putExtra("complexidade",  getIntent().getStringExtra("complexidade"));
                intent.putExtra("carteirinha",  getIntent().getStringExtra("carteirinha"));
                intent.putExtra("datanascimento",  getIntent().getStringExtra("datanascimento"));
            }

            // "verRelatorioAutonomo" is passed on unchanged, and every other value goes back as
            // "verRelatorio" together with "funcaoSelected". For example, "from" "verRelatorio"
            // with "fromTipo" "2" reopens CompleteDataRelatorioTipo2 with "from" "verRelatorio".
            if(getIntent().getStringExtra("from").equals("verRelatorioAutonomo")) {
                intent.putExtra("from", "verRelatorioAutonomo");
            }else{
                intent.putExtra("from", "verRelatorio");
                intent.putExtra("funcaoSelected", getIntent().getStringExtra("funcaoSelected"));
            }

        }
        // finish drops the viewer from the back stack, and the target screen is started as a new
        // activity built from the copied extras.
        startActivity(intent);
        finish();
    }
}
