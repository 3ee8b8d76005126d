/*
 * Exercises the screen that lists one month of an employee's check-ins for a patient. Each
 * check-in row is followed by its checkout row, a TEMPO TOTAL row closes the list, and the compact
 * calendar marks days with events. open starts the screen with the extras ListaCheckinMeses
 * passes, tap touches a calendar day to narrow the list, and choose taps a row and then a button
 * of the dialog it opens; MapsActivityTest and ViewPDFTest reuse these helpers. The tests cover
 * overnight pairs, edits while the list is open, the PDF check for days with more than two
 * check-ins, and the search box.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import static com.zensarix.hospitalar.Controller.Checkin.ListaCheckinMesesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ListaCheckinTest extends AppTest {

    static final int LISTA = R.id.viewListViewListaCheckin;

    static String times(ListaCheckin tela) {
        // Reads the hour:minute column. When the total row is present, its value is the last
        // entry.
        return rows(tela, LISTA, R.id.txtListaCheckinHoraEMinuto);
    }

    /** Opens February 2025 of the patient Maria as ListaCheckinMeses does for the given origin. */
    static ListaCheckin open(String from, String uid) {
        return open(from, uid, "02");
    }

    static ListaCheckin open(String from, String uid, String mes) {
        // The month is passed both as mesSelected and as mes, and the year is fixed to 2025.
        return start(ListaCheckin.class, "from", from, "mesSelected", mes, "anoSelected", "2025", "databaseid", uid,
                "nomePaciente", "Maria", "nomeFuncionario", "Ana", "mes", mes);
    }

    /** Taps a day of the calendar (row 1 is the first week, column 0 is Monday). */
    static void tap(CompactCalendarView calendario, int row, int col) {
        // The calendar is drawn once into an offscreen bitmap before getHeightPerDay is read,
        // because the touch coordinates below depend on that height.
        calendario.draw(new Canvas(Bitmap.createBitmap(calendario.getWidth(), calendario.getHeight(), Bitmap.Config.ARGB_8888)));
        // Each day cell is a seventh of the width, and the touch aims at the cell's centre.
        // Example: February 2025 starts on a Saturday, so row 2, column 0 is Monday the 3rd.
        int w = calendario.getWidth() / 7, h = calendario.getHeightPerDay();
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 40 ms apart, form a single tap.
        calendario.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, col * w + w / 2, row * h + h / 2, 0));
        calendario.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, col * w + w / 2, row * h + h / 2, 0));
        idle();
    }

    /** Taps a row, then one of the three buttons of the dialog it opens; returns the screen started. */
    static Intent choose(ListaCheckin tela, int row, int button) {
        // The row tap opens a three-button dialog, and the latest dialog shown is the one whose
        // button is pressed.
        ListaCheckinMesesTest.click(tela, LISTA, R.id.imgListaCheckinBackground, row);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
        return next(tela);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Builds the screen from the given intent, the way another screen's result intent would
        // start it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void aMonthListsEachCheckinWithItsCheckoutAndTheTotalTimeAndTheCalendarNarrowsItToADay() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        CheckinFazerTest.pair("02", "03", "8", "03", "17");
        CheckinFazerTest.pair("02", "10", "22", "11", "6");
        CheckinFazerTest.send();
        ListaCheckin tela = open("verFuncionario", uid);
        assertEquals("CHECKINS E CHECKOUTS", tela.getTitle().toString());
        // The second pair runs overnight from the 10th to the 11th, so its checkout row carries
        // the next day's date.
        assertEquals("03-02-2025|03-02-2025|10-02-2025|11-02-2025|TEMPO TOTAL|", rows(tela, LISTA, R.id.txtListaCheckinData));
        // Worked total: 8:05 to 17:05 is 9:00 and 22:05 to 6:05 is 8:00, giving 17:00.
        assertEquals("8:05|17:05|22:05|6:05|17:00|", times(tela));

        CompactCalendarView calendario = tela.findViewById(R.id.calendarListaCheckin);
        // Date(125, 1, 3) is 3 February 2025, since this constructor counts years from 1900 and
        // months from 0. Days with events are drawn in the app's blue.
        List<Event> eventos = calendario.getEvents(new Date(125, 1, 3));
        assertEquals(tela.getResources().getColor(R.color.blue), eventos.get(0).getColor());
        // Row 2, column 0 is 3 February, so only that day's pair stays listed, with no total row.
        tap(calendario, 2, 0);
        assertEquals("8:05|17:05|", times(tela));
    }

    @Test
    public void aNightOverTheMonthsEndCountsItsHoursAndKeepsItsCheckoutAfterItsCheckin() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        String visita = CheckinFazerTest.pair("03", "10", "8", "10", "12");
        // The night's two records are queued under one shared key: a check-in on 31 March and a
        // checkout on 1 April.
        String noite = "Data: 31-03-2025 Horario checkin: 22:10";
        CheckinFazerTest.queue(noite, "03", "31", "22", true);
        CheckinFazerTest.queue(noite, "04", "01", "6", false);
        CheckinFazerTest.send();
        // Minutes are overwritten after sending, so the visit ends at 12:20 and the night runs
        // from 22:10 to 6:30.
        db("usuarios/" + uid + "/checkout/" + visita + "/minuto").setValue("20");
        db("usuarios/" + uid + "/checkin/" + noite + "/minuto").setValue("10");
        db("usuarios/" + uid + "/checkout/" + noite + "/minuto").setValue("30");
        ListaCheckin tela = open("verCheckin", uid, "03");
        assertEquals("10-03-2025|10-03-2025|31-03-2025|01-04-2025|TEMPO TOTAL|", rows(tela, LISTA, R.id.txtListaCheckinData));
        // Worked total: 4:15 for the visit plus 8:20 for the night gives 12:35. The checkout dated
        // 01-04 still follows its check-in in the March list.
        assertEquals("8:05|12:20|22:10|6:30|12:35|", times(tela));
    }

    @Test
    public void moreThanTwoCheckinsOnADayEvenThe31stHoldTheMonthPdfUnlessTheAdminInsists() throws java.io.IOException {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        for (String hora : new String[]{"8", "12", "16"}) {
            // Three one-hour pairs on 31 March, starting at 8, 12 and 16.
            CheckinFazerTest.pair("03", "31", hora, "31", "" + (Integer.parseInt(hora) + 1));
        }
        CheckinFazerTest.send();
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "DIRETOR");
        ViewPDFTest.allowStorage();
        ListaCheckin tela = open("verCheckin", uid, "03");
        // Six time cells come first (three check-ins and three checkouts), so index 6 is the
        // total, 03:00.
        assertEquals("03:00", times(tela).split("\\|")[6]);
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.menuListaCheckin_PDF));
        // Asking for the month PDF brings a warning that names the day with too many check-ins.
        // Declining starts nothing, while confirming on a second try writes the PDF anyway.
        assertTrue(CheckinFazerTest.message().endsWith("mesmo dia\nCorrija (editando ou deletando) os checkins para imprimir o PDF.\n\nDia errado: 31"));
        CheckinFazerTest.press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(next(tela));
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.menuListaCheckin_PDF));
        CheckinFazerTest.press(DialogInterface.BUTTON_POSITIVE);
        ViewPDFTest.pdf(next(tela));
    }

    @Test
    public void anEditWhileTheListIsOpenAndAClearedSearchShowEachRowOnceInTimeOrder() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        // Two pairs on 3 February, the second starting as the first ends. The second's check-in
        // minute is set to 30 before the list opens.
        String a = CheckinFazerTest.pair("02", "03", "8", "03", "9");
        String b = CheckinFazerTest.pair("02", "03", "9", "03", "17");
        CheckinFazerTest.send();
        db("usuarios/" + uid + "/checkin/" + b + "/minuto").setValue("30");
        ListaCheckin tela = open("verFuncionario", uid);
        // This edit lands while the list is open. After idle, the assertions expect each row
        // exactly once, in time order, with the new minute.
        db("usuarios/" + uid + "/checkout/" + a + "/minuto").setValue("5");
        idle();
        // The edited minute appears as stored, "9:5". The total is 1:00 for 8:05 to 9:05 plus 7:35
        // for 9:30 to 17:05, giving 08:35.
        assertEquals("8:05|9:5|9:30|17:05|08:35|", times(tela));
        // After the edit, the calendar must still hold exactly two events for that day.
        assertEquals(2, ((CompactCalendarView) tela.findViewById(R.id.calendarListaCheckin)).getEvents(new Date(125, 1, 3)).size());

        EditText procurar = tela.findViewById(R.id.edtListaCheckinProcurar);
        // A search hides the total row. Clearing it brings the full list back, with the total
        // once.
        procurar.setText("03");
        idle();
        assertEquals("8:05|9:5|9:30|17:05|", times(tela));
        procurar.setText("");
        idle();
        assertEquals("8:05|9:5|9:30|17:05|08:35|", times(tela));
    }
}
