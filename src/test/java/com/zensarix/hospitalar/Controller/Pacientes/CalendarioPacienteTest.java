package com.zensarix.hospitalar.Controller.Pacientes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.MainActivity;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.assign;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.latest;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.message;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.open;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.press;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.registerPatient;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.row;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CalendarioPacienteTest extends AppTest {

    private static final String TODAY = "calendarioPaciente/Jose Lima/" + Constant.getCurrentYear() + "/" + Constant.getCurrentMonth() + "/" + Constant.getCurrentDay();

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

    /** Signs in, opens the home screen as the launcher does, and goes home entry → patient list → Jose Lima. */
    private static CalendarioPaciente calendarOf(String email, int homeButton) {
        signIn(email);
        prefs().edit().putBoolean("keeplogged", true).commit();
        Activity home = open(next(start(MainActivity.class)));
        home.findViewById(homeButton).performClick();
        ListaPacientes lista = open(next(home));
        row(lista, R.id.viewListViewListaPacientes, 0).findViewById(R.id.imgCellBackground).performClick();
        idle();
        return open(next(lista));
    }

    private static void insert(CalendarioPaciente screen, boolean visit, int hour, int minute, String texto) {
        screen.findViewById(R.id.btnCalendarioPacienteInserir).performClick();
        press(latest(), visit ? R.id.btnAlertDialog3Btn1 : R.id.btnAlertDialog3Btn2);
        Dialog hora = latest();
        TimePicker picker = hora.findViewById(R.id.pickerCalendarioPacienteHora);
        picker.setHour(hour);
        picker.setMinute(minute);
        press(hora, R.id.btnAlertCalendarioPacienteSalvarHorario);
        if (!visit) {
            Dialog escrever = latest();
            ((EditText) escrever.findViewById(R.id.edtRelatorio1TextoRelatorio)).setText(texto);
            press(escrever, R.id.btnAlertCalendarioPacienteSalvar);
        }
        assertEquals("Item salvo com sucesso!", message(latest()));
        press(latest(), android.R.id.button1);
    }

    /** Taps the list item whose text starts with the given text. */
    private static void tapItem(CalendarioPaciente screen, String start) {
        ListView list = screen.findViewById(R.id.viewListViewCalendarioPaciente);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = row(screen, R.id.viewListViewCalendarioPaciente, i);
            if (((TextView) cell.findViewById(R.id.txtItemCellText)).getText().toString().startsWith(start)) {
                cell.findViewById(R.id.imgItemCellBackground).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + start);
    }

    private static String items(CalendarioPaciente screen) {
        ListView list = screen.findViewById(R.id.viewListViewCalendarioPaciente);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(((TextView) row(screen, R.id.viewListViewCalendarioPaciente, i).findViewById(R.id.txtItemCellText)).getText()).append("|");
        }
        return shown.toString();
    }

    /** Taps a day of the month the calendar shows, as a finger does. */
    private static void tapDay(CalendarioPaciente screen, int day) {
        CompactCalendarView calendar = screen.findViewById(R.id.calendarCalendarioPaciente);
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = Calendar.getInstance();
        first.setTime(calendar.getFirstDayOfCurrentMonth());
        int cell = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 + day - 1;
        int width = calendar.getWidth() / 7;
        float x = width / 2 + (cell % 7) * width;
        float y = calendar.getHeightPerDay() / 2 + (cell / 7 + 1) * calendar.getHeightPerDay();
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void employeeMarksAVisitAndWritesANoteThatAnyoneReads() {
        patientWithTwoEmployees();
        CalendarioPaciente screen = calendarOf("bia@casa.com", R.id.btnUserFuncionarioActivityCalendarioPaciente);
        assertTrue(screen.getTitle().toString().endsWith(" / " + Constant.getCurrentYear()));
        assertEquals("INSERIR ITEM EM: " + Integer.parseInt(Constant.getCurrentDay()) + "/" + Integer.parseInt(Constant.getCurrentMonth()) + "/" + Constant.getCurrentYear(),
                ((TextView) screen.findViewById(R.id.btnCalendarioPacienteInserir)).getText().toString());

        insert(screen, true, 9, 5, null);
        insert(screen, false, 14, 30, "Trazer o remédio");

        Map<?, ?> day = (Map<?, ?>) read(TODAY);
        assertEquals(2, day.size());
        boolean visitStored = false;
        for (Object item : day.values()) {
            Map<?, ?> stored = (Map<?, ?>) item;
            assertEquals("Bia", stored.get("nomeFuncionario"));
            assertEquals(Constant.getCurrentMonth(), stored.get("mes"));
            if (Boolean.TRUE.equals(stored.get("atendimento"))) {
                visitStored = true;
                assertEquals("09:05", stored.get("horario"));
                assertEquals("Atendimento de TECNICO DE ENFERMAGEM", stored.get("texto"));
            } else {
                assertEquals("14:30", stored.get("horario"));
                assertEquals("Trazer o remédio", stored.get("texto"));
            }
        }
        assertTrue(visitStored);
        assertTrue(items(screen).contains("Atendimento de: Bia\nHorário: 09:05\nAtendimento de TECNICO DE ENFERMAGEM|"));
        assertTrue(items(screen).contains("Recado de: Bia\nHorário: 14:30\nTrazer o remédio|"));

        CompactCalendarView calendar = screen.findViewById(R.id.calendarCalendarioPaciente);
        List<Event> dots = calendar.getEvents(Calendar.getInstance().getTime());
        assertFalse(dots.isEmpty());
        assertEquals(screen.getResources().getColor(R.color.red), dots.get(0).getColor());

        CalendarioPaciente caio = calendarOf("caio@casa.com", R.id.btnUserFuncionarioActivityCalendarioPaciente);
        tapItem(caio, "Recado de: Bia");
        Dialog item = latest();
        assertEquals("Trazer o remédio\nData: " + Constant.getCurrentDay() + "/" + Constant.getCurrentMonth() + "/" + Constant.getCurrentYear() + " às 14:30\n\nRecado de: Bia", message(item));
        assertEquals("OK", ((TextView) item.findViewById(android.R.id.button1)).getText().toString());
        assertFalse(item.findViewById(android.R.id.button3).isShown());
    }

    @Test
    public void authorEditsAndDeletesOwnItemsAndTheAdminAnyItem() {
        patientWithTwoEmployees();
        CalendarioPaciente screen = calendarOf("bia@casa.com", R.id.btnUserFuncionarioActivityCalendarioPaciente);
        insert(screen, false, 8, 0, "Banho às 8h");
        insert(screen, false, 10, 0, "Fisioterapia");

        tapItem(screen, "Recado de: Bia\nHorário: 08:00");
        press(latest(), android.R.id.button1);
        Dialog escrever = latest();
        EditText texto = escrever.findViewById(R.id.edtRelatorio1TextoRelatorio);
        assertEquals("Banho às 8h", texto.getText().toString());
        texto.setText("Banho às 9h");
        press(escrever, R.id.btnAlertCalendarioPacienteSalvar);
        assertEquals("Item salvo com sucesso!", message(latest()));
        assertEquals(2, ((Map<?, ?>) read(TODAY)).size());
        assertTrue(items(screen).contains("Banho às 9h|"));

        tapItem(screen, "Recado de: Bia\nHorário: 10:00");
        press(latest(), android.R.id.button3);
        press(latest(), android.R.id.button1);
        assertEquals("Item deletado com sucesso!", message(latest()));
        Map<?, ?> day = (Map<?, ?>) read(TODAY);
        assertEquals(1, day.size());
        assertEquals("Banho às 9h", ((Map<?, ?>) day.values().iterator().next()).get("texto"));

        CalendarioPaciente admin = calendarOf("ana@casa.com", R.id.btnUserAdminActivityCalendarioPaciente);
        tapItem(admin, "Recado de: Bia");
        press(latest(), android.R.id.button3);
        press(latest(), android.R.id.button1);
        assertNull(read(TODAY));
        assertEquals("", items(admin));
    }

    @Test
    public void aDateInThePastIsRefused() {
        patientWithTwoEmployees();
        CalendarioPaciente screen = calendarOf("bia@casa.com", R.id.btnUserFuncionarioActivityCalendarioPaciente);
        CompactCalendarView calendar = screen.findViewById(R.id.calendarCalendarioPaciente);
        Calendar month = Calendar.getInstance();

        calendar.scrollLeft();
        month.add(Calendar.MONTH, -1);
        tapDay(screen, 15);
        assertEquals("INSERIR ITEM EM: 15/" + (month.get(Calendar.MONTH) + 1) + "/" + month.get(Calendar.YEAR),
                ((TextView) screen.findViewById(R.id.btnCalendarioPacienteInserir)).getText().toString());
        screen.findViewById(R.id.btnCalendarioPacienteInserir).performClick();
        assertEquals("Você não pode inserir uma mensagem em uma data no passado. \n\nEscolha uma data maior ou igual a de hoje.", message(latest()));

        calendar.scrollRight();
        calendar.scrollRight();
        month.add(Calendar.MONTH, 2);
        tapDay(screen, 1);
        assertEquals("INSERIR ITEM EM: 1/" + (month.get(Calendar.MONTH) + 1) + "/" + month.get(Calendar.YEAR),
                ((TextView) screen.findViewById(R.id.btnCalendarioPacienteInserir)).getText().toString());
        screen.findViewById(R.id.btnCalendarioPacienteInserir).performClick();
        assertEquals("ESCOLHA UMA OPÇÃO", message(latest()));
    }
}
