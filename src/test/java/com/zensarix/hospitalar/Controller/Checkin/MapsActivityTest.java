/*
 * Checks the map opened from a month's check-in list. mapa seeds one pair, opens ListaCheckin for
 * the given origin, taps the first row and its dialog's second button, then starts MapsActivity
 * from the resulting intent. Leaving the map, by back press or the menu's back item, must start
 * ListaCheckin again with the origin and, for the admin, the employee and patient names.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.content.Intent;
import android.widget.TextView;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.MapsActivity;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static com.zensarix.hospitalar.Controller.Checkin.ListaCheckinTest.choose;
import static com.zensarix.hospitalar.Controller.Checkin.ListaCheckinTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MapsActivityTest extends AppTest {

    static MapsActivity mapa(String from) {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        CheckinFazerTest.pair("02", "03", "8", "03", "17");
        CheckinFazerTest.send();
        return open(MapsActivity.class, choose(ListaCheckinTest.open(from, uid), 0, R.id.btnAlertDialog3Btn2));
    }

    @Test
    public void anEmployeeSeesWhereHeCheckedInAndGoesBackToTheSameList() {
        MapsActivity tela = mapa("verFuncionario");
        // The map fragment's view is read as a TextView whose text holds the marker caption, and
        // only its prefix is compared.
        String marcador = ((TextView) tela.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        assertTrue(marcador, marcador.startsWith("CHECKIN: -19.8999"));
        tela.onBackPressed();
        Intent volta = next(tela);
        assertEquals("verFuncionario", volta.getStringExtra("from"));
        // The returned intent reopens the same month, so the times and the 09:00 total match the
        // seeded pair.
        assertEquals("8:05|17:05|09:00|", ListaCheckinTest.times(open(ListaCheckin.class, volta)));
    }

    @Test
    public void theAdminComesBackAsVerCheckinWithTheNames() {
        MapsActivity tela = mapa("verCheckin");
        // The admin leaves through the menu's back item, and the returned intent must still carry
        // both names.
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.menuBackAndQuestionMarkBack));
        Intent volta = next(tela);
        assertEquals("verCheckin", volta.getStringExtra("from"));
        assertEquals("Ana", volta.getStringExtra("nomeFuncionario"));
        assertEquals("Maria", volta.getStringExtra("nomePaciente"));
    }
}
