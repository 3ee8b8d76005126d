/*
 * Tests CheckinFazer under Robolectric with a shadowed LocationManager. gps grants fine location
 * and toggles the GPS provider with the network provider off. fix pushes one position, and message
 * and press read and click the latest dialog, so each test walks the confirmation dialogs and then
 * reads records under usuarios/<uid>/checkin, /checkout and
 * folhaDePonto/<year>/<month>/<day>/<uid>/<id>. queue and pair fill the offline queue in shared
 * preferences (slots checkinN plus the counter checkinID) as the screen leaves it when uploads
 * fail; send or a home screen drains it and resets the counter to 0. Further cases cover repeated
 * actions, a missing fix, disabled location services and listeners across pause and resume.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckinFazerTest extends AppTest {

    static LocationManager gps(boolean on) {
        // Only fine location is granted here; the last test grants coarse alone to show that the
        // screen then asks for fine.
        shadowOf((android.app.Application) app()).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // The network provider is always off, so only the GPS flag varies between tests.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return lm;
    }

    static void fix(LocationManager lm) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-19.9);
        l.setLongitude(-43.9);
        // simulateLocation delivers the position to the registered listeners; idle() then runs the
        // screen's UI updates.
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(button) : ((android.app.AlertDialog) d).getButton(button)).performClick();
        idle();
    }

    /** A check-in then a check-out at the patient, as ListaPacientes opens the screen; returns the record's id. */
    static String checkinAndCheckout(String uid, String from, Class<?> home) {
        LocationManager lm = gps(true);
        CheckinFazer tela = start(CheckinFazer.class, "nome", "Maria", "from", from);
        fix(lm);
        // In this environment the map fragment's view is a TextView, so the fix is checked through
        // its text.
        assertEquals("VOCÊ: -19.9, -43.9", ((TextView) tela.getSupportFragmentManager()
                .findFragmentById(R.id.mapCheckinFazerActivityMapView).getView()).getText().toString().trim());
        tela.findViewById(R.id.btnCheckinFazerActivityCheckin).performClick();
        assertEquals("Confirma realizar a ENTRADA?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("AÇÃO REALIZADA COM SUCESSO\n\nNão esqueça de fazer a SAÍDA posteriormente!", message());
        press(DialogInterface.BUTTON_POSITIVE);
        String horario = ((TextView) tela.findViewById(R.id.txtCheckinFazerActivityHoraCheckin)).getText().toString();
        // The record id comes from preferences key idcheckin, where the open check-in is kept; the
        // check-out reuses the same id.
        String id = prefs().getString("idcheckin", "");
        Map<?, ?> in = (Map<?, ?>) read("usuarios/" + uid + "/checkin/" + id);
        assertEquals("Maria", in.get("nomePaciente"));
        assertEquals("-19.9", in.get("latitude"));
        // checkinID at 0 means nothing stayed queued, because the record went straight to the
        // database.
        assertEquals(0, prefs().getInt("checkinID", -1));

        tela.findViewById(R.id.btnCheckinFazerActivityCheckout).performClick();
        assertEquals("Confirma realizar a SAÍDA?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // The success text repeats the check-in time shown on screen, compared with the label read
        // earlier; the check-out time varies and is not checked.
        assertTrue(message().contains("ENTRADA e SAÍDA completos!\n\nEntrada: " + horario + "\nSaída: "));
        press(DialogInterface.BUTTON_POSITIVE);
        Map<?, ?> out = (Map<?, ?>) read("usuarios/" + uid + "/checkout/" + id);
        assertEquals("-43.9", out.get("longitude"));
        // After the final confirmation each role returns to its own home screen, chosen through
        // the from extra.
        assertEquals(home.getName(), next(tela).getComponent().getClassName());
        return id;
    }

    @Test
    public void employeeFreelancerAndAdminCheckInAndOutWithTheirPosition() {
        // Each row pairs a role with the from value that its home screen passes to this screen.
        String[][] roles = {{"FUNCIONARIO", "fazerCheckinFuncionario"}, {"AUTONOMO", "fazerCheckinAutonomo"}, {"ADMINISTRATIVO", "fazerCheckin"}};
        Class<?>[] homes = {UserFuncionarioActivity.class, UserAutonomoActivity.class, UserAdminActivity.class};
        for (int i = 0; i < 3; i++) {
            String uid = account("U" + i, "u" + i + "@casa.com", roles[i][0], "ENFERMEIRO");
            String id = checkinAndCheckout(uid, roles[i][1], homes[i]);
            // Besides the user's node, both halves also land in the day's time sheet under
            // folhaDePonto.
            Map<?, ?> dia = (Map<?, ?>) read("folhaDePonto/" + Constant.getCurrentYear() + "/" + Constant.getCurrentMonth() + "/"
                    + Constant.getCurrentDay() + "/" + uid + "/" + id);
            assertTrue(dia.containsKey("checkin") && dia.containsKey("checkout"));
        }
    }

    @Test
    public void aSecondCheckInOrCheckOutIsRefused() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        LocationManager lm = gps(true);
        CheckinFazer tela = start(CheckinFazer.class, "nome", "Maria", "from", "fazerCheckinFuncionario");
        fix(lm);
        tela.findViewById(R.id.btnCheckinFazerActivityCheckin).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // A second check-in while one is open is refused; the refusal is dismissed with the
        // negative button.
        tela.findViewById(R.id.btnCheckinFazerActivityCheckin).performClick();
        assertEquals("ERRO!\nVocê está fazendo um CHECKIN sem antes ter feito um CHECKOUT de outro atendimento", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        tela.findViewById(R.id.btnCheckinFazerActivityCheckout).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // A fresh screen after a completed pair, so a check-out now has no open check-in to close.
        tela = start(CheckinFazer.class, "nome", "Maria", "from", "fazerCheckinFuncionario");
        fix(lm);
        tela.findViewById(R.id.btnCheckinFazerActivityCheckout).performClick();
        assertEquals("ERRO!\nVocê está fazendo um CHECKOUT sem antes ter feito um CHECKIN de outro atendimento", message());
        // Exactly one record in each node shows that neither refused action wrote anything.
        assertEquals(1, ((Map<?, ?>) read("usuarios/" + uid + "/checkout")).size());
        assertEquals(1, ((Map<?, ?>) read("usuarios/" + uid + "/checkin")).size());
    }

    @Test
    public void withoutAPositionYetTheUserWaitsOrGoesOnWithoutIt() {
        String uid = account("Ana", "ana@casa.com", "AUTONOMO", "ENFERMEIRO");
        gps(true);
        CheckinFazer tela = start(CheckinFazer.class, "nome", "Maria", "from", "fazerCheckinAutonomo");
        // No fix was simulated, so the screen asks the user to wait.
        tela.findViewById(R.id.btnCheckinFazerActivityCheckin).performClick();
        assertEquals("Aguarde!\nO aparelho ainda está processando sua localização", message());
        // Positive keeps waiting and writes nothing.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("usuarios/" + uid + "/checkin"));
        tela.findViewById(R.id.btnCheckinFazerActivityCheckin).performClick();
        // Negative goes on without a position into the normal confirmation, and the record then
        // holds empty latitude and longitude strings.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Confirma realizar a ENTRADA?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        Map<?, ?> in = (Map<?, ?>) read("usuarios/" + uid + "/checkin/" + prefs().getString("idcheckin", ""));
        assertEquals("", in.get("latitude"));
        assertEquals("", in.get("longitude"));
    }

    @Test
    public void withLocationServicesOffTheUserIsSentToTheSettings() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        LocationManager lm = gps(false);
        CheckinFazer tela = start(CheckinFazer.class, "nome", "Maria", "from", "fazerCheckinFuncionario");
        // A fix arrives while GPS is off, showing that a position alone does not get past the
        // disabled-services check.
        fix(lm);
        tela.findViewById(R.id.btnCheckinFazerActivityCheckin).performClick();
        assertEquals("É necessário permitir os serviços de localização no seu aparelho.\nPor favor habilite este serviço.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Positive sends the user to the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(tela).getAction());
        assertNull(read("usuarios/" + uid + "/checkin"));
        // Turning GPS back on and sending another fix lets the same screen proceed without a
        // restart.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix(lm);
        tela.findViewById(R.id.btnCheckinFazerActivityCheckin).performClick();
        assertEquals("Confirma realizar a ENTRADA?", message());
    }

    /** What CheckinFazer.saveCheckin leaves in the preferences while the upload cannot reach the database. */
    static void queue(String id, String mes, String dia, String hora, boolean checkIn) {
        Checkin c = new Checkin();
        c.setId(id);
        c.setNomePaciente("Maria");
        c.setDia(dia);
        c.setMes(mes);
        c.setAno("2025");
        c.setHora(hora);
        c.setMinuto("05");
        c.setLatitude("-19.9");
        c.setLongitude("-43.9");
        c.setCheckIn(checkIn);
        c.setCheckoutCorrect(true);
        // Slots count from 1 and the counter holds the last filled slot: the first call writes
        // checkin1 and sets 1, the second writes checkin2 and sets 2.
        int slot = prefs().getInt("checkinID", 0) + 1;
        // commit() writes synchronously, so the screen started next already sees the queue.
        prefs().edit().putString("checkin" + slot, new Gson().toJson(c)).putInt("checkinID", slot).commit();
    }

    /** A check-in and its check-out queued offline in 2025; returns the record's id. */
    static String pair(String mes, String dia, String hora, String diaOut, String horaOut) {
        // The id is built from the check-in day, month, the fixed year and the check-in hour with
        // minute 05.
        String id = "Data: " + dia + "-" + mes + "-2025 Horario checkin: " + hora + ":05";
        queue(id, mes, dia, hora, true);
        // Both halves share the id so that the check-out matches its check-in; only the day and
        // hour can differ.
        queue(id, mes, diaOut, horaOut, false);
        return id;
    }

    /** Opening the check-in screen again sends what was queued. */
    static void send() {
        gps(true);
        // No button is pressed, so the queue is drained while the screen starts up.
        start(CheckinFazer.class, "nome", "Maria", "from", "fazerCheckinFuncionario");
    }

    /** A shift from 23:05 to 1:05 queued offline, then a check-out without check-in (empty id), sent by each home and by this screen. */
    @Test
    public void theHomesSendTheQueuedRecordsAndEmptyTheQueue() {
        // The fourth run drains through this screen via send() instead of a home screen.
        String[] types = {"FUNCIONARIO", "AUTONOMO", "ADMINISTRATIVO", "FUNCIONARIO"};
        Class<?>[] homes = {UserFuncionarioActivity.class, UserAutonomoActivity.class, UserAdminActivity.class, CheckinFazer.class};
        for (int i = 0; i < 4; i++) {
            String uid = account("U" + i, "u" + i + "@casa.com", types[i], "ENFERMEIRO");
            // Check-in at 23:05 on day 03 and check-out at 1:05 on day 04, so the shift crosses
            // midnight.
            String id = pair("02", "03", "23", "04", "1");
            // An empty id makes a check-out with no matching check-in.
            queue("", "02", "05", "9", false);
            if (i < 3) start((Class<? extends android.app.Activity>) homes[i]);
            else send();
            // The counter back at 0 means the whole queue, the orphan check-out included, was
            // consumed.
            assertEquals(0, prefs().getInt("checkinID", -1));
            // Each run adds one entry under AAA-ERROS/checkout for the orphan check-out, so after
            // run i the count is i + 1.
            assertEquals(i + 1, ((Map<?, ?>) read("AAA-ERROS/checkout")).size());
            assertEquals("23", ((Map<?, ?>) read("usuarios/" + uid + "/checkin/" + id)).get("hora"));
            assertEquals("04", ((Map<?, ?>) read("usuarios/" + uid + "/checkout/" + id)).get("dia"));
            // The time sheet files the shift under its check-in day 03, not the check-out day 04.
            Map<?, ?> dia = (Map<?, ?>) read("folhaDePonto/2025/02/03/" + uid + "/" + id);
            assertTrue(dia.containsKey("checkin") && dia.containsKey("checkout"));
        }
    }

    @Test
    public void gpsNeedsFineLocationTakesAFixBeforeTheMapAndStopsWhileTheScreenIsAway() {
        account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        // With only coarse location granted, creating the screen must still request fine location.
        shadowOf((android.app.Application) app()).grantPermissions(ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(app(), CheckinFazer.class).putExtra("nome", "Maria").putExtra("from", "fazerCheckinFuncionario");
        ActivityController<CheckinFazer> tela = Robolectric.buildActivity(CheckinFazer.class, intent).create();
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(tela.get()).getLastRequestedPermission().requestedPermissions[0]);
        // No listener is registered before the permission is granted.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        gps(true);
        // The simulated grant registers the GPS listener on an activity that is created but not
        // yet started.
        tela.get().onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-19.9);
        l.setLongitude(-43.9);
        // The fix reaches the listener before start and is kept, since the confirmation appears
        // after resume without another fix.
        shadowOf(lm).getLocationUpdateListeners().get(0).onLocationChanged(l);
        tela.start().resume().visible();
        idle();
        tela.get().findViewById(R.id.btnCheckinFazerActivityCheckin).performClick();
        assertEquals("Confirma realizar a ENTRADA?", message());
        // Pausing removes the listener and resuming adds exactly one back, so no duplicate is
        // registered across cycles.
        tela.pause();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        tela.resume();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
    }
}
