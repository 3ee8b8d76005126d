/*
 * Lets the user pick a start and an end date, then builds a PDF report of one employee's check-ins
 * and check-outs for one patient in that range. Two calendar dialogs fill six string fields, day,
 * month and year for each end. Once all six are set, each date change recomputes the day span and
 * recolors the generate button, and a click checks both again before fetching. The fetch reads the
 * node under the "databaseid" extra once from Firebase and pairs each qualifying checkin child
 * with the checkout child under the same key. It then adds to listCheckins the entries whose dates
 * pass Constant.dateDifference, sorts a non-empty list and hands it to TemplatePDF, which is then
 * asked to show the document.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.TemplatePDF;
import com.zensarix.hospitalar.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Reads the extras databaseid, nomePaciente, nomeFuncionario, from and anoSelected from its
 * starting intent, and passes all but anoSelected back to ListaCheckinMeses on leaving.
 */
public class ListaCheckinMesesFilterPDF extends AppCompatActivity {

    private Button btnDataInicial;
    private Button btnDataFinal;
    private Button btnGerarPDF;

    /**
     * Date parts are kept as unpadded decimal text, such as "5", "3" and "2024". An empty string
     * means the part is not chosen yet, and the generate click refuses while any of the six is
     * empty.
     */
    private String dataInicialDia = "";
    private String dataInicialMes = "";
    private String dataInicialAno = "";

    private String dataFinalDia = "";
    private String dataFinalMes = "";
    private String dataFinalAno = "";

    /**
     * Whole days from start to end, written only by dateDifferenceIsMenorQue31Dias and read back
     * as its result.
     */
    private int qtdDias = 0;

    /**
     * Entries for the current report, replaced by a fresh list on each valid click and filled only
     * by configCellAndAddToArray.
     */
    List<Checkin> listCheckins;
    /**
     * Set once the no-data alert has been shown for the current fetch, and cleared again on each
     * valid click.
     */
    boolean alreadyShownErrorMessage = false;

    /**
     * Last error alert built by createAlertErro. The date dialogs use their own local dialogs and
     * never set this field.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_checkin_meses_filter_pdf);
        recoverItems();
    }

    private void recoverItems(){

        // The chosen dates live only in fields, so keeping the screen in portrait stops a rotation
        // from recreating the activity and clearing them.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listCheckins = new ArrayList<>();

        btnDataInicial = findViewById(R.id.btnFiltroFolhaDePontoDataInicial);
        btnDataFinal = findViewById(R.id.btnFiltroFolhaDePontoDataFinal);
        btnGerarPDF = findViewById(R.id.btnFiltroFolhaDePontoGerarPDF);

        btnDataInicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertDataInicial();
            }
        });

        btnDataFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertDataFinal();
            }
        });

        btnGerarPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six parts must be set, and then the span must be 0 to 31 days. Each failure
                // shows its own alert, and nothing is fetched.
                if(!dataInicialDia.equals("") && !dataInicialMes.equals("") && !dataInicialAno.equals("") && !dataFinalDia.equals("") && !dataFinalMes.equals("") && !dataFinalAno.equals("")){
                    if(dateDifferenceIsMenorQue31Dias()) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Only the background changes; the listener stays active. The
                                // attention look comes back only when a date is picked again and
                                // checkIfGerarShouldBeAvailable runs.
                                btnGerarPDF.setBackgroundResource(R.drawable.buttonshapedisabled);
                            }
                        });
                        // The list and the no-data flag are reset before each fetch so that a
                        // repeated click does not add the same entries twice and shows its own message.
                        listCheckins = new ArrayList<>();
                        alreadyShownErrorMessage = false;
                        setListValuesAndRefreshScreen();
                    }
                    else
                        createAlertErro("As datas estão erradas. \nConfira se a diferença de dias não ultrapassa 31");
                } else createAlertErro("Ainda existe alguma data não preenchida");
            }
        });
    }

    private void setListValuesAndRefreshScreen(){
        // Reads the whole user node once through a single-value listener keyed by the databaseid
        // extra. The answer arrives asynchronously, so the list is filled and the PDF is built
        // inside onDataChange, not after this call returns.
        ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(getIntent().getStringExtra("databaseid").toString()).addListenerForSingleValueEvent(new ValueEventListener() {
            // The month filter compares ano*12+mes, so December 2023 gives 24288 and January 2024
            // gives 24289, which keeps the order right across a year boundary.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //BUSCA O FUNCIONÁRIO
                if(dataSnapshot.exists()) {

                    //parcourir les elements: checkin
                    for (DataSnapshot dataSnapshotCheckin : dataSnapshot.child("checkin").getChildren()) {

                        // Every month from the start date's to the end date's is matched here, so
                        // a month lying wholly inside the range (February between late January
                        // and early March) is kept too. Exact day bounds are applied later in
                        // configCellAndAddToArray. A missing checkIn or nomePaciente child matches nothing.
                        if(dataSnapshotCheckin.exists() && Integer.parseInt(dataSnapshotCheckin.child("ano").getValue().toString()) * 12 + Integer.parseInt(dataSnapshotCheckin.child("mes").getValue().toString()) >= Integer.parseInt(dataInicialAno) * 12 + Integer.parseInt(dataInicialMes)
                                && Integer.parseInt(dataSnapshotCheckin.child("ano").getValue().toString()) * 12 + Integer.parseInt(dataSnapshotCheckin.child("mes").getValue().toString()) <= Integer.parseInt(dataFinalAno) * 12 + Integer.parseInt(dataFinalMes)
                                && String.valueOf(dataSnapshotCheckin.child("checkIn").getValue()).equals("true")
                                && String.valueOf(dataSnapshotCheckin.child("nomePaciente").getValue()).equals(getIntent().getStringExtra("nomePaciente"))){

                            //parcourir les elements: checkout
                            for (DataSnapshot dataSnapshotCheckout : dataSnapshot.child("checkout").getChildren()) {
                                // Child keys under one node are unique, so at most one checkout
                                // matches a given checkin key. A checkin with no checkout under
                                // the same key adds nothing, not even the checkin itself.
                                if (dataSnapshotCheckout.exists() && dataSnapshotCheckout.getKey().toString().equals(dataSnapshotCheckin.getKey().toString())) {

                                    configCellAndAddToArray(dataSnapshotCheckin, dataSnapshotCheckout);
                                }
                            }
                        }
                    }

                    // A non-empty list is sorted and turned into a PDF, and an empty one brings a
                    // single alert. If the user node does not exist, neither happens.
                    if(listCheckins.size() > 0) {
                        //On a maintenant le tableau de code et on peut commencer à trier.
                        orderArray(listCheckins);
                        sendPDF();
                    }
                    else if(!alreadyShownErrorMessage){
                        alreadyShownErrorMessage = true;
                        createAlertErro("Não existe nenhum checkin deste funcionário neste paciente no intervalo selecionado");
                    }
                }
            }

            // A cancelled read shows nothing and leaves the button in its disabled look.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }



    /**
     * The order uses year, month, day, hour and minute. In a range that crosses months, day 28 of
     * the earlier month sorts before day 2 of the later one.
     */
    private void orderArray(List<Checkin> listCheckins){
        //trie par ordre croissant (année, mois, jour, heure, minute) avant de lancer le PDF
        Collections.sort(listCheckins, new Comparator<Checkin>() {
            public int compare(Checkin v1, Checkin v2) {
                // The sort key is "YYYY MM DD HH mm". Month, day, hour and minute are
                // zero-padded from their numbers so that string order matches numeric order; for
                // example, day 5 hour 9 gives "05 09", which sorts before "12 10". Any value other
                // than "TEMPO TOTAL" must parse as an integer, or the sort throws.
                String ordemV1 = v1.getAno() + " ";
                String ordemV2 = v2.getAno() + " ";

                // An entry whose day is "TEMPO TOTAL" is never parsed: its month, day, hour and
                // minute are appended as stored, so such entries cannot make the sort throw.
                if(v1.getDia().equals("TEMPO TOTAL"))
                    ordemV1 += v1.getMes() + " ";
                else if(Integer.parseInt(v1.getMes()) < 10)
                    ordemV1 += "0" + Integer.parseInt(v1.getMes()) + " ";
                else
                    ordemV1 += v1.getMes() + " ";

                if(v2.getDia().equals("TEMPO TOTAL"))
                    ordemV2 += v2.getMes() + " ";
                else if(Integer.parseInt(v2.getMes()) < 10)
                    ordemV2 += "0" + Integer.parseInt(v2.getMes()) + " ";
                else
                    ordemV2 += v2.getMes() + " ";

                if(v1.getDia().equals("TEMPO TOTAL"))
                    ordemV1 += v1.getDia();
                else if(Integer.parseInt(v1.getDia()) < 10)
                    ordemV1 += "0"+Integer.parseInt(v1.getDia());
                else
                    ordemV1 += v1.getDia();

                if(v2.getDia().equals("TEMPO TOTAL"))
                    ordemV2 += v2.getDia();
                else if(Integer.parseInt(v2.getDia()) < 10)
                    ordemV2 += "0"+Integer.parseInt(v2.getDia());
                else
                    ordemV2 += v2.getDia();

                if(v1.getDia().equals("TEMPO TOTAL"))
                    ordemV1 += " "+v1.getHora();
                else if(Integer.parseInt(v1.getHora()) < 10)
                    ordemV1 += " 0"+Integer.parseInt(v1.getHora());
                else
                    ordemV1 += " "+v1.getHora();

                if(v2.getDia().equals("TEMPO TOTAL"))
                    ordemV2 += " "+v2.getHora();
                else if(Integer.parseInt(v2.getHora()) < 10)
                    ordemV2 += " 0"+Integer.parseInt(v2.getHora());
                else
                    ordemV2 += " "+v2.getHora();

                if(v1.getDia().equals("TEMPO TOTAL"))
                    ordemV1 += " "+v1.getMinuto();
                else if(Integer.parseInt(v1.getMinuto()) < 10)
                    ordemV1 += " 0"+Integer.parseInt(v1.getMinuto());
                else
                    ordemV1 += " "+v1.getMinuto();

                if(v2.getDia().equals("TEMPO TOTAL"))
                    ordemV2 += " "+v2.getMinuto();
                else if(Integer.parseInt(v2.getMinuto()) < 10)
                    ordemV2 += " 0"+Integer.parseInt(v2.getMinuto());
                else
                    ordemV2 += " "+v2.getMinuto();

                // The strings are compared character by character, so the padded fields line up.
                // The year is appended unpadded, which keeps the order right as long as years have
                // the same number of digits.
                return (ordemV1.compareToIgnoreCase(ordemV2));
            }});
    }

    /**
     * Builds two Checkin entries from one matching pair of snapshots, the checkin first and its
     * checkout second. Each entry is tested against the range on its own date, so one may be kept
     * while the other is dropped.
     */
    private void configCellAndAddToArray(DataSnapshot dataSnapshotCheckin, DataSnapshot dataSnapshotCheckout){
        //Configuration et stockage des datas dans les éléments //CHECKIN
        Checkin checkin = new Checkin();
        checkin.setLongitude(dataSnapshotCheckin.child("longitude").getValue().toString());
        checkin.setLatitude(dataSnapshotCheckin.child("latitude").getValue().toString());
        checkin.setDia(dataSnapshotCheckin.child("dia").getValue().toString());
        checkin.setMes(dataSnapshotCheckin.child("mes").getValue().toString());
        checkin.setAno(dataSnapshotCheckin.child("ano").getValue().toString());
        checkin.setHora(dataSnapshotCheckin.child("hora").getValue().toString());
        checkin.setMinuto(dataSnapshotCheckin.child("minuto").getValue().toString());
        checkin.setNomePaciente(dataSnapshotCheckin.child("nomePaciente").getValue().toString());
        checkin.setId(dataSnapshotCheckin.getKey().toString());

        //si le checkout est correct
        if(!dataSnapshotCheckin.child("checkoutCorrect").getValue().toString().toLowerCase().equals("true"))
            checkin.setCheckoutCorrect(false);
        else
            checkin.setCheckoutCorrect(true);


        // In the fetch path the caller has already required checkIn to be exactly "true", so this
        // branch sets true there. A missing child gives false.
        if(dataSnapshotCheckin.child("checkIn").exists()) {
            if (dataSnapshotCheckin.child("checkIn").getValue().toString().toLowerCase().equals("true"))
                checkin.setCheckIn(true);
            else
                checkin.setCheckIn(false);
        }
        else checkin.setCheckIn(false);



        // The range and the record dates are built as unpadded d/m/yyyy text, such as "5/3/2024",
        // the same shape dateDifferenceIsMenorQue31Dias parses. An entry is kept when its
        // difference from the start date is zero or more and from the end date zero or less.
        String dataInicial = dataInicialDia+"/"+dataInicialMes+"/"+dataInicialAno;
        String dataFinal = dataFinalDia+"/"+dataFinalMes+"/"+dataFinalAno;
        String dataCheckin = checkin.getDia()+"/"+checkin.getMes()+"/"+checkin.getAno();

        if(Constant.dateDifference(dataInicial, dataCheckin) >= 0
                && Constant.dateDifference(dataFinal, dataCheckin) <= 0)
            listCheckins.add(checkin);


        //Configuration des données Checkout
        Checkin checkout = new Checkin();
        checkout.setLongitude(dataSnapshotCheckout.child("longitude").getValue().toString());
        checkout.setLatitude(dataSnapshotCheckout.child("latitude").getValue().toString());
        checkout.setDia(dataSnapshotCheckout.child("dia").getValue().toString());
        checkout.setMes(dataSnapshotCheckout.child("mes").getValue().toString());
        checkout.setAno(dataSnapshotCheckout.child("ano").getValue().toString());
        checkout.setHora(dataSnapshotCheckout.child("hora").getValue().toString());
        // The patient name is copied from the checkin snapshot; the checkout's own nomePaciente
        // child is not read.
        checkout.setNomePaciente(dataSnapshotCheckin.child("nomePaciente").getValue().toString());
        checkout.setMinuto(dataSnapshotCheckout.child("minuto").getValue().toString());
        checkout.setId(dataSnapshotCheckout.getKey().toString());

        //si le checkout est correct
        if(!dataSnapshotCheckout.child("checkoutCorrect").getValue().toString().toLowerCase().equals("true"))
            checkout.setCheckoutCorrect(false);
        else
            checkout.setCheckoutCorrect(true);

        String dataCheckout = checkout.getDia()+"/"+checkout.getMes()+"/"+checkout.getAno();

        if(Constant.dateDifference(dataInicial, dataCheckout) >= 0
                && Constant.dateDifference(dataFinal, dataCheckout) <= 0)
            listCheckins.add(checkout);
    }

    private void requestPermission(){

        // Hides the last alert from createAlertErro, so one must have been built before this runs,
        // or the field is still null.
        alertDialog.hide();
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
    }

    /**
     * Expects listCheckins to be sorted already. The document is opened first, filled with header,
     * title, range text and table in that order, and closed before viewPDF.
     */
    private void sendPDF(){

        //Instancier le template
        TemplatePDF templatePDF = new TemplatePDF(getApplicationContext());
        //Create the doc
        templatePDF.openDocument();

        // The logo is re-encoded to PNG bytes because iText's Image.getInstance reads encoded
        // image data. PNG is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.mipmap.imghospitalarlogohomecare)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image myImg = null;
        // If iText cannot read the bytes, the error is only printed. The document then goes on
        // without the logo header and starts at the title.
        try {
            myImg = Image.getInstance(stream.toByteArray());
            templatePDF.addCabecalhoCheckin(myImg, "Empresa Exemplo" + "\n" + "Rua Exemplo, 100 - Centro" + "\n" + "Cidade Exemplo/UF - CEP 00.000-000" + "\n" + "Tel: (00) 0000-0000");
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        templatePDF.addTitleRelatorio("FOLHA DE PRODUTIVIDADE", 15);
        // The range is shown as entered, for example 5/3/2024 to 4/4/2024, without padding.
        templatePDF.addCabecalhoDoRelatorio(
                "Nome funcionário: "+getIntent().getStringExtra("nomeFuncionario")+
                        "\nPaciente: "+getIntent().getStringExtra("nomePaciente")+
                        "\nData inicial da folha de ponto: "+dataInicialDia+"/"+dataInicialMes+"/"+dataInicialAno+
                        "\nData final da folha de ponto: "+dataFinalDia+"/"+dataFinalMes+"/"+dataFinalAno, 12);



        // The list passed here is the sorted field listCheckins.
        templatePDF.addTableCheckinFiltered(listCheckins, 8, Integer.parseInt(dataInicialDia), Integer.parseInt(dataFinalDia), Integer.parseInt(dataInicialMes), Integer.parseInt(dataFinalMes), Integer.parseInt(dataInicialAno), Integer.parseInt(dataFinalAno));
        //Close the doc
        templatePDF.closeDocument();

        //Mettre l'intent pour la page ViewPDF
        Intent intent = new Intent(this, ViewPDF.class);
        // The ViewPDF intent carries the same extras onward, plus mesSelected set to the start
        // month. anoSelected is forwarded from the incoming intent, not taken from the chosen
        // dates.
        intent.putExtra("from", getIntent().getStringExtra("from"));
        intent.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
        intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
        intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
        intent.putExtra("mesSelected", dataInicialMes);
        intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
        // The intent is stored on the template rather than started here; this method never calls
        // startActivity.
        templatePDF.intentFrom = intent;

        templatePDF.viewPDF();
    }

    /**
     * Only recolors the button, since the click handler repeats these checks itself, so the color
     * is a hint and not a guard. It is called from calendar listeners already on the UI thread,
     * where runOnUiThread runs the task at once.
     */
    private void checkIfGerarShouldBeAvailable(){
        if(dataInicialDia.equals("") || dataInicialMes.equals("") || dataInicialAno.equals("") || dataFinalDia.equals("") || dataFinalMes.equals("") || dataFinalAno.equals("") )
            btnGerarPDF.setBackgroundResource(R.drawable.buttonshapedisabled);
        else {
            if(dateDifferenceIsMenorQue31Dias())
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        btnGerarPDF.setBackgroundResource(R.drawable.buttonshapecallattention);
                    }
                });
            else
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        btnGerarPDF.setBackgroundResource(R.drawable.buttonshapedisabled);
                    }
                });
        }
    }

    /**
     * Parses both dates with the pattern dd/MM/yyyy, which also accepts the unpadded parts, and
     * floors the millisecond gap to whole days. For example, 1/1/2024 to 1/2/2024 gives 31 and
     * passes, 1/1/2024 to 2/2/2024 gives 32 and fails, and an end before the start gives a
     * negative count and fails.
     */
    private boolean dateDifferenceIsMenorQue31Dias(){
        String dateStart = dataInicialDia+"/"+dataInicialMes+"/"+dataInicialAno;
        String dateStop = dataFinalDia+"/"+dataFinalMes+"/"+dataFinalAno;

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        Date d1 = null;
        Date d2 = null;

        try {

            d1 = format.parse(dateStart);
            d2 = format.parse(dateStop);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            long diffDays = diff / (24 * 60 * 60 * 1000);

            qtdDias = Integer.parseInt(Long.toString(diffDays));


        } catch (Exception e) {
            // On a parse failure only a log line is written, and qtdDias keeps the value from the
            // previous successful call.
            Constant.print("ERRO: "+e);
        }

        return (qtdDias < 32 && qtdDias >= 0) ? true : false; //32 not included in real (>31 would be enough)
    }

    //Error Message
    private void createAlertErro(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(ListaCheckinMesesFilterPDF.this);
        builder.setMessage(message);
        // The OK handler can be empty because an AlertDialog button closes the dialog by itself.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        // Kept in the field so that requestPermission can hide it later.
        alertDialog = builder.create();
        //só se o AlertDialog for diferente de null
        if(alertDialog != null)
            alertDialog.show();
    }

    private void createAlertDataInicial(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ListaCheckinMesesFilterPDF.this);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_with_calendar, null);
        builder.setView(dialogView);
        CalendarView calendarView = dialogView.findViewById(R.id.alertCalendarView);
        builder.setMessage("ESCOLHA UMA DATA PARA EXPIRAÇÃO DO AVISO");
        // This local dialog shadows the field, so picking a date never replaces the error alert
        // held there; the listener below closes over this local.
        AlertDialog alertDialog = builder.create();

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int ano, int mes, int dia) {
                dataInicialDia = "" + dia;
                // CalendarView months are zero-based, so March arrives as 2 and is stored as "3".
                // Day and month stay unpadded.
                dataInicialMes = "" + (mes + 1);
                dataInicialAno = "" + ano;

                // Runs after all three start parts are updated, so the button look reflects the
                // new date.
                checkIfGerarShouldBeAvailable();
                btnDataInicial.setText(dataInicialDia+"/"+dataInicialMes+"/"+dataInicialAno);
                alertDialog.hide();
            }
        });
        //ALERT
        alertDialog.show();
    }

    private void createAlertDataFinal(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ListaCheckinMesesFilterPDF.this);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_with_calendar, null);
        builder.setView(dialogView);
        CalendarView calendarView = dialogView.findViewById(R.id.alertCalendarView);
        builder.setMessage("ESCOLHA UMA DATA PARA EXPIRAÇÃO DO AVISO");
        // Same flow as createAlertDataInicial for the end date. Nothing here checks the order of
        // the two dates: an end before the start shows up later as a negative span.
        AlertDialog alertDialog = builder.create();

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int ano, int mes, int dia) {
                dataFinalDia = "" + dia;
                dataFinalMes = "" + (mes + 1);
                dataFinalAno = "" + ano;

                checkIfGerarShouldBeAvailable();
                btnDataFinal.setText(dataFinalDia+"/"+dataFinalMes+"/"+dataFinalAno);
                alertDialog.hide();
            }
        });
        //ALERT
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After goBack finishes the activity, the item is still passed on to the superclass
        // handler.
        if(item.getItemId() == R.id.menuback) {
            Constant.menuItemButtonEffect(item);

            goBack();
        }

        return super.onOptionsItemSelected(item);
    }

    private void goBack(){
        // Starts the month list anew with the extras it needs and finishes this screen, so it is
        // not left on the back stack. anoSelected is not passed back.
        Intent intent = new Intent(this, ListaCheckinMeses.class);
        intent.putExtra("from", getIntent().getStringExtra("from"));
        intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
        intent.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
        intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through goBack instead of the default pop, so the month list is opened again
        // with its extras.
        goBack();
    }
}
