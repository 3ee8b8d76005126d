/*
 * Shows one check-in or check-out location on a Google map, read from intent extras, and returns
 * to the check-in list with the extras that list needs to rebuild itself. onCreate requests the
 * map asynchronously; onMapReady then parses "latitude" and "longitude", picks the marker title
 * from "ischeckin" and zooms in. Back, from the toolbar or the system button, always goes through
 * goBack, which dismisses the shared dialog and finishes this screen.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zensarix.hospitalar.Controller.Checkin.ListaCheckin;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Starts as an empty dialog so goBack can call dismiss even if the help dialog was never
     * opened.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        alertDialog = new AlertDialog.Builder(MapsActivity.this).create();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Drawing has to wait for onMapReady, because nothing can be placed on the map before
        // then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Coordinates arrive as strings and are parsed with Float.parseFloat, which keeps about
        // seven significant digits before widening to double; a missing or non-numeric extra
        // throws.
        LatLng latLng = new LatLng(Float.parseFloat(getIntent().getStringExtra("latitude")), Float.parseFloat(getIntent().getStringExtra("longitude")));
        // Only the exact string "true" gives a CHECKIN marker; any other value gives CHECKOUT, and
        // a missing extra throws.
        if(getIntent().getStringExtra("ischeckin").equals("true")) {
            mMap.addMarker(new MarkerOptions().position(latLng).title("CHECKIN"));
        }else{
            mMap.addMarker(new MarkerOptions().position(latLng).title("CHECKOUT"));
        }
        // Zoom level 20 centres the camera very close in on the single marker.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menubackandquestionmark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Two separate checks; super.onOptionsItemSelected still runs even after goBack has
        // finished the activity.
        if (id == R.id.menuBackAndQuestionMarkBack) {
            Constant.menuItemButtonEffect(item);
            goBack();
        }
        if (id == R.id.menuBackAndQuestionMarkQuestionMark) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);

            builder.setMessage("Essa é a localização onde o funcionário fez este CHECKIN ou CHECKOUT");
            builder.setPositiveButton("ENTENDI",
                    new DialogInterface.OnClickListener() {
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
     * Builds the intent for ListaCheckin, copying the patient name, month, year and "databaseid"
     * unchanged from this screen's own intent.
     */
    private void goBack(){
        Intent intent = new Intent(MapsActivity.this, ListaCheckin.class);
        // "from" must be present or this throws. Every origin needs the patient name to rebuild
        // the check-in list's filter; the admin origin also needs the employee name.
        if (getIntent().getStringExtra("from").equals("verFuncionario")){
            intent.putExtra("from", "verFuncionario");
        } else if (getIntent().getStringExtra("from").equals("verAutonomo")) {
            intent.putExtra("from", "verAutonomo");
        } else {
            // Any origin other than the two above is sent back as "verCheckin".
            intent.putExtra("from", "verCheckin");
            intent.putExtra("nomeFuncionario", getIntent().getStringExtra("nomeFuncionario"));
        }
        intent.putExtra("nomePaciente", getIntent().getStringExtra("nomePaciente"));
        intent.putExtra("mesSelected", getIntent().getStringExtra("mesSelected"));
        intent.putExtra("anoSelected", getIntent().getStringExtra("anoSelected"));
        intent.putExtra("databaseid", getIntent().getStringExtra("databaseid"));

        // Closes the help dialog, or the placeholder, before leaving.
        alertDialog.dismiss();
        startActivity(intent);
        finish();
    }
}
