/*
 * Robolectric tests for the shift list as seen by the admin and by employees. Shifts are made with
 * CompleteDataPlantaoTest.createShift, and employees reach the list from their home screen in
 * "verFuncionario" mode. Applying goes through the edit screen opened from the first row. Rows
 * read "day-month-year:color", where green marks a shift with candidates from the admin's view, or
 * one the employee applied to. The tests also cover the outdated-shift deletion prompts and the
 * alert shown when opening a shift already applied to.
 */
package com.zensarix.hospitalar.Controller.Plantao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import java.util.Map;

import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.*;
import static com.zensarix.hospitalar.Controller.Plantao.CompleteDataPlantaoTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ListaPlantaoTest extends AppTest {

    /**
     * Row reader bound to this list's ids. A row looks like "10-11-<year>:green".
     */
    private static String rows(ListaPlantao lista) {
        return CompleteDataPacienteTest.rows(lista, R.id.viewListViewListaPlantao, R.id.txtListaPlantaoText, R.id.imgListaPlantaoStatusBall);
    }

    private static void tapFirst(ListaPlantao lista) {
        click(row(lista, R.id.viewListViewListaPlantao, 0), R.id.imgListaPlantaoBackground);
    }

    /** The employee's shift list, reached from the employee home as the launcher opens it. */
    private static ListaPlantao employeeList(String email) {
        // Goes through the employee home button, not a direct start, so the list carries the
        // "from" value the app itself sets.
        Activity home = home(email);
        click(home, R.id.btnUserFuncionarioActivityVerPlantao);
        ListaPlantao lista = open(next(home));
        assertEquals("verFuncionario", lista.getIntent().getStringExtra("from"));
        return lista;
    }

    /** The employee applies to the first shift of the list through CompleteDataPlantao's CANDIDATAR. */
    private static void apply(String email) {
        // Only the first row is tapped, so the callers arrange for that row to be the shift under
        // test. An employee's list shows only shifts of the employee's own function.
        ListaPlantao lista = employeeList(email);
        tapFirst(lista);
        Intent intent = next(lista);
        assertEquals("verFuncionario", intent.getStringExtra("from"));
        CompleteDataPlantao screen = open(intent);
        // In employee mode the form is read-only, and submit starts the apply confirmation
        // directly.
        assertFalse(screen.findViewById(R.id.edtCompleteDataPlantaoActivityLocal).isEnabled());
        click(screen, R.id.btnCompleteDataPlantaoActivitySubmit);
        assertEquals("Tem certeza que deseja se candidatar a este plantão?", message(latest()));
        press(latest(), android.R.id.button1);
        assertEquals("Ação executada com sucesso!", message(latest()));
        press(latest(), android.R.id.button1);
        // After the success dialog the screen returns to the list, still in "verFuncionario" mode.
        assertEquals("verFuncionario", next(screen).getStringExtra("from"));
    }

    @Test
    public void adminListsShiftsGreenWithCandidatesAndRedWithout() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        signIn("ana@casa.com");
        createShift("20", "11", NEXT_YEAR, "CUIDADOR DE IDOSOS");
        createShift("10", "11", NEXT_YEAR, "TECNICO DE ENFERMAGEM");
        // Bia's list holds only the TECNICO shift, so she applies to the 10-11 shift.
        apply("bia@casa.com");

        signIn("ana@casa.com");
        ListaPlantao lista = start(ListaPlantao.class, "from", "ver");
        assertEquals("ESCOLHA UM PLANTÃO", lista.getTitle().toString());
        // Rows are expected by date, with 10-11 ahead of 20-11 even though it was created second.
        // Only the shift with a candidate is green.
        assertEquals("10-11-" + NEXT_YEAR + ":green 20-11-" + NEXT_YEAR + ":red", rows(lista));
    }

    @Test
    public void outdatedShiftsAreOfferedForDeletionOneByOne() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        String old1 = createShift("1", "2", "2001", "CUIDADOR DE IDOSOS");
        String old2 = createShift("3", "4", "2002", "CUIDADOR DE IDOSOS");
        String future = createShift("5", "6", NEXT_YEAR, "CUIDADOR DE IDOSOS");

        ListaPlantao lista = start(ListaPlantao.class, "from", "ver");
        // Two shifts are in the past, so opening the list first asks about deleting outdated
        // shifts. Its second button leads to one dialog per outdated shift.
        assertEquals("Existe ao menos um plantão ultrapassado, deseja deletar?", message(latest()));
        press(latest(), android.R.id.button2);
        java.util.List<Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // The per-shift dialogs stack up, so the newest shown (2002) is on top and the 2001 one is
        // beneath it. In these dialogs button1 keeps the shift and button2 deletes it.
        Dialog first = shown.get(shown.size() - 2);
        Dialog second = shown.get(shown.size() - 1);
        assertTrue(message(second).startsWith("Plantão da DATA: 3/4/2002\n"));
        press(second, android.R.id.button1);
        // The full prompt lists the date without zero padding ("1/2/2001"), the padded times 07:00
        // and 19:30, and the neighborhood.
        assertEquals("Plantão da DATA: 1/2/2001\ndo horario de início: 07:00\ndo horario de fim: 19:30\ndo bairro: Savassi\nDeseja deletar?", message(first));
        press(first, android.R.id.button2);
        assertEquals("Plantão deletado com sucesso!", message(latest()));

        Map<?, ?> shifts = (Map<?, ?>) read("plantao");
        assertEquals(2, shifts.size());
        assertNull(shifts.get(old1));
        // Only the 2001 shift is gone. The kept 2002 shift and the future one remain.
        assertEquals("2002", ((Map<?, ?>) shifts.get(old2)).get("ano"));
        assertEquals(NEXT_YEAR, ((Map<?, ?>) shifts.get(future)).get("ano"));
        press(latest(), android.R.id.button1);
        // Confirming the success dialog leaves the list for the admin home screen.
        assertEquals(UserAdminActivity.class.getName(), next(lista).getComponent().getClassName());
    }

    @Test
    public void employeeListsShiftsOfOwnFunctionAndApplies() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        String bia = account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        signIn("ana@casa.com");
        createShift("20", "11", NEXT_YEAR, "CUIDADOR DE IDOSOS");
        String key = createShift("10", "11", NEXT_YEAR, "TECNICO DE ENFERMAGEM");

        // Bia sees only the TECNICO shift, red before she applies and green after, because the
        // color reflects her own application.
        assertEquals("10-11-" + NEXT_YEAR + ":red", rows(employeeList("bia@casa.com")));
        apply("bia@casa.com");
        assertEquals("Bia", read("plantao/" + key + "/funcionarios/" + bia));
        assertEquals("10-11-" + NEXT_YEAR + ":green", rows(employeeList("bia@casa.com")));
    }

    @Test
    public void openingAShiftAlreadyAppliedToSaysSoEveryTime() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        account("Davi", "davi@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        signIn("ana@casa.com");
        createShift("10", "11", NEXT_YEAR, "TECNICO DE ENFERMAGEM");
        apply("bia@casa.com");

        ListaPlantao lista = employeeList("bia@casa.com");
        // Each of two taps shows the alert again, and its first button closes it without starting
        // anything. The alert does not go away after being seen once.
        for (int tap = 0; tap < 2; tap++) {
            tapFirst(lista);
            assertTrue(latest().isShowing());
            assertEquals("Atenção, você já é candidato a este plantão!", message(latest()));
            press(latest(), android.R.id.button1);
            assertNull(next(lista));
        }
        tapFirst(lista);
        // Only the alert's second button goes on to open the shift screen.
        press(latest(), android.R.id.button2);
        assertEquals(CompleteDataPlantao.class.getName(), next(lista).getComponent().getClassName());

        // Davi has not applied, so his tap starts the screen with no alert.
        lista = employeeList("davi@casa.com");
        tapFirst(lista);
        assertEquals(CompleteDataPlantao.class.getName(), next(lista).getComponent().getClassName());
    }
}
