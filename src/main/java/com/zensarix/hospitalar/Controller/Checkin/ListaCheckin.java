/*
 * Shows one month of a patient's check-ins and checkouts, read from the Firebase Realtime Database
 * node of one user, with a day search, a month calendar and a PDF report. onCreate calls
 * recoverItems, which attaches a persistent ValueEventListener. Each data change clears
 * listCheckins, the per-day counters and tempoTotal. Then, for every matching check-in that has a
 * checkout under the same key, it reads the checkout node once and calls configCellAndAddToArray.
 * That method adds the pair, recomputes the single "TEMPO TOTAL" row in updateTempoTotal and calls
 * reorderArray, which sorts, colors and rebuilds the adapter, the search watcher and the calendar.
 * goBack and the row dialog's buttons leave through startNewActivity, which detaches the listener
 * first, and the intent extras "from", "mesSelected", "anoSelected", "databaseid", "nomePaciente"
 * and "nomeFuncionario" are read throughout and handed on to the screens opened from here.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zensarix.hospitalar.Controller.Views.MapsActivity;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.TemplatePDF;
import com.zensarix.hospitalar.R;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ListaCheckin extends AppCompatActivity {

    /**
     * Every row of the month: each check-in, its checkout and one "TEMPO TOTAL" row. It is
     * replaced by a new list on each data change and sorted in place by reorderArray, which hands
     * this same list object to a new adapter.
     */
    List<Checkin> listCheckins;
    CompactCalendarView calendar;
    /**
     * Rebuilt by reorderArray on every change, so after a refresh the full list shows again even
     * if search text is still typed.
     */
    CustomAdapter myCustomAdapter;
    /**
     * Holds the dialog most recently created by any alert method in this class. It is built empty
     * in onCreate so goBack can dismiss it before any alert has been shown.
     */
    AlertDialog alertDialog;
    /**
     * The synthetic total row. It is null until the first pair of a data change arrives, is
     * created once per change, and is then updated in place by updateTempoTotal.
     */
    Checkin tempoTotal = null;
    ListView listView;
    EditText edtSearch;
    /**
     * Text length recorded before each edit, so onTextChanged can tell a deletion from an
     * insertion.
     */
    private int previousLength;
    /**
     * Color toggle for pairs of rows, 0 for white and 1 for gray. It is not reset between calls of
     * reorderArray, so the color of the first pair depends on how many pairs earlier calls
     * colored.
     */
    int alternanciaDeBG = 0;
    /**
     * Number of check-ins per day of month, indexed by the parsed day, so 32 slots let day 31
     * index directly. checkoutCount does the same for checkouts, and checkinCountIsCorrect reads
     * both before a PDF is built.
     */
    int[] checkinCount;
    int[] checkoutCount;
    /**
     * Kept together with valueEventRef so startNewActivity can detach the persistent listener from
     * the same reference it was added to.
     */
    ValueEventListener valueEventListener = null;
    DatabaseReference valueEventRef = null;
    /**
     * Set the first time the incomplete-data alert is shown and never cleared, so that alert
     * appears at most once per activity instance.
     */
    private boolean onlyOneAlert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_checkin);

        // An empty dialog, so alertDialog is not null when goBack dismisses it before any other
        // alert was created.
        alertDialog = new AlertDialog.Builder(ListaCheckin.this).create();

        // recoverItems sets a loading title; the month title set next replaces it, and
        // reorderArray sets its own title once data arrives.
        recoverItems();

        // The extra is a month number as text, "1" to "12"; setTitleWithMonth leaves the title
        // unchanged for any other number.
        int mesSelected = Integer.parseInt(getIntent().getStringExtra("mesSelected"));
        setTitleWithMonth(mesSelected);
    }

    /**
     * Called from reorderArray after every rebuild. The listener and the shown month are therefore
     * set again, and the events are rebuilt from the latest listCheckins.
     */
    private void configCalendar(){

        calendar = findViewById(R.id.calendarListaCheckin);
        calendar.setUseThreeLetterAbbreviation(false);
        calendar.shouldScrollMonth(false);
        calendar.setCurrentDayBackgroundColor(getResources().getColor(R.color.white));

        //Do stuff when clicked at date
        calendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Date.getDate gives the day of month, 1 to 31, which is what the day matching
                // below compares with the stored day strings.
                updateCalendarWithCheckinInThisDate(dateClicked.getDate());
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {

            }
        });

        // The deprecated Date constructor takes the year minus 1900 and a zero-based month. For
        // example, mesSelected "3" becomes month index 2 on day 1, so the calendar opens on the
        // selected month.
        Date date = new Date(Integer.parseInt(getIntent().getStringExtra("anoSelected")) - 1900, Integer.parseInt(getIntent().getStringExtra("mesSelected")) - 1, 1);

        calendar.setCurrentDate(date);

        setAllCheckinEvents();
    }

    private void setAllCheckinEvents(){

        // The events of an earlier call are dropped, so each check-in has one event.
        calendar.removeAllEvents();
        // Only check-in rows with year, month and day all set get an event; the total row has
        // empty year and month and so never gets one. For example, mes "03" and dia "05" put a dot
        // on the fifth of that month, labeled with the stored hour and minute.
        for( Checkin ch : listCheckins ){
            if(!ch.getAno().equals("") && !ch.getMes().equals("") && !ch.getDia().equals("") && ch.isCheckIn() ){
                Date date = new Date(Integer.parseInt(ch.getAno()) - 1900, Integer.parseInt(ch.getMes()) - 1, Integer.parseInt(ch.getDia()));
                Event ev = new Event(getResources().getColor(R.color.blue), date.getTime(), "Checkin: " + ch.getHora() + ":" + ch.getMinuto());
                calendar.addEvent(ev);
            }
        }

    }

    /**
     * Runs when a calendar day is tapped. It moves the current-day highlight and replaces the
     * adapter's rows with that day's check-ins and their checkouts.
     */
    private void updateCalendarWithCheckinInThisDate(int dateSelected){

        //se a data selecionada for a data atual entao mudar a cor do background
        Date dataAtual = new Date(Integer.parseInt(Constant.getCurrentYear()), Integer.parseInt(Constant.getCurrentMonth()), Integer.parseInt(Constant.getCurrentDay()));
        Date dataSelecionada = new Date(Integer.parseInt(getIntent().getStringExtra("anoSelected") ), Integer.parseInt(getIntent().getStringExtra("mesSelected")), dateSelected);
        if(dataAtual.compareTo(dataSelecionada) == 0) {
            calendar.setCurrentDayIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
            calendar.setCurrentDayBackgroundColor(getResources().getColor(R.color.red));
        } else {
            calendar.setCurrentDayIndicatorStyle(CompactCalendarView.NO_FILL_LARGE_INDICATOR);
            calendar.setCurrentDayBackgroundColor(getResources().getColor(R.color.white));
        }

        // Check-ins are picked by day, but checkouts are picked by key rather than by day. A
        // checkout made on the next day therefore still shows under its check-in's day.
        List<Checkin> listCheckinTemp = new ArrayList<>();

        for( Checkin ch : listCheckins ){

            if( ch.getDia().equals("TEMPO TOTAL") )
                listCheckinTemp.remove(ch);

            // Day strings are padded to two digits by configCellAndAddToArray. A tap on day 7
            // matches "07" through the second test, while day 17 matches "17" through the first.
            if(ch.isCheckIn() && !ch.getDia().equals("TEMPO TOTAL") && (ch.getDia().equals("" + dateSelected) || ch.getDia().equals("0" + dateSelected) )){
                listCheckinTemp.add(ch);

                for( Checkin checkout : listCheckins ){
                    //get only checkout's (checkin = false)
                    if(!checkout.isCheckIn() && checkout.getId().equals(ch.getId()) && !checkout.getDia().equals("TEMPO TOTAL")){
                        listCheckinTemp.add(checkout);
                    }
                }
            }
        }

        // The total row is not part of this list, so it is hidden while a day is selected.
        // Deleting search text afterwards puts the full listCheckins back.
        myCustomAdapter.setDataObjects(listCheckinTemp);
        myCustomAdapter.notifyDataSetChanged();

    }

    /**
     * Maps a month number to its Portuguese name for the screen title; numbers outside 1 to 12
     * match no case and leave the title as it was.
     */
    private void setTitleWithMonth(int month){
        switch (month){
            case 1 :
                setTitle("JANEIRO");
                break;
            case 2 :
                setTitle("FEVEREIRO");
                break;
            case 3 :
                setTitle("MARÇO");
                break;
            case 4 :
                setTitle("ABRIL");
                break;
            case 5 :
                setTitle("MAIO");
                break;
            case 6 :
                setTitle("JUNHO");
                break;
            case 7 :
                setTitle("JULHO");
                break;
            case 8 :
                setTitle("AGOSTO");
                break;
            case 9 :
                setTitle("SETEMBRO");
                break;
            case 10:
                setTitle("OUTUBRO");
                break;
            case 11:
                setTitle("NOVEMBRO");
                break;
            case 12:
                setTitle("DEZEMBRO");
                break;
        }

    }


    private void recoverItems(){

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView = findViewById(R.id.viewListViewListaCheckin);
        edtSearch = findViewById(R.id.edtListaCheckinProcurar);

        listCheckins = new ArrayList<>();

        // 32 slots, so the day number itself can be the index without subtracting one.
        checkinCount = new int[32];
        checkoutCount = new int[32];
        for( int i = 0; i< 31; i++) {
            checkinCount[i] = 0;
            checkoutCount[i] = 0;
        }

        setTitle("Carregando dados...");

        // Data is requested only when a user is signed in. Otherwise the title shows the error
        // text and the list stays empty.
        if(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser() != null){

            // Both branches attach the same listener logic to the same node. The "from" extra must
            // be present, since equals is called on it.
            if(getIntent().getStringExtra("from").equals("verFuncionario") || getIntent().getStringExtra("from").equals("verAutonomo")){
                setListValuesAndRefreshScreenVerAutonomoEFuncionario();
            } else {
                setListValuesAndRefreshScreen();
            }

        } else{
            setTitle("ERRO ENCONTRADO. INFORMAR SUPORTE.");
        }

    }

    /**
     * Attaches a persistent listener to the user node named by the "databaseid" extra. The node is
     * expected to hold a "checkin" child and a "checkout" child whose entries share keys, one
     * checkout per check-in.
     */
    private void setListValuesAndRefreshScreenVerAutonomoEFuncionario(){

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Every call rebuilds the month from the whole node, so the rows, counts and total
                // of an earlier call are dropped first.
                listCheckins = new ArrayList<>();
                checkinCount = new int[32];
                checkoutCount = new int[32];
                tempoTotal = null;

                // A missing node still calls reorderArray, now with the emptied list, which sets
                // the title to "LISTA VAZIA".
                if(dataSnapshot.exists()){

                    for(DataSnapshot snap : dataSnapshot.child("checkin").getChildren()){

                        if(snap.exists()){

                            // A check-in is kept only when its month, year, checkIn flag and
                            // patient name all match the extras. The month and year are compared
                            // as integers, so "3" and "03" both match. A missing checkIn or
                            // nomePaciente child matches nothing.
                            if( Integer.parseInt(snap.child("mes").getValue().toString()) == Integer.parseInt(getIntent().getStringExtra("mesSelected").toString()) &&
                                    Integer.parseInt(snap.child("ano").getValue().toString()) == Integer.parseInt(getIntent().getStringExtra("anoSelected").toString()) &&
                                    String.valueOf(snap.child("checkIn").getValue()).equals("true") &&
                                    String.valueOf(snap.child("nomePaciente").getValue()).equals(getIntent().getStringExtra("nomePaciente"))){

                                //GET CHECKIN (checkin = true)
                                if(!dataSnapshot.child("checkout").child(snap.getKey()).exists()){
                                    // A check-in without a checkout under the same key is skipped
                                    // here, so it never reaches the list, the day counters or the
                                    // total.
                                    continue;
                                }

                                // The checkout node is read once more for each matching check-in.
                                // The result arrives in a callback, and each callback adds its
                                // pair and calls reorderArray itself, so the screen fills one pair
                                // at a time.
                                dataSnapshot.child("checkout").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataCheckout) {

                                        for(DataSnapshot snapCo : dataCheckout.getChildren()){

                                            // Keys are unique within one Firebase node, so at most
                                            // one checkout matches a given check-in key.
                                            if(snapCo.exists() && snapCo.getKey().toString().equals(snap.getKey().toString())) {

                                                configCellAndAddToArray(snap, snapCo);
                                            }

                                        }

                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {}
                                });



                            }

                        }

                    }

                    // Runs with whatever pairs the callbacks have added by this point; later
                    // callbacks sort and redraw again.
                    reorderArray();

                } else {

                    reorderArray();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        };


        // The listener is on the whole user node. Any change beneath it, not only in the two
        // children read here, refires onDataChange and rebuilds the list.
        valueEventRef = ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(getIntent().getStringExtra("databaseid").toString()).getRef();
        valueEventRef.addValueEventListener(valueEventListener);
    }


    /**
     * Same steps as setListValuesAndRefreshScreenVerAutonomoEFuncionario on the same node;
     * recoverItems picks this one when "from" is neither view mode.
     */
    private void setListValuesAndRefreshScreen(){

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Every call rebuilds the month from the whole node, so the rows, counts and total
                // of an earlier call are dropped first.
                listCheckins = new ArrayList<>();
                checkinCount = new int[32];
                checkoutCount = new int[32];
                tempoTotal = null;

                if(dataSnapshot.exists()){

                    for(DataSnapshot snap : dataSnapshot.child("checkin").getChildren()){

                        if(snap.exists()){

                            if( Integer.parseInt(snap.child("mes").getValue().toString()) == Integer.parseInt(getIntent().getStringExtra("mesSelected").toString()) &&
                                    Integer.parseInt(snap.child("ano").getValue().toString()) == Integer.parseInt(getIntent().getStringExtra("anoSelected").toString()) &&
                                    String.valueOf(snap.child("checkIn").getValue()).equals("true") &&
                                    String.valueOf(snap.child("nomePaciente").getValue()).equals(getIntent().getStringExtra("nomePaciente"))){


                                //GET CHECKIN (checkin = true)
                                if(!dataSnapshot.child("checkout").child(snap.getKey()).exists()){
                                    continue;
                                }

                                dataSnapshot.child("checkout").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataCheckout) {

                                        for(DataSnapshot snapCo : dataCheckout.getChildren()){

                                            if(snapCo.exists() && snapCo.getKey().toString().equals(snap.getKey().toString())) {

                                                configCellAndAddToArray(snap, snapCo);
                                            }

                                        }

                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {}
                                });



                            }

                        }

                    }

                    reorderArray();

                } else {

                    reorderArray();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        };

        valueEventRef = ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(getIntent().getStringExtra("databaseid").toString()).getRef();
        valueEventRef.addValueEventListener(valueEventListener);
    }

    /**
     * Turns one check-in snapshot and its checkout snapshot into two rows, adds them to
     * listCheckins and to the per-day counts, then updates the total and re-sorts. Every child
     * read through getValue here must exist on its snapshot, because the value is dereferenced.
     */
    private void configCellAndAddToArray(DataSnapshot snap, DataSnapshot snapCo){

        //set checkin
        Checkin ck = new Checkin();
        ck.setLongitude(snap.child("longitude").getValue().toString());
        ck.setLatitude(snap.child("latitude").getValue().toString());
        // Day and month are padded to two digits, so "5" becomes "05". The sort key, the calendar
        // day match and the exact-text day search all depend on this width; the year is stored as
        // read.
        String c = snap.child("dia").getValue().toString();
        if(c.length() < 2){
            c = "0" + c;
        }
        ck.setDia(c);

        c = snap.child("mes").getValue().toString();
        if(c.length() < 2){
            c = "0" + c;
        }
        ck.setMes(c);

        ck.setAno(snap.child("ano").getValue().toString());

        ck.setHora(snap.child("hora").getValue().toString());
        ck.setMinuto(snap.child("minuto").getValue().toString());
        ck.setNomePaciente(snap.child("nomePaciente").getValue().toString());
        // The id is the check-in's key, which pairs this row with the checkout row carrying the
        // same key.
        ck.setId(snap.getKey().toString());

        // Any value other than "true", in any letter case, marks the row incorrect. Such a row is
        // dropped from the total and triggers the incomplete-data alert in reorderArray.
        if(!snap.child("checkoutCorrect").getValue().toString().toLowerCase().equals("true")){
            ck.setCheckoutCorrect(false);
        } else {
            ck.setCheckoutCorrect(true);
        }

        // The callers shown pass only check-ins whose checkIn child reads "true", so this sets
        // true for them; a missing child would give false.
        if(snap.child("checkIn").exists()){
            if(snap.child("checkIn").getValue().toString().toLowerCase().equals("true")){
                ck.setCheckIn(true);
            } else {
                ck.setCheckIn(false);
            }
        } else {
            ck.setCheckIn(false);
        }

        // The total row is made once per data change, from the first pair that arrives. "TEMPO
        // TOTAL" in the day field is the marker the other methods test for, and its empty month
        // and year keep it off the calendar and at the end of the sort.
        if(tempoTotal == null) {
            tempoTotal = new Checkin();
            tempoTotal.setCheckoutCorrect(true);
            tempoTotal.setLongitude(snap.child("longitude").getValue().toString());
            tempoTotal.setLatitude(snap.child("latitude").getValue().toString());
            tempoTotal.setDia("TEMPO TOTAL");
            tempoTotal.setMes("");
            tempoTotal.setAno("");
            tempoTotal.setHora("00");
            tempoTotal.setMinuto("00");
            tempoTotal.setSortID("999");
            tempoTotal.setId(snap.getKey().toString());
            tempoTotal.setBg(R.mipmap.imgcellbggreen);
            listCheckins.add(tempoTotal);
        }

        //add to checkinCount
        checkinCount[Integer.parseInt(ck.getDia())] = checkinCount[Integer.parseInt(ck.getDia())] + 1;

        //add to listCheckins
        listCheckins.add(ck);

        //set checkout
        Checkin co = new Checkin();
        co.setLongitude(snapCo.child("longitude").getValue().toString());
        co.setLatitude(snapCo.child("latitude").getValue().toString());

        c = snapCo.child("dia").getValue().toString();
        if(c.length() < 2){
            c = "0" + c;
        }
        co.setDia(c);

        c = snapCo.child("mes").getValue().toString();
        if(c.length() < 2){
            c = "0" + c;
        }
        co.setMes(c);

        co.setAno(snapCo.child("ano").getValue().toString());

        co.setHora(snapCo.child("hora").getValue().toString());

        // The checkout row takes the patient name from the check-in snapshot, not from its own.
        co.setNomePaciente(snap.child("nomePaciente").getValue().toString());

        co.setMinuto(snapCo.child("minuto").getValue().toString());
        // Same key as the check-in, so getId pairs the two rows in the calendar filter, the
        // coloring and the total.
        co.setId(snapCo.getKey().toString());

        if(!snapCo.child("checkoutCorrect").getValue().toString().toLowerCase().equals("true")){
            co.setCheckoutCorrect(false);
        } else {
            co.setCheckoutCorrect(true);
        }

        //add to checkoutCount
        checkoutCount[Integer.parseInt(co.getDia())] = checkoutCount[Integer.parseInt(co.getDia())] + 1;

        //add to listCheckins
        listCheckins.add(co);

        // Recomputes the total from every row in the list after each pair, then re-sorts so the
        // new pair lands in date order.
        if(!ck.getDia().equals("TEMPO TOTAL"))
            updateTempoTotal();

        reorderArray();

    }

    /**
     * Derives the total as the sum of checkout clock times minus the sum of check-in clock times,
     * in minutes, with 24 hours added for each day a checkout lies after its check-in.
     */
    private void updateTempoTotal(){

        if(tempoTotal == null)
            return;

        List<Checkin> checkinList = new ArrayList<>();
        List<Checkin> checkoutList = new ArrayList<>();

        int hourCheckin = 0;
        int minuteCheckin = 0;
        int hourCheckout = 0;
        int minuteCheckout = 0;

        //get counting array in hour and minute
        for( Checkin c : listCheckins ){

            // The total row and rows marked incorrect are each skipped on their own test, so
            // neither adds to the sums.
            if(c.getDia().equals("TEMPO TOTAL"))
                continue;

            //get correct checkout
            if(!c.isCheckoutCorrect())
                continue;

            // Example: a check-in at 08:30 and a checkout at 12:15 on the same day add 510 and 735
            // minutes. The difference, 225, becomes hour "03" and minute "45".
            if(c.isCheckIn()) {
                hourCheckin += Integer.parseInt(c.getHora());
                minuteCheckin += Integer.parseInt(c.getMinuto());
                checkinList.add(c);
            } else {
                hourCheckout += Integer.parseInt(c.getHora());
                minuteCheckout += Integer.parseInt(c.getMinuto());
                checkoutList.add(c);
            }

        }

        //add 24 hours for each day between checkin and its checkout
        for( Checkin ck : checkinList ){
            for ( Checkin co : checkoutList ){
                // Only rows with matching ids and different day strings get extra hours, where
                // diasAteCheckout is what Constant.dateDifference returns for the two
                // day/month/year strings. Example: check-in on "05" at 22:00 and checkout on "06"
                // at 06:00; if it returns 1, the checkout counts 360 + 1440 = 1800 minutes against
                // 1320, giving 480, shown as "08":"00".
                if(ck.getId().equals(co.getId()) && !co.getDia().equals("" + ck.getDia())){
                    int diasAteCheckout = (int) Constant.dateDifference(ck.getDia() + "/" + ck.getMes() + "/" + ck.getAno(), co.getDia() + "/" + co.getMes() + "/" + co.getAno());
                    hourCheckout = hourCheckout + (diasAteCheckout * 24);
                }
            }
        }

        //calculate time considering the hour and minute (hour * 60 + minute)
        if(minuteCheckin >= 60){
            hourCheckin = hourCheckin + (minuteCheckin / 60);
            minuteCheckin = minuteCheckin % 60;
        }

        if(minuteCheckout >= 60){
            hourCheckout = hourCheckout + (minuteCheckout / 60);
            minuteCheckout = minuteCheckout % 60;
        }

        int timeCheckin = (hourCheckin * 60) + minuteCheckin;
        int timeCheckout = (hourCheckout * 60) + minuteCheckout;

        // Subtracting the summed check-ins from the summed checkouts equals adding each pair's own
        // span, as long as both rows of a pair are counted.
        int totalTime = timeCheckout - timeCheckin;

        //set the total hour and minute
        tempoTotal.setHora( ""+(totalTime / 60));
        tempoTotal.setMinuto(""+(totalTime % 60));

        // Values under 10 get a leading zero, so 3 hours and 5 minutes become "03" and "05";
        // larger values are kept as they are.
        if(Integer.parseInt(tempoTotal.getMinuto()) < 10){
            tempoTotal.setMinuto("0" + tempoTotal.getMinuto());
        }

        if(Integer.parseInt(tempoTotal.getHora()) < 10){
            tempoTotal.setHora("0" + tempoTotal.getHora());
        }

    }

    /**
     * Sorts the list by date and time, shows the incomplete-data alert, colors each pair, and
     * rebuilds the adapter, the search watcher and the calendar. It runs after every pair and
     * after each data change.
     */
    private void reorderArray(){

        // An empty list only changes the title; the adapter and calendar set by an earlier call
        // stay in place.
        if(listCheckins.size() == 0){

            setTitle("LISTA VAZIA");

        } else {

            setTitle("CHECKINS E CHECKOUTS");

            //reorder listCheckins => dia - hora - minuto
            Collections.sort(listCheckins, new Comparator<Checkin>() {
                @Override
                public int compare(Checkin o1, Checkin o2) {

                    // The sort key is a string "yyyyMMdd hh mm", compared lexically, so day, hour
                    // and minute are zero-padded from their numbers to a fixed width. The total
                    // row's year and month are empty and its day starts with a letter, so it sorts
                    // after every dated row, which keeps it last.
                    String dia1 = o1.getDia();
                    if(!o1.getDia().equals("TEMPO TOTAL") && Integer.parseInt(o1.getDia()) < 10){
                        dia1 = "0" + Integer.parseInt(o1.getDia());
                    }
                    String dia2 = o2.getDia();
                    if(!o2.getDia().equals("TEMPO TOTAL") && Integer.parseInt(o2.getDia()) < 10){
                        dia2 = "0" + Integer.parseInt(o2.getDia());
                    }


                    String hora1 = o1.getHora();
                    if(!o1.getDia().equals("TEMPO TOTAL") && Integer.parseInt(o1.getHora()) < 10){
                        hora1 = "0" + Integer.parseInt(o1.getHora());
                    }
                    String hora2 = o2.getHora();
                    if(!o2.getDia().equals("TEMPO TOTAL") && Integer.parseInt(o2.getHora()) < 10){
                        hora2 = "0" + Integer.parseInt(o2.getHora());
                    }

                    String minuto1 = o1.getMinuto();
                    if(!o1.getDia().equals("TEMPO TOTAL") && Integer.parseInt(o1.getMinuto()) < 10){
                        minuto1 = "0" + Integer.parseInt(o1.getMinuto());
                    }
                    String minuto2 = o2.getMinuto();
                    if(!o2.getDia().equals("TEMPO TOTAL") && Integer.parseInt(o2.getMinuto()) < 10){
                        minuto2 = "0" + Integer.parseInt(o2.getMinuto());
                    }

                    // Example: mes "03", dia "05", hora "8" and minuto "5" give "yyyy0305 08 05"
                    // after the year digits. Without the padding, "8" would sort after "12" as
                    // text.
                    String checkInNumber1 = o1.getAno() + o1.getMes() + dia1 + " " + hora1 + " " + minuto1;
                    String checkInNumber2 = o2.getAno() + o2.getMes() + dia2 + " " + hora2 + " " + minuto2;
                    return checkInNumber1.compareToIgnoreCase(checkInNumber2);
                }
            });

            // Shows the alert at most once per call, and createAlertErroCheckinSemCheckout refuses
            // any showing after its first.
            boolean alertShow = false;
            for(Checkin ck: listCheckins){
                if(!alertShow && !ck.isCheckoutCorrect()) {
                    createAlertErroCheckinSemCheckout();
                    alertShow = true;
                }
            }

            //alternate checkin between checkout background
            for(Checkin ck: listCheckins){
                // Each check-in and the first checkout with its id share a color. The toggle flips
                // after each pair, so pairs alternate white and gray along the sorted list.
                if(ck.isCheckIn()) {

                    //setting the list bg
                    if (alternanciaDeBG == 0) {
                        ck.setBg(R.mipmap.imgcellbgwhite);
                    } else {
                        ck.setBg(R.mipmap.imgcellbggray1);
                    }

                    for (Checkin co : listCheckins) {
                        if (!co.isCheckIn() && co.getId().equals(ck.getId())) {

                            //setting the list bg
                            if (alternanciaDeBG == 0) {
                                co.setBg(R.mipmap.imgcellbgwhite);
                                alternanciaDeBG = 1;
                            } else {
                                co.setBg(R.mipmap.imgcellbggray1);
                                alternanciaDeBG = 0;
                            }

                            break;
                        }
                    }

                }

            }

            //cria o adapter para pegar os dados do araylist
            myCustomAdapter = new CustomAdapter(listCheckins);
            listView.setAdapter(myCustomAdapter);

            //configura os listeners
            setupListeners();

            //aqui já está salvo os valores do listCheckins em myCustomAdapter então agora eh só reordenar que a myCustomAdapter atualiza como bind
            myCustomAdapter.notifyDataSetChanged();

            // The calendar is set up after the adapter exists, since a day tap writes to
            // myCustomAdapter.
            configCalendar();

        }

    }

    /**
     * Warns that the data holds a check-in without a checkout, or a span above fourteen hours.
     * onlyOneAlert makes it show at most once per activity instance.
     */
    private void createAlertErroCheckinSemCheckout(){

        AlertDialog.Builder dialog = new AlertDialog.Builder(ListaCheckin.this);
        dialog.setMessage("Atenção! Há um erro nos dados deste usuário!\nEste usuário possui um atendimento incompleto ou errado, isto é, um checkin sem ter feito checkout ou um intervalo de checkin e checkout acima de 14 horas");
        dialog.setNegativeButton("Entendi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        if(!onlyOneAlert) {
            onlyOneAlert = true;
            alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    /**
     * Narrows the list to rows whose day text equals what the user types.
     */
    private void setupListeners(){

        //configura todos os listeners
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Recorded before the change, so a shorter text afterwards means characters were
                // deleted.
                previousLength = edtSearch.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (previousLength > edtSearch.getText().length()) {
                    // On deletion the adapter goes back to the full list, because the filter only
                    // narrows whatever list the adapter holds. For example, "05" backspaced to "0"
                    // filters all rows again rather than only the rows of day 05.
                    myCustomAdapter.setDataObjects(listCheckins);
                }

                // The filter matches the whole day string exactly, so typing "5" finds nothing and
                // "05" finds that day's rows. Deleting the whole text shows every row again.
                myCustomAdapter.getFilter().filter(edtSearch.getText().toString());
                // Filter.filter runs performFiltering off the UI thread and publishResults back on
                // it. This notify therefore runs before the filtered rows arrive, and
                // publishResults notifies again.
                myCustomAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    //to create and open Alerts
    private void createAlertVerOuMapa(final List<Checkin> dataObjects, final int posicao) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(ListaCheckin.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alertdialog3button, null);
        dialog.setView(dialogView);

        final Button btn1 = dialogView.findViewById(R.id.btnAlertDialog3Btn1);
        btn1.setText("VER/EDITAR");
        final Button btn2 = dialogView.findViewById(R.id.btnAlertDialog3Btn2);
        btn2.setText("VER LOCALIZAÇÃO");
        Button btn3 = dialogView.findViewById(R.id.btnAlertDialog3Btn3);
        btn3.setText("CANCELAR");

        //se o acesso eh de funcionario ou autônomo, então apenas verCheckin com os btns editar e localizacao
        if(getIntent().getStringExtra("from").equals("verFuncionario") || getIntent().getStringExtra("from").equals("verAutonomo")){
            dialog.setMessage("Você deseja VER os dados do CHECKIN/CHECKOUT ou somente VER A LOCALIZAÇÃO?");
            //chama a mesma activity porém ativar o modo ver
            btn1.setText("verCheckin");
        } else {
            dialog.setMessage("Você deseja VER/EDITAR os dados do CHECKIN/CHECKOUT ou somente VER A LOCALIZAÇÃO?");
        }



        alertDialog = dialog.create();
        alertDialog.show();

        //se não tiver latitude significa que não foi gravado a localização
        if(dataObjects.get(posicao).getLatitude().equals("")){
            btn2.setBackgroundResource(R.drawable.buttonshapedisabled);
        }

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ListaCheckin.this, CheckinEditar.class);

                //diff between Funcionario and Autonomo
                if(getIntent().getStringExtra("from").equals("verFuncionario")){
                    i.putExtra("from", "verFuncionario");
                } else if(getIntent().getStringExtra("from").equals("verAutonomo")) {
                    i.putExtra("from", "verAutonomo");
                } else {
                    // Outside the view modes, "editar" and the employee name are passed only when
                    // the incoming "from" contains "checkin" in any letter case; otherwise no
                    // "from" extra is set.
                    if (getIntent().getStringExtra("from").toLowerCase().contains("checkin")) {
                        i.putExtra("from", "editar");
                        i.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
                    }
                }


                i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));

                i.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
                i.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));

                i.putExtra("latitude", dataObjects.get(posicao).getLatitude());
                i.putExtra("longitude", dataObjects.get(posicao).getLongitude());
                i.putExtra("ano", dataObjects.get(posicao).getAno());
                i.putExtra("mes", dataObjects.get(posicao).getMes());
                i.putExtra("dia", dataObjects.get(posicao).getDia());
                i.putExtra("hora", dataObjects.get(posicao).getHora());
                i.putExtra("minuto", dataObjects.get(posicao).getMinuto());
                // The key of the check-in or checkout, shared by both rows of a pair.
                i.putExtra("checkinid", dataObjects.get(posicao).getId());
                i.putExtra("nome", dataObjects.get(posicao).getNomePaciente());
                i.putExtra("databaseid", getIntent().getStringExtra("databaseid"));

                if(dataObjects.get(posicao).isCheckIn())
                    i.putExtra("ischeckin", "true");
                else
                    i.putExtra("ischeckin", "false");

                alertDialog.dismiss();

                // startNewActivity detaches the database listener before the edit screen starts,
                // and finish closes this screen, so no refresh runs on it afterwards.
                startNewActivity(i);
                finish();

            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //se não tiver latitude significa que não foi gravado a localização
                if(dataObjects.get(posicao).getLatitude().equals("")){

                    createAlertErroNaoPossuiLocalizacao();

                } else {

                    Intent i = new Intent(ListaCheckin.this, MapsActivity.class);

                    //diff between Funcionario and Autonomo
                    if(getIntent().getStringExtra("from").equals("verFuncionario")){
                        i.putExtra("from", "verFuncionario");
                    } else if(getIntent().getStringExtra("from").equals("verAutonomo")) {
                        i.putExtra("from", "verAutonomo");
                    } else {
                        // Outside the view modes the map screen always gets "verCheckin" here,
                        // unlike the edit button, which checks the incoming value.
                        i.putExtra("from", "verCheckin");
                        i.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
                    }
                    i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));


                    i.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
                    i.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
                    i.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));


                    i.putExtra("latitude", dataObjects.get(posicao).getLatitude());
                    i.putExtra("longitude", dataObjects.get(posicao).getLongitude());

                    if(dataObjects.get(posicao).isCheckIn())
                        i.putExtra("ischeckin", "true");
                    else
                        i.putExtra("ischeckin", "false");

                    createAlertProcessing();

                    alertDialog.dismiss();

                    startNewActivity(i);
                    finish();
                }

            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.hide();
            }
        });


    }

    /**
     * Detaches the persistent listener before starting the next screen, so no more rebuilds run on
     * a screen that is about to finish.
     */
    private void startNewActivity(Intent i){

        //remover valueEventListener pois nao é preciso utiliza-lo mais
        if(valueEventRef != null)
            valueEventRef.removeEventListener(valueEventListener);

        startActivity(i);
    }

    private void createAlertErroNaoPossuiLocalizacao(){

        AlertDialog.Builder alert = new AlertDialog.Builder(ListaCheckin.this);
        alert.setMessage("ERRO!\n\nEste CHECKIN/CHECKOUT foi feito sem gravar a localização do usuário");
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Replacing alertDialog here means later dismiss calls act on this dialog.
        alertDialog = alert.create();
        alertDialog.show();

    }

    private void createAlertProcessing(){

        AlertDialog.Builder alert = new AlertDialog.Builder(ListaCheckin.this);
        alert.setMessage("Processando, por favor aguarde!\n\nVerifique sua conexão com a Internet");
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Replacing alertDialog here means later dismiss calls act on this dialog.
        alertDialog = alert.create();
        alertDialog.show();

    }


    //Menu do App
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menulistacheckin, menu);

        // The PDF item is shown only when "from" is "verCheckin"; the view modes never see it.
        if(!getIntent().getStringExtra("from").equals("verCheckin")) {
            MenuItem pdfBtn = menu.findItem(R.id.menuListaCheckin_PDF);
            pdfBtn.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int clickedItem = item.getItemId();

        // Each menu branch is a separate if, and an item id matches at most one of them.
        if(clickedItem == R.id.menuListaCheckin_Back) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }

        if(clickedItem == R.id.menuListaCheckin_QuestionMark){

            AlertDialog.Builder builder = new AlertDialog.Builder(ListaCheckin.this);
            String str = "Essa é a lista de todos os checkins feitos por este funcionário neste paciente.\n\n" +
                    "Clique em um item para ver sua localização.\n\n" +
                    "Ao clicar em PROCURAR, o filtro gerado está relacionado ao DIA ou ao HORÁRIO do item";
            builder.setMessage(str);
            builder.setPositiveButton("ENTENDI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });

            alertDialog = builder.create();
            alertDialog.show();

        }

        if(clickedItem == R.id.menuListaCheckin_PDF){

            // A day over the limit shows the count alert instead of this confirmation; that alert
            // offers its own way to go on.
            if(checkinCountIsCorrect()){

                AlertDialog.Builder builder = new AlertDialog.Builder(ListaCheckin.this);
                builder.setMessage("Confirma abrir o relatório em PDF?");
                builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.setPositiveButton("VER PDF", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gerarPDF();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * From Android 6.0 on, the storage write permission must be granted at runtime. Without it,
     * this call only asks for the permission and no PDF is built.
     */
    private void gerarPDF(){

        //request permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                sendPDF();
            } else {
                requestPermission();
            }
        } else {
            sendPDF();
        }

    }

    /**
     * Any day with more than two check-ins or more than two checkouts stops generation and reports
     * the first such day. Slots 0 to 31 are checked.
     */
    private boolean checkinCountIsCorrect(){

        for( int i = 0; i< 32; i++) {
            if(checkinCount[i] > 2 || checkoutCount[i] > 2){
                createAlertCheckinCount(i);
                return false;
            }
        }

        return true;
    }

    /**
     * Names the first day that broke the limit. Its positive button calls gerarPDF directly,
     * skipping checkinCountIsCorrect.
     */
    private void createAlertCheckinCount(int i){

        AlertDialog.Builder dialog = new AlertDialog.Builder(ListaCheckin.this);
        dialog.setMessage("Atenção! Há um erro nos dados deste usuário!\nEste usuário possui mais de 4 checkins ou checkouts no mesmo dia\nCorrija (editando ou deletando) os checkins para imprimir o PDF.\n\nDia errado: " + i);
        dialog.setNegativeButton("Entendi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.setPositiveButton("Gerar folha assim mesmo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gerarPDF();
            }
        });
        alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * Writes the report through TemplatePDF in order: open, header with logo, title, employee and
     * patient header, table, total time and close, then opens the viewer. closeDocument runs
     * before viewPDF.
     */
    private void sendPDF() {

        final TemplatePDF templatePDF = new TemplatePDF(getApplicationContext());
        templatePDF.openDocument();

        //set cabecalho do documento template

        BitmapDrawable bitmapDrawable = ((BitmapDrawable) getResources().getDrawable(R.mipmap.imghospitalarlogohomecare));
        Bitmap bmp = bitmapDrawable.getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The logo is encoded as PNG bytes at full quality because iText's Image.getInstance reads
        // encoded image bytes. If that step fails, the header is left out and the rest is still
        // written.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image logoHospitalar = null;

        try {

            logoHospitalar = Image.getInstance(stream.toByteArray());
            String address = "Clínica Exemplo Home Care.\nRua Exemplo, 100, Cidade Exemplo - UF\n00000-000\nTel: (00) 0000-0000";
            templatePDF.addCabecalhoCheckin(logoHospitalar, address);

        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        templatePDF.addTitleRelatorio("FOLHA DE PRODUTIVIDADE", 15);

        // Only the unpadded strings "1" to "12" become month names; any other text stays as given.
        String month = getIntent().getStringExtra("mesSelected");
        if(month.equals("1")) {
            month = "Janeiro";
        } else if(month.equals("2")) {
            month = "Fevereiro";
        } else if(month.equals("3")) {
            month = "Março";
        } else if(month.equals("4")) {
            month = "Abril";
        } else if(month.equals("5")) {
            month = "Maio";
        } else if(month.equals("6")) {
            month = "Junho";
        } else if(month.equals("7")) {
            month = "Julho";
        } else if(month.equals("8")) {
            month = "Agosto";
        } else if(month.equals("9")) {
            month = "Setembro";
        } else if(month.equals("10")) {
            month = "Outubro";
        } else if(month.equals("11")) {
            month = "Novembro";
        } else if(month.equals("12")) {
            month = "Dezembro";
        }

        //set cabecalho do relatorio
        String cabecalho = "Nome funcionário: " + getIntent().getStringExtra("nomeFuncionario") + "\nPaciente: " + getIntent().getStringExtra("nomePaciente") + "\nMês: " + month;
        templatePDF.addCabecalhoDoRelatorio(cabecalho, 12);


        //set table
        templatePDF.addTableCheckin(listCheckins, 8);

        //set hora total
        for(int i = 0; i< listCheckins.size(); i++){
            if(listCheckins.get(i).getDia().equals("TEMPO TOTAL")){
                templatePDF.addTitleRelatorio("TEMPO TOTAL: " + listCheckins.get(i).getHora() + ":" + listCheckins.get(i).getMinuto(), 15);
                break;
            }
        }

        templatePDF.closeDocument();

        //Lauch the App
        Intent in = new Intent(ListaCheckin.this, ViewPDF.class);

        //da onde está vindo? para poder voltar
        if(getIntent().getStringExtra("from").equals("verCheckin")){
            in.putExtra("from", "verCheckin");
        }

        in.putExtra("databaseid", getIntent().getStringExtra("databaseid") );
        in.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
        in.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
        in.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
        in.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));

        //set the intent to go
        templatePDF.intentFrom = in;
        templatePDF.viewPDF();

    }

    private void requestPermission() {
        // Asks for storage write permission with request code 0.
        ActivityCompat.requestPermissions(ListaCheckin.this, new String[]{WRITE_EXTERNAL_STORAGE}, 0);
    }

    @Override
    public void onBackPressed(){
        // The system back key takes the same route as the menu's back item, so the listener is
        // detached here too.
        goBack();
    }

    /**
     * Returns to ListaCheckinMeses, passing on the mode and the same patient, month, year and
     * database extras.
     */
    private void goBack(){

            Intent i = new Intent(ListaCheckin.this, ListaCheckinMeses.class);

            //diff between verFuncionario and verAutonomo and Autonomo (Autonomo verCheckin)
            if(getIntent().getStringExtra("from").equals("verFuncionario")){
                i.putExtra("from", "verFuncionario");
            } else if(getIntent().getStringExtra("from").equals("verAutonomo")) {
                i.putExtra("from", "verAutonomo");
            } else {
                i.putExtra("from", "verCheckin");
                i.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
            }

            i.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
            i.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
            i.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
            i.putExtra("databaseid", getIntent().getStringExtra("databaseid"));

            // alertDialog is not null here, because onCreate created it.
            alertDialog.dismiss();

            startNewActivity(i);
            finish();

    }



    //Creating the adapter
    public class CustomAdapter extends BaseAdapter {

        /**
         * The rows shown. This is listCheckins itself, one day's rows from a calendar tap, or a
         * list produced by the filter, and each filter run starts from whatever list is current.
         */
        private List<Checkin> dataObjects;

        public CustomAdapter(List<Checkin> allDataObjects) {
            this.dataObjects = allDataObjects;
        }

        /**
         * Does not notify; callers call notifyDataSetChanged after it.
         */
        public void setDataObjects(List<Checkin> dataObjects) {
            this.dataObjects = dataObjects;
        }

        public List<Checkin> getDataObjects() {
            return dataObjects;
        }

        //Filtro para procurar
        public Filter getFilter() {

            // A new Filter on each call. It narrows dataObjects as it stands, which is why
            // onTextChanged resets to the full list on deletion.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    //cria representacao de filtragens
                    final FilterResults filterResults = new Filter.FilterResults();
                    final ArrayList<Checkin> tempList = new ArrayList<>();


                    // With a non-null constraint the result is always a list, empty when no day
                    // matches.
                    if (constraint != null) {

                        if (dataObjects != null && dataObjects.size() > 0) {

                            //em todoo checkin
                            for (final Checkin ck : dataObjects) {

                                // The day is lowercased but the typed text is not; only an exact
                                // match is kept. An empty text keeps every row.
                                if ( constraint.length() == 0 || ck.getDia().toLowerCase().equals(constraint.toString()) ){
                                    tempList.add(ck);
                                }

                            }

                        }

                        //CRIAMOS O FILTERRESULTS
                        //O CONSTRAINT É OQ FOI DIGITADO
                        //COLOCAMOS A LISTA FILTRADA DENTRO DELE
                        filterResults.values = tempList;

                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    //PEGA AS SUGESTÕES E MANDAMOS PARA A LISTA NOSSA
                    dataObjects = (ArrayList<Checkin>) results.values;

                    //diz pro adapter que a lista mudou, será executado a notifyDatasetChange
                    notifyDataSetChanged();
                }
            };

        }

        @Override
        public int getCount() {
            return dataObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return dataObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Inflates a cell for the position, fills the date, time, status icon and background, and
         * wires the tap.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            //cria a celula
            final View cell = getLayoutInflater().inflate(R.layout.checkin_lista_cell, null);

            final TextView txtData = cell.findViewById(R.id.txtListaCheckinData);
            final TextView txtHoraEMinuto = cell.findViewById(R.id.txtListaCheckinHoraEMinuto);
            final ImageView status = cell.findViewById(R.id.imgListaCheckinStatus);
            final ImageView bg = cell.findViewById(R.id.imgListaCheckinBackground);

            // Hour and minute are shown as stored, so an unpadded "8" from the database shows as
            // "8".
            txtHoraEMinuto.setText(dataObjects.get(position).getHora() + ":" + dataObjects.get(position).getMinuto());

            //set item bg
            ListaCheckin.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bg.setImageResource(dataObjects.get(position).getBg());
                }
            });


            final String dataS = dataObjects.get(position).getDia() + "-" + dataObjects.get(position).getMes() + "-" + dataObjects.get(position).getAno();

            // The total row has empty month and year, giving "TEMPO TOTAL--", which is shown
            // without the dashes.
            if( dataS.equals("TEMPO TOTAL--") ) {
                txtData.setText("TEMPO TOTAL");
            } else {
                txtData.setText(dataS);
            }


            ListaCheckin.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Check-ins get the check-in icon, the total row gets the clock, and every
                    // other row gets the checkout icon.
                    if (dataObjects.get(position).isCheckIn()) {
                        status.setImageResource(R.mipmap.imgcheckin);
                    } else if (dataS.equals("TEMPO TOTAL--")) {
                        ListaCheckin.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                status.setImageResource(R.mipmap.imgclock);
                                bg.setImageResource(dataObjects.get(position).getBg());
                            }
                        });
                    } else {
                        status.setImageResource(R.mipmap.imgcheckout);
                    }

                }
            });


            //SETA A AÇÃO PARA CADA POSIÇÃO DA CELULA.
            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Ver/Atualizar ou localizacao
                    if(!dataObjects.get(position).getDia().equals("TEMPO TOTAL"))
                        createAlertVerOuMapa(dataObjects, position);
                }
            });

            return cell;
        }
    }

}
