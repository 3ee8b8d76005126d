/*
 * Shows one check-in or check-out record passed in Intent extras, lets the user edit its date and
 * time, and writes the edited values to Firebase. onCreate looks up the views, wires the listeners
 * and fills the fields from the extras. In the "verAutonomo" and "verFuncionario" modes the fields
 * are disabled and the button only navigates back. Otherwise the button runs checkIfTemErro, then
 * a confirmation dialog, then saveItemToDB, whose success callback shows an alert that leads to
 * goBack. The date pickers share myCalendar with updateLabel, and the back key, the menu item and
 * the success alert all leave through goBack, which reopens ListaCheckin.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.ConfiguracaoFirebase;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CheckinEditar extends AppCompatActivity implements OnMapReadyCallback {

    private EditText edtHora, edtMinuto, edtDia, edtMes, edtAno;
    /**
     * Holds the date last chosen in a date picker. updateLabel formats it into the three date
     * fields, and the pickers open on it when those fields do not parse. It starts at the current
     * date and time.
     */
    final Calendar myCalendar     = Calendar.getInstance();
    private Button btnEditar;
    private GoogleMap mMap;
    private TextView txtPaciente;
    /**
     * The dialog shown last. onCreate sets it to an empty dialog, and each alert method replaces
     * it with the dialog it builds. The save callbacks test it for null before showing their
     * alert.
     */
    AlertDialog alertDialog;

    /**
     * One listener serves the pickers of all three date fields. It stores the chosen year,
     * zero-based month and day in myCalendar, then rewrites edtDia, edtMes and edtAno through
     * updateLabel, so picking from any one field updates all three.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_editar);

        alertDialog = new AlertDialog.Builder(CheckinEditar.this).create();

        // recoverItems must run first, since setupListeners and recoverAndSetTexts use the views
        // it looks up.
        recoverItems();
        setupListeners();

        recoverAndSetTexts();
        // In the two view-only modes the fields are locked and the button reads VOLTAR. The
        // button's click handler tests the same extra, so in these modes it navigates back instead
        // of saving.
        if (getIntent().getStringExtra("from").equals("verAutonomo") || getIntent().getStringExtra("from").equals("verFuncionario")) {
            setItemsUneditable();
        }
    }

    private void setItemsUneditable() {
        edtAno.setEnabled(false);
        edtMes.setEnabled(false);
        edtDia.setEnabled(false);
        edtHora.setEnabled(false);
        edtMinuto.setEnabled(false);

        btnEditar.setText("VOLTAR");
    }

    private void recoverItems() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            edtHora = findViewById(R.id.edtEditarCheckinHora);
            edtMinuto = findViewById(R.id.edtEditarCheckinMinuto);
            edtDia = findViewById(R.id.edtEditarCheckinDia);
            edtMes = findViewById(R.id.edtEditarCheckinMes);
            edtAno = findViewById(R.id.edtEditarCheckinAno);
            txtPaciente = findViewById(R.id.txtEditarCheckinPaciente);

            btnEditar = findViewById(R.id.btnEditarCheckin);
            Constant.buttonEffect(btnEditar);

            // The map fragment calls onMapReady asynchronously once the map has loaded, so the
            // marker is placed some time after onCreate returns.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapEditarCheckinMapView);
            mapFragment.getMapAsync(this);
    }


    private void setupListeners() {
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view-only modes just navigate back. The editing modes validate first, and
                // checkIfTemErro shows its own alert when it returns true, so nothing more happens
                // here in that case.
                if (getIntent().getStringExtra("from").equals("verAutonomo") || getIntent().getStringExtra("from").equals("verFuncionario")) {
                    goBack();
                } else {
                    if (!checkIfTemErro()) {
                        // The "ischeckin" extra chooses which node the edit targets. Any value
                        // other than "true" is treated as a check-out.
                        if (getIntent().getStringExtra("ischeckin").toString().equals("true")) {
                            createAlertConfirma("checkin");
                        } else {
                            createAlertConfirma("checkout");
                        }
                    }
                }
            }
        });


        edtAno.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Months are zero-based in DatePickerDialog, so the "03" in edtMes opens the
                // dialog on index 2. Empty or non-numeric text in any date field opens the picker
                // on myCalendar's date instead.
                try {
                    new DatePickerDialog(CheckinEditar.this, date, Integer.parseInt(edtAno.getText().toString()), Integer.parseInt(edtMes.getText().toString())-1, Integer.parseInt(edtDia.getText().toString())).show();
                } catch (NumberFormatException e) {
                    new DatePickerDialog(CheckinEditar.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        // Same handler as the year field. Whichever date field is tapped, the one picker it opens
        // rewrites all three fields.
        edtDia.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    new DatePickerDialog(CheckinEditar.this, date, Integer.parseInt(edtAno.getText().toString()), Integer.parseInt(edtMes.getText().toString())-1, Integer.parseInt(edtDia.getText().toString())).show();
                } catch (NumberFormatException e) {
                    new DatePickerDialog(CheckinEditar.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        edtMes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    new DatePickerDialog(CheckinEditar.this, date, Integer.parseInt(edtAno.getText().toString()), Integer.parseInt(edtMes.getText().toString())-1, Integer.parseInt(edtDia.getText().toString())).show();
                } catch (NumberFormatException e) {
                    new DatePickerDialog(CheckinEditar.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        // Both time fields open one picker, which sets the hour and the minute together.
        edtHora.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showHourPicker();
            }
        });

        edtMinuto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showHourPicker();
            }
        });
    }


    /**
     * Opens a 24-hour picker on the current clock time, not on the time already shown in the
     * fields. The chosen values are zero-padded to two digits, so 9:05 is written as "09" and
     * "05", which fits the two-character limit in checkIfTemErro.
     */
    public void showHourPicker() {
        final Calendar myCalender = Calendar.getInstance();
        int hour = myCalender.get(Calendar.HOUR_OF_DAY);
        int minute = myCalender.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The fields are written only while the picker view is displayed.
                if (view.isShown()) {
                    myCalender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalender.set(Calendar.MINUTE, minute);

                    if (hourOfDay < 10) {
                        edtHora.setText("0"+hourOfDay);
                    } else {
                        edtHora.setText(hourOfDay+"");
                    }

                    if (minute < 10) {
                        edtMinuto.setText("0"+minute);
                    } else {
                        edtMinuto.setText(minute+"");
                    }
                }
            }
        };

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, myTimeListener, hour, minute, true);
        timePickerDialog.setTitle("Selecione o horário:");
        timePickerDialog.show();
    }

    /**
     * Writes myCalendar's date into the three fields as a two-digit day, a two-digit month and a
     * four-digit year. Locale.US keeps the digits ASCII so checkIfTemErro can parse them. For
     * example day 7 with month index 2 becomes "07" and "03", the month shown 1-based.
     */
    private void updateLabel() {

        SimpleDateFormat simpleDateFormatDia = new SimpleDateFormat("dd", Locale.US);
        SimpleDateFormat simpleDateFormatMes = new SimpleDateFormat("MM", Locale.US);
        SimpleDateFormat simpleDateFormatAno = new SimpleDateFormat("yyyy", Locale.US);


        edtDia.setText(simpleDateFormatDia.format(myCalendar.getTime()));
        edtMes.setText(simpleDateFormatMes.format(myCalendar.getTime()));
        edtAno.setText(simpleDateFormatAno.format(myCalendar.getTime()));

    }

    /**
     * The extras arrive as ready-made strings and are shown unchanged. The date pickers open on
     * the date fields' numbers, or on myCalendar's date when a field holds none.
     */
    private void recoverAndSetTexts() {
        edtHora.setText(getIntent().getStringExtra("hora"));
        edtMinuto.setText(getIntent().getStringExtra("minuto"));
        edtDia.setText(getIntent().getStringExtra("dia"));
        edtMes.setText(getIntent().getStringExtra("mes"));
        edtAno.setText(getIntent().getStringExtra("ano"));

        txtPaciente.setText("PACIENTE: " + getIntent().getStringExtra("nome"));
    }


    /**
     * Writes the five field strings, one setValue each, under the reference from
     * ConfiguracaoFirebase.getFirebaseReferenceUsuarios(). The path continues with the
     * "databaseid" extra, then "checkin" or "checkout", then the "checkinid" extra. The success
     * alert is attached only to the "ano" write, and it is shown only while alertDialog is
     * non-null.
     */
    private void saveItemToDB() {

        if (getIntent().getStringExtra("ischeckin").toString().equals("true")) {

            DatabaseReference firebaseRef = ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(getIntent().getStringExtra("databaseid").toString()).child("checkin").child(getIntent().getStringExtra("checkinid").toString()).getRef();

            firebaseRef.child("hora").setValue(edtHora.getText().toString());
            firebaseRef.child("minuto").setValue(edtMinuto.getText().toString());
            firebaseRef.child("dia").setValue(edtDia.getText().toString());
            firebaseRef.child("mes").setValue(edtMes.getText().toString());
            firebaseRef.child("ano").setValue(edtAno.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (alertDialog != null) {
                        createAlertSucesso("checkin");
                    }
                }
            });


            // The edited check-in record is flagged with checkoutCorrect set to true.
            Boolean correct = true;

            firebaseRef.child("checkoutCorrect").setValue(correct);

        } else {
            // The check-out record is found under "checkout" by the same "checkinid" extra that
            // the check-in branch uses.
            DatabaseReference firebaseRef = ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(getIntent().getStringExtra("databaseid").toString()).child("checkout").child(getIntent().getStringExtra("checkinid").toString()).getRef();

            firebaseRef.child("hora").setValue(edtHora.getText().toString());
            firebaseRef.child("minuto").setValue(edtMinuto.getText().toString());
            firebaseRef.child("dia").setValue(edtDia.getText().toString());
            firebaseRef.child("mes").setValue(edtMes.getText().toString());
            firebaseRef.child("ano").setValue(edtAno.getText().toString()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (alertDialog != null) {
                        createAlertSucesso("checkout");
                    }
                }
            });


            Boolean correct = true;

            // The check-out is flagged here, and the statement below flags the check-in stored
            // under the same id, so both records of the pair carry checkoutCorrect true.
            firebaseRef.child("checkoutCorrect").setValue(correct);


            //marca tambem o checkin correspondente

            ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(getIntent().getStringExtra("databaseid").toString()).child("checkin").child(getIntent().getStringExtra("checkinid").toString()).child("checkoutCorrect").setValue(correct);

        }
    }



    private boolean checkIfDifferenceIsCorrect(Checkin checkin, Checkin checkout) {

        int dia = Integer.parseInt(checkout.getDia()) - Integer.parseInt(checkin.getDia());
        int hora = Integer.parseInt(checkout.getHora()) - Integer.parseInt(checkin.getHora());

        if (!checkout.getDia().equals(checkin.getDia())) {// dias diferentes entre checkin e checkout
            if (checkout.getDia().equals(1)) {
                if (checkin.getDia().equals(31) && checkin.getDia().equals(30)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (dia> 1) {// mais de um dia de diferenca eh incorreto
                    return false;
                } else if (dia == 1){ // exatamente um dia de diferenca
                    if (hora > -10) {
                        return false;
                    } else if (hora != 0) {
                        if (Integer.parseInt(checkin.getHora()) < Integer.parseInt(checkout.getHora())) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {// diferenca de dia menor que um
                    if (Integer.parseInt(checkin.getHora()) < Integer.parseInt(checkout.getHora())) {

                        if (hora > 14) {// mais de 14h de diferenca eh incorreto
                            return false;
                        } else  {
                            return true;
                        }
                    } else { // a hora do checkout deve ser maior que a hora do checkin
                        return false;
                    }
                }
            }
        } else {// mesmo dia
            if (hora > 14) {// mais de 14h de diferenca eh incorreto
                return false;
            } else if (Integer.parseInt(checkin.getHora()) <= Integer.parseInt(checkout.getHora())) {
                return true;
            } else {// checkout antes do checkin
                return false;
            }

        }

    }


    /**
     * The message is the type upper-cased, so "checkout" gives "CHECKOUT EDITADO COM SUCESSO!".
     * Pressing OK leaves through goBack, which reopens the list with the month and year that were
     * passed in.
     */
    private void createAlertSucesso(String tipo) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CheckinEditar.this);
        alertDialog.setMessage(tipo.toUpperCase()+" "+"EDITADO COM SUCESSO!");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goBack();
            }
        });
        this.alertDialog = alertDialog.create();
        this.alertDialog.show();
    }



    /**
     * Returns false only when every field parses and is in range: minute 0-59, hour 0-23, day
     * 1-31, month 1-12, and year 1900-2100 with exactly four characters. The other four fields
     * must have one or two characters. Otherwise it shows the error alert and returns true, so
     * callers go on only when it returns false. For example minute "007" parses to 7 but has three
     * characters, so it is rejected. Day 31 is accepted with any month.
     */
    private boolean checkIfTemErro() {

        try {
            if ((Integer.parseInt(edtMinuto.getText().toString()) >= 0 && Integer.parseInt(edtMinuto.getText().toString()) <= 59) && (Integer.parseInt(edtHora.getText().toString()) >= 0 && Integer.parseInt(edtHora.getText().toString()) <= 23) && (Integer.parseInt(edtDia.getText().toString()) >= 1 && Integer.parseInt(edtDia.getText().toString()) <= 31) && (Integer.parseInt(edtMes.getText().toString()) >= 1 && Integer.parseInt(edtMes.getText().toString()) <= 12) && (Integer.parseInt(edtAno.getText().toString()) <= 2100 && Integer.parseInt(edtAno.getText().toString()) >= 1900) && (!edtDia.getText().toString().equals("") && !edtMes.getText().toString().equals("") && !edtAno.getText().toString().equals("") && !edtHora.getText().toString().equals("") && !edtMinuto.getText().toString().equals("") && edtDia.getText().toString().length() >= 1 && edtMes.getText().toString().length() >= 1 &&  edtAno.getText().toString().length() == 4 && edtHora.getText().toString().length() >= 1 && edtMinuto.getText().toString().length() >= 1 && edtDia.getText().toString().length() <= 2 && edtMes.getText().toString().length() <= 2 && edtHora.getText().toString().length() <= 2 && edtMinuto.getText().toString().length() <= 2)) {
                return false;
            }
        } catch (NumberFormatException e) {
            // campo vazio ou nao numerico: mostra o alerta de erro abaixo
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CheckinEditar.this);
        alertDialog.setMessage("EXISTEM CAMPOS NÃO PREENCHIDOS OU ERRADOS!\nA DATA DEVE SER NO FORMATO DD/MM/AAAA" + "\n\n" + "PREENCHA E CORRIJA TODOS OS CAMPOS PARA CONTINUAR.");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Stored in the field like the other alerts, so a later goBack clears it too.
        this.alertDialog = alertDialog.create();
        this.alertDialog.show();

        return true;
    }

    /**
     * Only the positive button saves. The negative button just closes the dialog and leaves the
     * edited fields as they are, so the user can change them and press the button again.
     */
    private void createAlertConfirma(String tipo) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(CheckinEditar.this);
        alertDialog.setMessage("Confirma editar o " + tipo.toUpperCase()+"?");

        alertDialog.setPositiveButton("SIM, CONFIRMAR EDIÇÃO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveItemToDB();
            }
        });

        alertDialog.setNegativeButton("NÃO, CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        this.alertDialog = alertDialog.create();
        this.alertDialog.show();
    }


    /**
     * Places one marker at the coordinates from the "latitude" and "longitude" extras, titled
     * CHECKIN or CHECKOUT by the "ischeckin" extra, and zooms to level 20. When either extra is an
     * empty string no marker is added and the camera is not moved.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (!getIntent().getStringExtra("latitude").equals("") && !getIntent().getStringExtra("longitude").equals("")) {
            LatLng checkin = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")), Double.parseDouble(getIntent().getStringExtra("longitude")));
            if (getIntent().getStringExtra("ischeckin").equals("true")) {
                mMap.addMarker(new MarkerOptions().position(checkin).title("CHECKIN"));
            } else {
                mMap.addMarker(new MarkerOptions().position(checkin).title("CHECKOUT"));
            }
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(checkin, 20));
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back menu item navigates through goBack, and the call still falls through to the
        // superclass afterwards.
        if (item.getItemId() == R.id.menuback){
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // The back key also goes through goBack, so ListaCheckin is started again with its filter
        // extras, not just uncovered by finishing this screen.
        goBack();
    }

    /**
     * This rebuilds the ListaCheckin extras from the ones this screen received. Only the
     * "verCheckin" path passes the employee name. The patient name and the selected month and
     * year are passed back on every path.
     */
    private void goBack() {
        Intent goToVerCheckin = new Intent(CheckinEditar.this, ListaCheckin.class);
        if (getIntent().getStringExtra("from").equals("verFuncionario")) {
            goToVerCheckin.putExtra("from", "verFuncionario");
        } else {
            if (getIntent().getStringExtra("from").equals("verAutonomo")) {
                goToVerCheckin.putExtra("from", "verAutonomo");
            } else {
                goToVerCheckin.putExtra("from", "verCheckin");
                goToVerCheckin.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
            }
        }
        goToVerCheckin.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
        goToVerCheckin.putExtra("databaseid", getIntent().getStringExtra("databaseid"));
        goToVerCheckin.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
        goToVerCheckin.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
        // Clearing the field makes a save that completes after this screen has left skip its
        // success alert, since the save callbacks test it for null.
        alertDialog = null;
        startActivity(goToVerCheckin);
        // finish removes this screen, so the back stack ends with the new list screen and not with
        // a second copy of this one.
        finish();
    }

    private void checkIfCheckinIsCorrect() {
    }
}
