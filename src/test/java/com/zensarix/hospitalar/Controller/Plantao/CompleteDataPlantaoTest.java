package com.zensarix.hospitalar.Controller.Plantao;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import java.util.Map;

import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.choose;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.latest;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.message;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.open;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.press;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.row;
import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompleteDataPlantaoTest extends AppTest {

    static final String NEXT_YEAR = "" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1);
    static final String CHECKS = "EXISTEM CAMPOS NÃO PREENCHIDOS OU ERRADOS!\nA DATA DEVE SER NO FORMATO DD/MM/AAAA\n\nPREENCHA E CORRIJA TODOS OS CAMPOS PARA CONTINUAR.";

    /** An account as Register leaves it: signed in, with its display name. */
    static String staff(String nome, String email, String type, String funcao) {
        String uid = account(nome, email, type, funcao);
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(nome).build());
        return uid;
    }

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
        Map<?, ?> before = (Map<?, ?>) read("plantao");
        CompleteDataPlantao screen = start(CompleteDataPlantao.class, "from", "create");
        fill(screen, dia, mes, ano, "07", "Savassi", tipo);
        screen.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
        idle();
        for (Object key : ((Map<?, ?>) read("plantao")).keySet()) {
            if (before == null || !before.containsKey(key)) {
                return (String) key;
            }
        }
        throw new AssertionError("no shift created");
    }

    @Test
    public void adminCreatesAShiftFromTheShiftList() {
        staff("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        ListaPlantao lista = start(ListaPlantao.class, "from", "ver");
        assertEquals("LISTA VAZIA", lista.getTitle().toString());
        shadowOf(lista).clickMenuItem(R.id.menuBackAndCreateAndQuestionMark_Create);
        CompleteDataPlantao screen = open(next(lista));
        assertEquals("CRIAR PLANTÃO", ((TextView) screen.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit)).getText().toString());

        fill(screen, "5", "3", NEXT_YEAR, "07", "Savassi", "CUIDADOR DE IDOSOS");
        screen.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
        idle();
        assertEquals("Plantão criado com sucesso!", message(latest()));
        Map<?, ?> shifts = (Map<?, ?>) read("plantao");
        assertEquals(1, shifts.size());
        Map<?, ?> stored = (Map<?, ?>) shifts.values().iterator().next();
        assertEquals("5", stored.get("dia"));
        assertEquals("3", stored.get("mes"));
        assertEquals(NEXT_YEAR, stored.get("ano"));
        assertEquals("07", stored.get("horaInicio"));
        assertEquals("00", stored.get("minutoInicio"));
        assertEquals("19", stored.get("horaFim"));
        assertEquals("30", stored.get("minutoFim"));
        assertEquals("Savassi", stored.get("local"));
        assertEquals("CUIDADOR DE IDOSOS", stored.get("tipoUsuario"));
        assertEquals(false, stored.get("atribuido"));

        press(latest(), android.R.id.button1);
        Intent back = next(screen);
        assertEquals(ListaPlantao.class.getName(), back.getComponent().getClassName());
        assertEquals("ver", back.getStringExtra("from"));
    }

    @Test
    public void aShiftNeedsPlaceKindAndDateAndTimesInRange() {
        staff("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        CompleteDataPlantao screen = start(CompleteDataPlantao.class, "from", "create");
        String[][] wrong = {
                {"5", "3", NEXT_YEAR, "07", "", "CUIDADOR DE IDOSOS"},
                {"5", "3", NEXT_YEAR, "25", "Savassi", "CUIDADOR DE IDOSOS"},
                {"5", "13", NEXT_YEAR, "07", "Savassi", "CUIDADOR DE IDOSOS"},
                {"32", "3", NEXT_YEAR, "07", "Savassi", "CUIDADOR DE IDOSOS"},
                {"5", "3", "1899", "07", "Savassi", "CUIDADOR DE IDOSOS"},
                {"5", "3", "20301", "07", "Savassi", "CUIDADOR DE IDOSOS"},
                {"5", "3", NEXT_YEAR, "07", "Savassi", "SELECIONE..."},
        };
        for (String[] fields : wrong) {
            fill(screen, fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]);
            screen.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
            idle();
            assertTrue(latest().isShowing());
            assertEquals(CHECKS, message(latest()));
            press(latest(), android.R.id.button1);
        }
        assertNull(read("plantao"));
    }

    /** Taps the first shift of the admin's list; past the "already a candidate" alert if it shows. */
    private static CompleteDataPlantao openFirstShift() {
        ListaPlantao lista = start(ListaPlantao.class, "from", "ver");
        row(lista, R.id.viewListViewListaPlantao, 0).findViewById(R.id.imgListaPlantaoBackground).performClick();
        idle();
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
        String ana = staff("Ana", "ana@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        String key = createShift("20", "11", NEXT_YEAR, "TECNICO DE ENFERMAGEM");

        CompleteDataPlantao screen = openFirstShift();
        assertEquals("OPÇÕES", ((TextView) screen.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit)).getText().toString());
        assertEquals("20", ((TextView) screen.findViewById(R.id.edtCompleteDataPlantaoActivityDia)).getText().toString());
        type(screen, R.id.edtCompleteDataPlantaoActivityLocal, "Lourdes");
        screen.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
        press(latest(), R.id.btnAlertDialog5Btn4);
        assertEquals("Ação executada com sucesso!", message(latest()));
        assertEquals("Lourdes", read("plantao/" + key + "/local"));
        assertEquals("20", read("plantao/" + key + "/dia"));

        screen = openFirstShift();
        screen.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
        Dialog opcoes = latest();
        press(opcoes, R.id.btnAlertDialog5Btn1);
        assertEquals("Tem certeza que deseja se candidatar a este plantão?", message(latest()));
        press(latest(), android.R.id.button1);
        assertEquals("Ação executada com sucesso!", message(latest()));
        assertEquals("Ana", read("plantao/" + key + "/funcionarios/" + ana));
        press(opcoes, R.id.btnAlertDialog5Btn2);
        Intent candidatos = next(screen);
        assertEquals("candidatos", candidatos.getStringExtra("from"));
        assertEquals(key, candidatos.getStringExtra("id"));
        ListaUsuarios lista = open(candidatos);
        assertEquals("CANDIDATOS AO PLANTÃO", lista.getTitle().toString());

        screen = openFirstShift();
        screen.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
        press(latest(), R.id.btnAlertDialog5Btn3);
        assertEquals("Tem certeza que deseja DELETAR este plantão?", message(latest()));
        press(latest(), android.R.id.button1);
        assertEquals("Ação executada com sucesso!", message(latest()));
        assertNull(read("plantao"));
    }
}
