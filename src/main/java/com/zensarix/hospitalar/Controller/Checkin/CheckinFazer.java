/*
 * Runs the screen where a user records an entry (check-in) and an exit (check-out) for the patient
 * named in the "nome" extra, with the current GPS position shown as a marker on a map. The open or
 * closed state lives in the "MyPreferences" SharedPreferences: "statuscheckin" is 1 while a
 * check-in awaits its check-out and 2 after a check-out, and "horariocheckin", "idcheckin" and
 * related keys hold the open check-in. A button press passes through checkLocation, a confirm
 * dialog and saveItemToDB. That method serializes a Checkin with Gson into a numbered queue key,
 * then drains the queue to Firebase from the newest entry down. Dialogs only appear while the
 * alertDialog field is non-null, and leaving the screen clears it.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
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
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnMapReadyCallback so the map fragment hands back its GoogleMap through onMapReady;
 * until that happens mMap is null and location fixes only update the coordinate strings.
 */
public class CheckinFazer extends AppCompatActivity implements OnMapReadyCallback 
{
    private TextView txtTitle;
    private TextView txtPaciente;
    private TextView txtCheckin;
    private Button btnCheckin;
    private Button btnCheckout;
    private LocationManager locationManager;
    /**
     * Coordinates are kept as decimal strings; the empty string means no GPS fix has arrived yet,
     * and the buttons test for it to offer saving without a position, in which case the record
     * carries empty strings.
     */
    private String latitude = "";
    private String longitude = "";
    private ImageView imgInPerson;
    private ImageView imgOutPerson;
    private GoogleMap mMap;
    AlertDialog alertDialog;
    /**
     * Throttles map redraws: it is set when the marker is drawn and reset 10 seconds later, so the
     * marker and camera move at most once per 10 seconds although updates are requested with 0 ms
     * and 0 m minimums.
     */
    private boolean alreadyUpdatedLocation = false;
    private LocationListener locationListener;
    /**
     * Time of the last save as "H:MM", written by saveItemToDB, read by the check-out success
     * message as the exit time, and cleared to "" afterwards.
     */
    String currentHorario;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_fazer);
        // A placeholder dialog so the alert methods, which only show a dialog while this field is
        // non-null, work from the start. Leaving the screen sets it to null, and after that no
        // further alerts appear.
        alertDialog = new AlertDialog.Builder(CheckinFazer.this).create();
        // Order matters: recoverItems binds the views before setupListeners attaches handlers to
        // the buttons and before updatePersonImages animates the images. Draining the queue here
        // resends records left unsent by earlier sessions.
        recoverItems();
        setupListeners();
        checkIfThereAreCheckinsToSave();
        updatePersonImages();
    }

    /**
     * Slides the two figures so the active one shows: with status 1 the entry figure fades to 0.2
     * alpha and slides 500 px left, while the exit figure slides in from 500 px right. Any other
     * status reverses both moves; fillAfter keeps the figures at their end positions after the
     * 4-second runs.
     */
    private void updatePersonImages()
    {
        if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("statuscheckin", 0) == 1)
        {
            imgInPerson.setAlpha(0.2f);
            imgOutPerson.setAlpha(1.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0f, - 500f, 0f, 0f);
            translateAnimation.setDuration(4000);
            translateAnimation.setFillAfter(true);
            imgInPerson.startAnimation(translateAnimation);
            TranslateAnimation translateAnimation2 = new TranslateAnimation(500f, 0f, 0f, 0f);
            translateAnimation2.setDuration(4000);
            imgOutPerson.startAnimation(translateAnimation2);
            translateAnimation2.setFillAfter(true);
        }
        else
        {
            imgInPerson.setAlpha(1.0f);
            imgOutPerson.setAlpha(0.2f);
            TranslateAnimation translateAnimation = new TranslateAnimation(-500f, 0f, 0f, 0f);
            translateAnimation.setDuration(4000);
            translateAnimation.setFillAfter(true);
            imgInPerson.startAnimation(translateAnimation);
            TranslateAnimation translateAnimation2 = new TranslateAnimation(0f, 500f, 0f, 0f);
            translateAnimation2.setDuration(4000);
            imgOutPerson.startAnimation(translateAnimation2);
            translateAnimation2.setFillAfter(true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
    }

    private void recoverItems()
    {

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        txtTitle = findViewById(R.id.txtCheckinFazerActivityTitle);
        txtPaciente = findViewById(R.id.txtCheckinFazerActivityPaciente);
        txtCheckin = findViewById(R.id.txtCheckinFazerActivityHoraCheckin);
        btnCheckin = findViewById(R.id.btnCheckinFazerActivityCheckin);
        btnCheckout = findViewById(R.id.btnCheckinFazerActivityCheckout);
        imgInPerson = findViewById(R.id.imgCheckinFazerActivityImagemCheckin);
        imgOutPerson = findViewById(R.id.imgCheckinFazerActivityImagemCheckout);

        Constant.buttonEffect(btnCheckin);
        Constant.buttonEffect(btnCheckout);

        // String concatenation turns a missing "nome" extra into the text "PACIENTE: null".
        txtPaciente.setText("PACIENTE: " + getIntent().getStringExtra("nome"));

        // "FAZER CHECKIN" serves as the empty marker here and in "horariocheckin", which is reset
        // to it after a check-out.
        if(txtCheckin.getText().toString().equals("FAZER CHECKIN"))
            txtCheckin.setText("");

        // Only changes the button backgrounds; the buttons stay clickable, and the click handlers
        // read "statuscheckin" again to block a second check-in or check-out with an error dialog.
        if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("statuscheckin",0) == 1) // FALTA CHECKOUT
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    btnCheckin.setBackgroundResource(R.drawable.buttonshapedisabled);

                    CheckinFazer.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Shows the stored entry time unless it holds the "FAZER CHECKIN"
                            // marker; an unset key gives "", which is shown as empty too.
                            if(!getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("horariocheckin","").equals("FAZER CHECKIN") && !txtCheckin.getText().toString().equals("FAZER CHECKIN"))
                                txtCheckin.setText("" + getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("horariocheckin",""));
                            else
                                txtCheckin.setText("");
                        }
                    });
                }
            });
        }
        else if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("statuscheckin",0) == 2) // FALTA CHECKIN
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    btnCheckout.setBackgroundResource(R.drawable.buttonshapedisabled);
                }
            });
        }
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.mapCheckinFazerActivityMapView);
        // The map arrives asynchronously through onMapReady.
        mapFragment.getMapAsync(this);
    }

    private void setupListeners()
    {
        locationListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                latitude = ""+location.getLatitude();
                longitude = ""+location.getLongitude();
                // The position is parsed back from the strings just built, so the marker uses the
                // same values that get saved.
                LatLng position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                // Before onMapReady there is no map yet; the position is kept and the marker waits for a
                // later fix.
                if (!alreadyUpdatedLocation && mMap != null)
                {
                    alreadyUpdatedLocation = true;
                    mMap.clear();
                    mMap.addMarker(new MarkerOptions().position(position).title("VOCÊ"));
                    // Zoom level 20 shows the immediate surroundings of the fix.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 20));

                    // A Handler created without a looper argument posts to the looper of the
                    // thread that creates it.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            alreadyUpdatedLocation = false;
                        }
                    }, 10000);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }

            @Override
            public void onProviderEnabled(String provider) { }

            @Override
            public void onProviderDisabled(String provider) { }
        };

        btnCheckin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A status check happens only when location services are on and a fix exists. If
                // services are off, checkLocation has already shown the settings dialog; if no fix
                // exists, the processing dialog also offers to continue without a position. With
                // services off but an earlier fix kept, only the settings dialog appears.
                if(checkLocation() == true && !latitude.equals(""))
                {
                    if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("statuscheckin",0) == 1) // FALTA CHECKOUT
                    {
                        createAlertERRO("checkinsemcheckout");
                    }
                    else
                    {
                        createAlertConfirma("entrada");
                    }
                }
                else
                {
                    if(latitude.equals(""))
                    {
                        createAlertProcessing("checkin");
                    }
                }
            }
        });
        btnCheckout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(checkLocation() == true && !latitude.equals(""))
                {
                    // Only status 2 is blocked here, so with the default 0 a check-out can still
                    // be confirmed; its record then takes the empty "idcheckin" and is filed under
                    // "AAA-ERROS" by the drain.
                    if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("statuscheckin",0) == 2) // FALTA CHECKIN
                    {
                        createAlertERRO("checkoutsemcheckin");
                    }
                    else
                    {
                        createAlertConfirma("saída");
                    }
                }
                else
                {
                    if(latitude.equals(""))
                    {
                        createAlertProcessing("checkout");
                    }
                }
            }
        });

        // Updates come only from the GPS provider, which needs fine location: approximate
        // location alone is not enough, so fine location is asked for then too (together with
        // approximate, as Android 12 and later require). Updates start either right away, when
        // permission is already held, or in onRequestPermissionsResult once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Request code 1 is not examined in onRequestPermissionsResult, which only looks at
            // the first result, the fine permission listed first here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        else
        {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    /**
     * Shown when no fix exists yet: the positive button only closes the dialog so the user can
     * wait, and the negative one goes on to the same confirmation as a normal press, so the record
     * is saved with empty coordinates.
     */
    private void createAlertProcessing(final String tipo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckinFazer.this);
        builder.setMessage("Aguarde!\nO aparelho ainda está processando sua localização");

        builder.setPositiveButton("CANCELAR E AGUARDAR", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.setNegativeButton("CONTINUAR SEM GRAVAR A LOCALIZAÇÃO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Maps the "checkin"/"checkout" argument to the "entrada"/"saída" wording that
                // createAlertConfirma and saveItemToDB expect.
                if(tipo.equals("checkin"))
                    createAlertConfirma("entrada");
                else
                    createAlertConfirma("saída");
            }
        });

        if(alertDialog != null)
        {
            // The earlier dialog object is replaced here, not dismissed; the field only keeps the
            // latest one.
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Both messages carry only a cancel button, so the blocked action simply ends here.
     */
    private void createAlertERRO(String tipo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckinFazer.this);
        if(tipo.equals("checkinsemcheckout"))
        {
            builder.setMessage("ERRO!\nVocê está fazendo um CHECKIN sem antes ter feito um CHECKOUT de outro atendimento");
        }
        else
        {
            builder.setMessage("ERRO!\nVocê está fazendo um CHECKOUT sem antes ter feito um CHECKIN de outro atendimento");
        }

        builder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        if(alertDialog != null)
        {
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * The word passed in is both shown, upper-cased as in "Confirma realizar a SAÍDA?", and
     * forwarded unchanged to saveItemToDB, which treats "entrada" (or "checkin") as an entry and
     * anything else as an exit.
     */
    private void createAlertConfirma(final String tipo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckinFazer.this);
        builder.setMessage("Confirma realizar a " + tipo.toUpperCase() + "?");

        builder.setPositiveButton("SIM, CONFIRMAR", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                saveItemToDB(tipo);
            }
        });
        builder.setNegativeButton("NÃO, CANCELAR", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        if(alertDialog != null)
        {
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Builds a Checkin stamped with the current device time and position, updates the local state,
     * queues and sends the record, then refreshes the screen.
     */
    private void saveItemToDB(final String tipo)
    {
        Date currentTime = Calendar.getInstance().getTime();
        String hora = currentTime.getHours()+"";
        String minuto = currentTime.getMinutes()+"";
        // Only minutes are zero-padded: at 9:05 the hour stays "9" and the minute becomes "05",
        // giving currentHorario "9:05".
        if(Integer.parseInt(minuto) < 10)
            minuto = "0"+minuto;

        // The check-out path later cuts this date out of the id with substring(6, 16), ten
        // characters after "Data: ", so it has to keep that width, as in dd-MM-yyyy.
        String data = Constant.getCurrentDay()+"-"+Constant.getCurrentMonth()+"-"+Constant.getCurrentYear();
        currentHorario = hora+":"+minuto;

        final Checkin checkin = new Checkin();
        checkin.setHora(hora);
        checkin.setMinuto(minuto);
        checkin.setLatitude(latitude);
        checkin.setLongitude(longitude);
        checkin.setMes(Constant.getCurrentMonth()+"");
        checkin.setAno(Constant.getCurrentYear()+"");
        checkin.setDia(Constant.getCurrentDay()+"");
        // The "nome" extra must be present; calling toString on a missing extra throws
        // NullPointerException.
        checkin.setNomePaciente(getIntent().getStringExtra("nome").toString());
        checkin.setCheckoutCorrect(true);

        if (tipo.equals("checkin") || tipo.equals("entrada"))
        {
            // The status is committed on its own first; the same editor is then reused for the id
            // and time fields, which the second commit writes.
            SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
            editor.putInt("statuscheckin", 1);
            editor.putString("nomePacienteCheckin", getIntent().getStringExtra("nome"));
            editor.commit();

            // The id pairs the later check-out with this check-in, for example "Data: dd-MM-yyyy
            // Horario checkin: 9:05"; the check-out record is given this same id.
            String id = "Data: "+ data +" Horario checkin: " + currentHorario;
            editor.putString("idcheckin", id);
            editor.putString("horariocheckin", currentHorario);

            editor.putString("checkindia", Constant.getCurrentDay()+"");
            editor.putString("checkinmes", Constant.getCurrentMonth()+"");
            editor.putString("checkinhora", hora);

            editor.commit();

            checkin.setId(id);
            checkin.setCheckIn(true);
            saveCheckin(checkin);
            // The record is queued before the upload is attempted, so if Firebase does not
            // confirm, it stays queued for the next drain.
            checkIfThereAreCheckinsToSave();

            createAlertSucesso("checkin");

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    txtCheckin.setText(""+ getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("horariocheckin",""));
                    btnCheckin.setBackgroundResource(R.drawable.buttonshapedisabled);
                    btnCheckout.setBackgroundResource(R.drawable.buttonshapepadrao);
                }
            });
        }
        else
        {
            // Status 2 is committed before the record is sent, so the screen counts as closed even
            // if the upload is still pending.
            SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
            editor.putInt("statuscheckin", 2);
            editor.commit();

            // Reuses the id of the open check-in; with no prior check-in this is "", which routes
            // the record to "AAA-ERROS" in the drain.
            checkin.setId(getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("idcheckin",""));
            checkin.setCheckIn(false);

            Checkin checkout = new Checkin();
            checkout.setHora(getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("checkinhora",""));
            checkout.setMes(getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("checkinmes",""));
            checkout.setDia(getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("checkindia",""));

            saveCheckin(checkin);
            checkIfThereAreCheckinsToSave();

            // The success dialog reads "horariocheckin" for the entry time before it resets that
            // key, so both times appear in the message.
            createAlertSucesso("checkout");

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    btnCheckout.setBackgroundResource(R.drawable.buttonshapedisabled);
                    btnCheckin.setBackgroundResource(R.drawable.buttonshapepadrao);
                    txtCheckin.setText("");
                }
            });
        }

        // Runs after the status change so the figures match the new state.
        updatePersonImages();
    }

    private void createAlertSucesso(final String tipo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckinFazer.this);
        // Not cancelable, so the OK button is the only way out; after a check-out it also leaves
        // the screen.
        builder.setCancelable(false);
        if(tipo.equals("checkin"))
        {
            // The first successful check-in turns on "keeplogged" if it was off; nothing here
            // turns it off again.
            if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getBoolean("keeplogged", false) == false)
            {
                SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                editor.putBoolean("keeplogged", true);
                editor.commit();
            }
            builder.setMessage("AÇÃO REALIZADA COM SUCESSO\n\nNão esqueça de fazer a SAÍDA posteriormente!");
        }
        else
        {
            builder.setMessage("AÇÃO REALIZADA COM SUCESSO\n\nENTRADA e SAÍDA completos!\n\nEntrada: "+ getSharedPreferences("MyPreferences", MODE_PRIVATE).getString("horariocheckin", "")+"\nSaída: "+currentHorario);

            SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
            // Clears the open check-in so the next screen shows no entry time; "FAZER CHECKIN" is
            // the marker that recoverItems treats as empty.
            editor.putString("horariocheckin", "FAZER CHECKIN");
            editor.putString("checkindia", "");
            editor.putString("checkinmes", "");
            editor.putString("checkinhora", "");
            editor.putString("checkinminuto", "");
            editor.commit();

            currentHorario = "";
        }

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(tipo.equals("checkout"))
                    goBackMenu();
            }
        });

        if(alertDialog != null)
        {
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Updates start only when the first result, the fine permission, is granted, and the
        // permission is checked again right before the call.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
        }
    }

    // Location updates stop while the screen is away and start again when it comes back, so a
    // screen that was left receives no more fixes.
    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also runs right after onCreate on first start, so updates may be requested both
        // here and in setupListeners.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops GPS updates whenever the screen is paused.
        locationManager.removeUpdates(locationListener);
    }
    /**
     * Shows the settings dialog when no provider is on and returns a fresh reading. It accepts the
     * network provider too, although updates come only from GPS, so with GPS off the check passes
     * while latitude stays empty.
     */
    private boolean checkLocation()
    {
        if(!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }
    private boolean isLocationEnabled()
    {
        // Fetches the service again, which also replaces the field used by the listeners.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    /**
     * Shown directly, not through alertDialog, so it appears even after the field is cleared. The
     * positive button dismisses whatever dialog the field holds and opens the system location
     * settings.
     */
    private void showAlert()
    {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Habilitar serviços de localização")
                .setMessage("É necessário permitir os serviços de localização no seu aparelho.\nPor favor habilite este serviço.")
                .setPositiveButton("IR PARA CONFIGURAÇÕES", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The user comes back to this screen from the settings, so alertDialog
                        // stays set and the later alerts still show.
                        if(alertDialog != null)
                        {
                            alertDialog.dismiss();
                        }
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menuback, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // After leaving through goBack, the call falls through to the default handling of the
        // item.
        if (item.getItemId() == R.id.menuback)
        {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * super is never called, so the back key always goes through goBack and its choice of
     * destination.
     */
    @Override
    public void onBackPressed()
    {
        goBack();
    }

    /**
     * With a check-in still open (status 1) the user goes to the role menu; otherwise goes back to
     * the patient list.
     */
    public void goBack()
    {
        if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("statuscheckin",0) == 1)
            goBackMenu();
        else
            goBackVer();
    }

    /**
     * The "from" extra must be set: a missing extra throws NullPointerException, and a value other
     * than the three handled leaves the screen open. Each branch clears alertDialog before leaving
     * so later callbacks show no dialog.
     */
    private void goBackVer()
    {
        if (getIntent().getStringExtra("from").equals("fazerCheckinAutonomo"))
        {
            Intent intent = new Intent(CheckinFazer.this, ListaPacientes.class);
            // The same "from" value is passed on so the patient list can return to this screen in
            // the same role.
            intent.putExtra("from", "fazerCheckinAutonomo");
            alertDialog = null;
            startActivity(intent);
            finish();
        }
        else if (getIntent().getStringExtra("from").equals("fazerCheckinFuncionario"))
        {
            Intent intent = new Intent(CheckinFazer.this, ListaPacientes.class);
            intent.putExtra("from", "fazerCheckinFuncionario");
            alertDialog = null;
            startActivity(intent);
            finish();
        }
        else if (getIntent().getStringExtra("from").equals("fazerCheckin"))
        {
            Intent intent = new Intent(CheckinFazer.this, ListaPacientes.class);
            intent.putExtra("from", "fazerCheckin");
            alertDialog = null;
            startActivity(intent);
            finish();
        }
    }

    /**
     * Picks the role menu from "from": "fazerCheckinAutonomo" and "fazerCheckinFuncionario" map to
     * their own activities, and "fazerCheckin" maps to the admin one.
     */
    private void goBackMenu()
    {
        if (getIntent().getStringExtra("from").equals("fazerCheckinAutonomo"))
        {
            Intent intent = new Intent(CheckinFazer.this, UserAutonomoActivity.class);
            alertDialog = null;
            startActivity(intent);
            finish();
        }
        else if (getIntent().getStringExtra("from").equals("fazerCheckinFuncionario"))
        {
            Intent intent = new Intent(CheckinFazer.this, UserFuncionarioActivity.class);
            alertDialog = null;
            startActivity(intent);
            finish();
        }
        else if (getIntent().getStringExtra("from").equals("fazerCheckin"))
        {
            Intent intent = new Intent(CheckinFazer.this, UserAdminActivity.class);
            alertDialog = null;
            startActivity(intent);
            finish();
        }
    }

    private boolean checkIfDifferenceIsCorrect(Checkin checkin1, Checkin checkin2)
    {
        return true;
    }

    // CHECKIN MODEL

    private void saveCheckin(Checkin checkin)
    {
        // The counter is raised before the write, so keys are 1-based: with "checkinID" at 0 the
        // first record lands in "checkin1", and the counter always names the newest queued key.
        SharedPreferences.Editor prefsEditor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(checkin);
        addOneToCheckinIDCount();
        prefsEditor.putString("checkin"+getCheckinIDCount(), json);
        prefsEditor.commit();
    }

    private Checkin getCheckin(int id)
    {
        SharedPreferences mPrefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("checkin"+id, "");
        // A missing key yields "", for which Gson returns null; the drain treats null as an empty
        // queue.
        return gson.fromJson(json, Checkin.class);
    }

    private void addOneToCheckinIDCount()
    {
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        editor.putInt("checkinID", (getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("checkinID",0)+1));
        editor.commit();
    }

    /**
     * Lowers the counter only when it is above zero and reports whether entries remain: 2 becomes
     * 1 and returns true, while 1 becomes 0 and returns false. Sent entries are not removed; later
     * saves overwrite their keys.
     */
    private boolean subOneToCheckinIDCountAndCheckIfThereIsNext()
    {
        if(getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("checkinID",0) > 0)
        {
            SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
            editor.putInt("checkinID", (getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("checkinID",0)-1));
            editor.commit();
            if(getCheckinIDCount() > 0)
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }

    private int getCheckinIDCount()
    {
        return getSharedPreferences("MyPreferences", MODE_PRIVATE).getInt("checkinID",0);
    }

    // Sends the locally queued check-ins to Firebase, starting with the most recent one
    private void checkIfThereAreCheckinsToSave()
    {
        // Only one record is in flight at a time: the next, lower-numbered one is sent from the
        // success callback, so a failed upload stops the drain and leaves the counter for the next
        // call.
        int count = getCheckinIDCount();
        if(count > 0)
        {
            Checkin check = getCheckin(getCheckinIDCount());
            if(check == null)
            {
                // A missing record resets the counter to 0, which drops every older entry from the
                // queue.
                SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                editor.putInt("checkinID", 0);
                editor.commit();
                return;
            }
            else if(check.getId().equals(""))
            {
                // A record without an id is kept under "AAA-ERROS" and, once written there,
                // counted as sent like any other, so the older records behind it still go out.
                OnSuccessListener<Void> next = new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        if(subOneToCheckinIDCountAndCheckIfThereIsNext())
                            checkIfThereAreCheckinsToSave();
                    }
                };
                // push() adds each faulty record under a new unique child key, so none overwrites
                // another.
                if(check.isCheckIn())
                    ConfiguracaoFirebase.getReferenciaFirebase().child("AAA-ERROS").child("checkin").push().setValue(check).addOnSuccessListener(next);
                else
                    ConfiguracaoFirebase.getReferenciaFirebase().child("AAA-ERROS").child("checkout").push().setValue(check).addOnSuccessListener(next);
                return;
            }
            else
            {
                if(check.isCheckIn())
                {
                    // A check-in is filed under the date stored in the record, the day it was
                    // made, even when it is sent on a later day. A check-out below is filed under
                    // the date of its check-in, so both sit under the same id, next to each other.
                    ConfiguracaoFirebase.getFirebaseReferenceFolhaDePonto().child(check.getAno()).child(check.getMes()).child(check.getDia()).child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid()).child(check.getId()).child("checkin").setValue(check);
                    Constant.print("SALVOU CHECKIN PELO CheckinFazer");
                    ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid()).child("checkin").child(check.getId()).setValue(check).addOnSuccessListener(new OnSuccessListener<Void>()
                    {
                        @Override
                        public void onSuccess(Void aVoid)
                        {
                            if(subOneToCheckinIDCountAndCheckIfThereIsNext())
                                checkIfThereAreCheckinsToSave();
                            Constant.print("SUCESSO! in CheckinFazer");
                        }
                    });
                }
                else
                {
                    // The id begins with the check-in's date ("Data: dd-MM-yyyy ..."), so a
                    // check-out made after midnight is filed on that day too. The record keeps its
                    // own date, from which the lists count the hours past midnight.
                    String[] data = check.getId().substring(6, 16).split("-");
                    ConfiguracaoFirebase.getFirebaseReferenceFolhaDePonto().child(data[2]).child(data[1]).child(data[0]).child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid()).child(check.getId()).child("checkout").setValue(check);
                    Constant.print("SALVOU CHECKOUT PELO CheckinFazer");
                    // The copy under the user's node always carries the flag as true, whatever the
                    // queued record held.
                    check.setCheckoutCorrect(true);
                    ConfiguracaoFirebase.getFirebaseReferenceUsuarios().child(ConfiguracaoFirebase.getFirebaseAutenticacao().getCurrentUser().getUid()).child("checkout").child(check.getId()).setValue(check).addOnSuccessListener(new OnSuccessListener<Void>()
                    {
                        @Override
                        public void onSuccess(Void aVoid)
                        {
                            if(subOneToCheckinIDCountAndCheckIfThereIsNext())
                                checkIfThereAreCheckinsToSave();
                            Constant.print("SUCESSO! out CheckinFazer");
                        }
                    });
                }
            }
        }
    }
}
