/*
 * Exercises the patient calendar, on which employees record visits and notes for a day. Shared
 * setup registers Jose Lima under an admin and assigns two employees to him. calendarOf reaches
 * the screen from a home button and the patient list, and insert goes through the option, time and
 * text dialogs. items reads the listed entries and can tap one, while tapDay simulates a finger
 * tap on a month cell. The tests check what is stored under TODAY, who may edit or delete an
 * entry, and that dates before today are refused.
 */
package com.zensarix.hospitalar.Controller.Pacientes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.*;
import static com.zensarix.hospitalar.Model.Constant.getCurrentDay;
import static com.zensarix.hospitalar.Model.Constant.getCurrentMonth;
import static com.zensarix.hospitalar.Model.Constant.getCurrentYear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CalendarioPacienteTest extends AppTest {

    /**
     * Stored node for today in the patient's calendar; each entry is a child under it.
     */
    private static final String TODAY = "calendarioPaciente/Jose Lima/" + getCurrentYear() + "/" + getCurrentMonth() + "/" + getCurrentDay();

    /** Ana (admin) registers Jose Lima and assigns Bia and Caio (employees) to him. */
    private static void patientWithTwoEmployees() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        account("Caio", "caio@casa.com", "FUNCIONARIO", "CUIDADOR DE IDOSOS");
        signIn("ana@casa.com");
        registerPatient("Jose Lima");
        assign("Jose Lima", "Bia");
        assign("Jose Lima", "Caio");
    }

    /** Home screen entry, patient list, Jose Lima. */
    private static CalendarioPaciente calendarOf(String email, int homeButton) {
        // home signs the user in first, so the calendar opens in that user's view.
        Activity home = home(email);
        click(home, homeButton);
        ListaPacientes lista = open(next(home));
        // Row 0 is Jose Lima, the only registered patient.
        click(row(lista, R.id.viewListViewListaPacientes, 0), R.id.imgCellBackground);
        return open(next(lista));
    }

    private static void insert(CalendarioPaciente screen, boolean visit, int hour, String texto) {
        click(screen, R.id.btnCalendarioPacienteInserir);
        // The first dialog button makes a visit and the second a note.
        press(latest(), visit ? R.id.btnAlertDialog3Btn1 : R.id.btnAlertDialog3Btn2);
        TimePicker picker = latest().findViewById(R.id.pickerCalendarioPacienteHora);
        // The minute is fixed at 5, so hour 9 is stored as "09:05".
        picker.setHour(hour);
        picker.setMinute(5);
        press(latest(), R.id.btnAlertCalendarioPacienteSalvarHorario);
        // Only notes ask for a text; a visit is stored with "Atendimento de" plus the author's
        // role instead.
        if (!visit) {
            ((EditText) latest().findViewById(R.id.edtRelatorio1TextoRelatorio)).setText(texto);
            press(latest(), R.id.btnAlertCalendarioPacienteSalvar);
        }
        assertEquals("Item salvo com sucesso!", message(latest()));
        // Dismisses the success message so that the next dialog looked up is a new one.
        press(latest(), android.R.id.button1);
    }

    /** The items the list shows, each followed by "|"; taps the first one starting with tap, if given. */
    private static String items(CalendarioPaciente screen, String tap) {
        ListView list = screen.findViewById(R.id.viewListViewCalendarioPaciente);
        String shown = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = row(screen, R.id.viewListViewCalendarioPaciente, i);
            String item = ((TextView) cell.findViewById(R.id.txtItemCellText)).getText().toString();
            // tap is cleared after the first match, so at most one item is tapped even when
            // several start with it.
            if (tap != null && item.startsWith(tap)) {
                cell.findViewById(R.id.imgItemCellBackground).performClick();
                tap = null;
            }
            shown += item + "|";
        }
        return shown;
    }

    /** Taps a day of the month the calendar shows, as a finger does (weeks start on Monday). */
    private static String tapDay(CalendarioPaciente screen, int day) {
        CompactCalendarView calendar = screen.findViewById(R.id.calendarCalendarioPaciente);
        // The calendar is drawn once into an off-screen bitmap of its own size before the touch
        // events are sent.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = Calendar.getInstance();
        first.setTime(calendar.getFirstDayOfCurrentMonth());
        // The offset is how far the month's first weekday lies after Monday. Calendar.MONDAY is 2
        // and SUNDAY is 1, so a month starting on a Sunday gives (1-2+7)%7 = 6, and day 15 then
        // lands in cell 6+14 = 20.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 + day - 1;
        int width = calendar.getWidth() / 7, height = calendar.getHeightPerDay();
        // Taps the centre of the cell. The +1 skips one row above the first week, so cell 20 is
        // column 6 on the fourth row from the top.
        float x = width / 2 + (cell % 7) * width, y = height / 2 + (cell / 7 + 1) * height;
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down event and an up event 50 ms later at the same point make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // Builds the label the insert button should show for that day: the month is made 1-based
        // and neither day nor month is zero-padded.
        return "INSERIR ITEM EM: " + day + "/" + (first.get(Calendar.MONTH) + 1) + "/" + first.get(Calendar.YEAR);
    }

    @Test
    public void employeeMarksAVisitAndWritesANoteThatAnyoneReads() {
        patientWithTwoEmployees();
        CalendarioPaciente screen = calendarOf("bia@casa.com", R.id.btnUserFuncionarioActivityCalendarioPaciente);
        assertTrue(screen.getTitle().toString().endsWith(" / " + getCurrentYear()));
        // Before any tap, the insert button names today with an unpadded day and month.
        assertEquals("INSERIR ITEM EM: " + Integer.parseInt(getCurrentDay()) + "/" + Integer.parseInt(getCurrentMonth()) + "/" + getCurrentYear(),
                text(screen, R.id.btnCalendarioPacienteInserir));

        insert(screen, true, 9, null);
        insert(screen, false, 14, "Trazer o remédio");
        String stored = read(TODAY).toString();
        // The visit and the note are both stored with author, month and day; the visit's text is
        // built from Bia's role.
        for (String part : new String[]{"atendimento=true", "horario=09:05", "texto=Atendimento de TECNICO DE ENFERMAGEM", "atendimento=false",
                "horario=14:05", "texto=Trazer o remédio", "nomeFuncionario=Bia", "mes=" + getCurrentMonth(), "dia=" + getCurrentDay()}) {
            assertTrue(part, stored.contains(part));
        }
        assertEquals(2, ((Map<?, ?>) read(TODAY)).size());
        String shown = items(screen, null);
        assertTrue(shown, shown.contains("Atendimento de: Bia\nHorário: 09:05\nAtendimento de TECNICO DE ENFERMAGEM|"));
        assertTrue(shown, shown.contains("Recado de: Bia\nHorário: 14:05\nTrazer o remédio|"));
        CompactCalendarView calendar = screen.findViewById(R.id.calendarCalendarioPaciente);
        // Today gets a red calendar event.
        assertEquals(screen.getResources().getColor(R.color.red), calendar.getEvents(Calendar.getInstance().getTime()).get(0).getColor());
        tapDay(screen, 1);
        // Two items on one day still count as a single event in the month.
        assertEquals(1, calendar.getEventsForMonth(Calendar.getInstance().getTime()).size());

        // Caio, who is not the author, opens Bia's note.
        items(calendarOf("caio@casa.com", R.id.btnUserFuncionarioActivityCalendarioPaciente), "Recado de: Bia");
        Dialog item = latest();
        assertEquals("Trazer o remédio\nData: " + getCurrentDay() + "/" + getCurrentMonth() + "/" + getCurrentYear() + " às 14:05\n\nRecado de: Bia", message(item));
        assertEquals("OK", ((TextView) item.findViewById(android.R.id.button1)).getText().toString());
        // A non-author gets only OK, without the neutral delete button.
        assertFalse(item.findViewById(android.R.id.button3).isShown());
    }

    @Test
    public void authorEditsAndDeletesOwnItemsAndTheAdminAnyItem() {
        patientWithTwoEmployees();
        CalendarioPaciente screen = calendarOf("bia@casa.com", R.id.btnUserFuncionarioActivityCalendarioPaciente);
        insert(screen, false, 8, "Banho às 8h");
        insert(screen, false, 10, "Fisioterapia");

        // Tapping one's own item offers edit on the positive button and delete on the neutral one.
        items(screen, "Recado de: Bia\nHorário: 08:05");
        press(latest(), android.R.id.button1);
        EditText texto = latest().findViewById(R.id.edtRelatorio1TextoRelatorio);
        assertEquals("Banho às 8h", texto.getText().toString());
        texto.setText("Banho às 9h");
        press(latest(), R.id.btnAlertCalendarioPacienteSalvar);
        assertEquals("Item salvo com sucesso!", message(latest()));
        // Editing replaces the entry in place, so the day still holds two entries.
        assertEquals(2, ((Map<?, ?>) read(TODAY)).size());
        assertTrue(items(screen, null).contains("Banho às 9h|"));

        items(screen, "Recado de: Bia\nHorário: 10:05");
        // The neutral button starts the delete and the positive one confirms it.
        press(latest(), android.R.id.button3);
        press(latest(), android.R.id.button1);
        assertEquals("Item deletado com sucesso!", message(latest()));
        Map<?, ?> day = (Map<?, ?>) read(TODAY);
        assertEquals(1, day.size());
        assertTrue(day.toString().contains("texto=Banho às 9h"));

        CalendarioPaciente admin = calendarOf("ana@casa.com", R.id.btnUserAdminActivityCalendarioPaciente);
        items(admin, "Recado de: Bia");
        press(latest(), android.R.id.button3);
        press(latest(), android.R.id.button1);
        // The admin deletes another user's note; removing the day's last entry removes the day
        // node as well.
        assertNull(read(TODAY));
        assertEquals("", items(admin, null));
    }

    @Test
    public void aDateInThePastIsRefused() {
        patientWithTwoEmployees();
        CalendarioPaciente screen = calendarOf("bia@casa.com", R.id.btnUserFuncionarioActivityCalendarioPaciente);
        CompactCalendarView calendar = screen.findViewById(R.id.calendarCalendarioPaciente);
        // One month back, day 15 is always before today, so inserting there is refused.
        calendar.scrollLeft();
        assertEquals(tapDay(screen, 15), text(screen, R.id.btnCalendarioPacienteInserir));
        click(screen, R.id.btnCalendarioPacienteInserir);
        assertEquals("Você não pode inserir uma mensagem em uma data no passado. \n\nEscolha uma data maior ou igual a de hoje.", message(latest()));

        // Two months forward from there is next month, whose day 1 is always after today, so the
        // option dialog opens.
        calendar.scrollRight();
        calendar.scrollRight();
        assertEquals(tapDay(screen, 1), text(screen, R.id.btnCalendarioPacienteInserir));
        click(screen, R.id.btnCalendarioPacienteInserir);
        assertEquals("ESCOLHA UMA OPÇÃO", message(latest()));
    }
}
