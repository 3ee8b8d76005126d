/*
 * Robolectric tests for the shift create and edit screen, plus helpers that ListaPlantaoTest and
 * other tests import statically. fill types every field of the form, and createShift submits it as
 * the signed-in admin and finds the new database key by diffing the "plantao" map before and
 * after. The tests cover creation from the list menu, rejection of each bad field, and the admin's
 * options dialog. That dialog edits, applies, opens the candidate list and deletes, and each
 * result is checked against the stored map.
 */
package com.zensarix.hospitalar.Controller.Plantao;

import android.app.Dialog;
import android.content.Intent;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompleteDataPlantaoTest extends AppTest {

    /**
     * Next calendar year as text. It keeps created shifts in the future, unlike the 2001 and 2002
     * shifts that ListaPlantaoTest uses to trigger the outdated prompt.
     */
    static final String NEXT_YEAR = "" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1);
    /**
     * Exact validation message the screen shows for any missing or out-of-range field.
     */
    static final String ERRO = "EXISTEM CAMPOS NÃO PREENCHIDOS OU ERRADOS!\nA DATA DEVE SER NO FORMATO DD/MM/AAAA\n\nPREENCHA E CORRIJA TODOS OS CAMPOS PARA CONTINUAR.";

    /**
     * Types every field, with the start minute fixed at "00" and the end fixed at 19:30, then
     * picks the user kind in the spinner. Callers change single fields afterwards.
     */
    static void fill(CompleteDataPlantao screen, String dia, String mes, String ano, String horaInicio, String local, String tipo) {
        type(screen, R.id.edtCompleteDataPlantaoActivityDia, dia);
        type(screen, R.id.edtCompleteDataPlantaoActivityMes, mes);
        type(screen, R.id.edtCompleteDataPlantaoActivityAno, ano);
        type(screen, R.id.edtCompleteDataPlantaoActivityHoraInicio, horaInicio);
        type(screen, R.id.edtCompleteDataPlantaoActivityMinutoInicio, "00");
        type(screen, R.id.edtCompleteDataPlantaoActivityHoraFim, "19");
        type(screen, R.id.edtCompleteDataPlantaoActivityMinutoFim, "30");
        type(screen, R.id.edtCompleteDataPlantaoActivityLocal, local);
        choose(screen, R.id.spnCompleteDataPlantaoActivityTipoUsuario, tipo);
    }

    /** The signed-in admin creates a shift through the create screen; returns its key. */
    static String createShift(String dia, String mes, String ano, String tipo) {
        // Snapshot of existing shifts. It is null when none exist yet, which is why the loop below
        // treats a null snapshot as "every key is new".
        Map<?, ?> before = (Map<?, ?>) read("plantao");
        CompleteDataPlantao screen = start(CompleteDataPlantao.class, "from", "create");
        fill(screen, dia, mes, ano, "07", "Savassi", tipo);
        click(screen, R.id.btnCompleteDataPlantaoActivitySubmit);
        // Returns the first key absent from the snapshot. If no key was added, it throws
        // AssertionError so the caller fails at the point of creation.
        for (Object key : ((Map<?, ?>) read("plantao")).keySet()) {
            if (before == null || !before.containsKey(key)) {
                return (String) key;
            }
        }
        throw new AssertionError("no shift created");
    }

    @Test
    public void adminCreatesAShiftFromTheShiftList() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        ListaPlantao lista = start(ListaPlantao.class, "from", "ver");
        assertEquals("LISTA VAZIA", lista.getTitle().toString());
        // From the empty list, whose title is "LISTA VAZIA", the create menu item starts
        // CompleteDataPlantao in create mode. In that mode the submit button reads "CRIAR
        // PLANTÃO".
        shadowOf(lista).clickMenuItem(R.id.menuBackAndCreateAndQuestionMark_Create);
        CompleteDataPlantao screen = open(next(lista));
        assertEquals("CRIAR PLANTÃO", text(screen, R.id.btnCompleteDataPlantaoActivitySubmit));

        fill(screen, "5", "3", NEXT_YEAR, "07", "Savassi", "CUIDADOR DE IDOSOS");
        click(screen, R.id.btnCompleteDataPlantaoActivitySubmit);
        assertEquals("Plantão criado com sucesso!", message(latest()));
        Map<?, ?> shifts = (Map<?, ?>) read("plantao");
        assertEquals(1, shifts.size());
        // Copies the stored shift into a TreeMap so toString lists keys alphabetically and the
        // comparison is stable. A new shift is stored with atribuido=false, and day and month stay
        // as typed ("5", "3"), without zero padding.
        assertEquals("{ano=" + NEXT_YEAR + ", atribuido=false, dia=5, horaFim=19, horaInicio=07, local=Savassi, mes=3, minutoFim=30, minutoInicio=00, tipoUsuario=CUIDADOR DE IDOSOS}",
                new TreeMap<>((Map<?, ?>) shifts.values().iterator().next()).toString());

        // Confirming the success dialog returns to ListaPlantao in "ver" mode.
        press(latest(), android.R.id.button1);
        Intent back = next(screen);
        assertEquals(ListaPlantao.class.getName(), back.getComponent().getClassName());
        assertEquals("ver", back.getStringExtra("from"));
    }

    @Test
    public void aShiftNeedsPlaceKindAndDateAndTimesInRange() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        CompleteDataPlantao screen = start(CompleteDataPlantao.class, "from", "create");
        // Parallel arrays, where index i types wrong[i] into field[i]: an empty place, hour 25,
        // minute 61, day 32, month 13, year 1899 and the five-digit year 20301. The last pair (0,
        // null) types nothing and instead leaves the kind spinner on "SELECIONE...".
        int[] field = {R.id.edtCompleteDataPlantaoActivityLocal, R.id.edtCompleteDataPlantaoActivityHoraInicio, R.id.edtCompleteDataPlantaoActivityMinutoFim,
                R.id.edtCompleteDataPlantaoActivityDia, R.id.edtCompleteDataPlantaoActivityMes, R.id.edtCompleteDataPlantaoActivityAno, R.id.edtCompleteDataPlantaoActivityAno, 0};
        String[] wrong = {"", "25", "61", "32", "13", "1899", "20301", null};
        for (int i = 0; i < wrong.length; i++) {
            // Refills the whole form each round, so exactly one field is bad per submit.
            fill(screen, "5", "3", NEXT_YEAR, "07", "Savassi", wrong[i] == null ? "SELECIONE..." : "CUIDADOR DE IDOSOS");
            if (wrong[i] != null) {
                type(screen, field[i], wrong[i]);
            }
            click(screen, R.id.btnCompleteDataPlantaoActivitySubmit);
            assertTrue(latest().isShowing());
            assertEquals(ERRO, message(latest()));
            press(latest(), android.R.id.button1);
        }
        // None of the eight bad submits may have stored anything.
        assertNull(read("plantao"));
    }

    /** Taps the first shift of the admin's list; past the "already a candidate" alert if it shows. */
    private static CompleteDataPlantao openFirstShift() {
        ListaPlantao lista = start(ListaPlantao.class, "from", "ver");
        click(row(lista, R.id.viewListViewListaPlantao, 0), R.id.imgListaPlantaoBackground);
        Intent intent = next(lista);
        if (intent == null) {
            assertEquals("Atenção, você já é candidato a este plantão!", message(latest()));
            press(latest(), android.R.id.button2);
            intent = next(lista);
        }
        return open(intent);
    }

    @Test
    public void adminOpensAShiftToEditApplySeeCandidatesAndDelete() {
        String ana = account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        String key = createShift("20", "11", NEXT_YEAR, "TECNICO DE ENFERMAGEM");

        CompleteDataPlantao screen = openFirstShift();
        // Opening an existing shift turns the submit button into "OPÇÕES", whose dialog has five
        // buttons. Btn4 saves the edits, Btn1 applies, Btn2 lists candidates and Btn3 deletes.
        assertEquals("OPÇÕES", text(screen, R.id.btnCompleteDataPlantaoActivitySubmit));
        assertEquals("20", text(screen, R.id.edtCompleteDataPlantaoActivityDia));
        type(screen, R.id.edtCompleteDataPlantaoActivityLocal, "Lourdes");
        click(screen, R.id.btnCompleteDataPlantaoActivitySubmit);
        press(latest(), R.id.btnAlertDialog5Btn4);
        assertEquals("Ação executada com sucesso!", message(latest()));
        assertEquals("Lourdes", read("plantao/" + key + "/local"));
        assertEquals("20", read("plantao/" + key + "/dia"));

        screen = openFirstShift();
        click(screen, R.id.btnCompleteDataPlantaoActivitySubmit);
        Dialog opcoes = latest();
        press(opcoes, R.id.btnAlertDialog5Btn1);
        assertEquals("Tem certeza que deseja se candidatar a este plantão?", message(latest()));
        press(latest(), android.R.id.button1);
        assertEquals("Ação executada com sucesso!", message(latest()));
        // Applying stores the user's name under funcionarios/<account key> inside the shift.
        assertEquals("Ana", read("plantao/" + key + "/funcionarios/" + ana));
        // The options dialog is still showing after the apply flow, so its Btn2 can be pressed
        // directly. It starts ListaUsuarios in "candidatos" mode with the shift key as "id".
        press(opcoes, R.id.btnAlertDialog5Btn2);
        Intent candidatos = next(screen);
        assertEquals(ListaUsuarios.class.getName(), candidatos.getComponent().getClassName());
        assertEquals("candidatos", candidatos.getStringExtra("from"));
        assertEquals(key, candidatos.getStringExtra("id"));

        // The admin is now a candidate, so openFirstShift passes through the alert branch from
        // here on.
        screen = openFirstShift();
        type(screen, R.id.edtCompleteDataPlantaoActivityLocal, "Centro");
        click(screen, R.id.btnCompleteDataPlantaoActivitySubmit);
        press(latest(), R.id.btnAlertDialog5Btn4);
        assertEquals("Centro", read("plantao/" + key + "/local"));
        // Saving an edit changes the place but keeps the existing candidate entry.
        assertEquals("Ana", read("plantao/" + key + "/funcionarios/" + ana));

        screen = openFirstShift();
        click(screen, R.id.btnCompleteDataPlantaoActivitySubmit);
        press(latest(), R.id.btnAlertDialog5Btn3);
        assertEquals("Tem certeza que deseja DELETAR este plantão?", message(latest()));
        press(latest(), android.R.id.button1);
        assertEquals("Ação executada com sucesso!", message(latest()));
        // Deleting the only shift leaves nothing under "plantao".
        assertNull(read("plantao"));
    }
}
