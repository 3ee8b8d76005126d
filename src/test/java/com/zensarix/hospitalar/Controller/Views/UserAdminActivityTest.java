/*
 * Tests the administrative home. One test clicks every entry and checks the target activity and
 * its "from" extra, and for some entries it checks that back returns home. The other tests reuse
 * helpers from UserFuncionarioActivityTest for the open-checkin button, for draining uploads
 * queued in shared preferences, and for rerouting when the stored type changes. Each test stores
 * userTypeSaved as ADMINISTRATIVO before starting the home.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.app.Activity;
import android.content.Intent;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Checkin.GerarFolhaDePonto;
import com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPaciente;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Plantao.ListaPlantao;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.checkinOpen;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.open;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.reroutes;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.startWithQueues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UserAdminActivityTest extends AppTest {

    @Test
    public void everyEntryOpensItsTargetAndBackComesHome() throws Exception {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "ADMINISTRATIVO").commit();
        // Each row holds the suffix of the button's id, the activity the button must open, and the
        // expected "from" extra. Contrato expects null, which getStringExtra returns when the
        // extra is absent.
        Object[][] entries = {
                {"AutorizarUsuarios", ListaUsuarios.class, "autorizar"},
                {"VerUsuarios", ListaUsuarios.class, "ver"},
                {"VerAdministrativos", ListaUsuarios.class, "verAdminAdministrativos"},
                {"VerFuncionarios", ListaUsuarios.class, "verAdminFuncionarios"},
                {"VerAutonomos", ListaUsuarios.class, "verAdminAutonomos"},
                {"Inativos", ListaUsuarios.class, "inativos"},
                {"HorarioTrabalho", ListaUsuarios.class, "adminHorarioTrabalho"},
                {"CadastrarPaciente", CompleteDataPaciente.class, "cadastrar"},
                {"VerPacientes", ListaPacientes.class, "ver"},
                {"CalendarioPaciente", ListaPacientes.class, "adminCalendario"},
                {"FazerCheckin", ListaPacientes.class, "fazerCheckin"},
                {"VerCheckin", ListaUsuarios.class, "verCheckin"},
                {"GerarFolhaDePonto", GerarFolhaDePonto.class, "gerarFolhaDePonto"},
                {"CriarRelatorio", ListaPacientes.class, "criarRelatorio"},
                {"VerRelatorio", ListaPacientes.class, "verRelatorio"},
                {"MontarListaGastos", ListaPacientes.class, "adminMontarListaGastos"},
                {"ListarGastos", ListaPacientes.class, "adminListarGastos"},
                {"VerListaGastos", ListaPacientes.class, "adminVerListaGastos"},
                {"VerPlantao", ListaPlantao.class, "ver"},
                {"Aviso", ListaAvisos.class, "adminver"},
                {"Contrato", Contrato.class, null}};
        // Only these targets are opened and backed out of; the other rows check the intent alone.
        List<String> backChecked = Arrays.asList("AutorizarUsuarios", "CadastrarPaciente", "GerarFolhaDePonto", "Contrato");
        for (Object[] entry : entries) {
            // A new home per row makes next(home) return only the intent from this row's click.
            UserAdminActivity home = start(UserAdminActivity.class);
            // The id is looked up by resource name, so renaming a layout id makes getIdentifier
            // return 0 and the lookup fail here.
            home.findViewById(home.getResources().getIdentifier("btnUserAdminActivity" + entry[0], "id", home.getPackageName())).performClick();
            Intent target = next(home);
            assertEquals(((Class<?>) entry[1]).getName(), target.getComponent().getClassName());
            assertEquals(entry[2], target.getStringExtra("from"));
            if (backChecked.contains(entry[0])) {
                Activity screen = open(target);
                screen.onBackPressed();
                // idle() lets the back handling run before the emitted intent is read.
                idle();
                assertEquals(UserAdminActivity.class.getName(), next(screen).getComponent().getClassName());
            }
        }
    }

    @Test
    public void withACheckinOpenTheButtonCallsAttentionAndOpensCheckinFazerForThePatient() {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "ADMINISTRATIVO").commit();
        // Passes the button, the highlight drawable expected while a checkin is open, and the
        // "from" value of the intent the button should send.
        checkinOpen(UserAdminActivity.class, R.id.btnUserAdminActivityFazerCheckin, R.drawable.buttonshapecallattention, "fazerCheckin");
    }

    @Test
    public void pendingUploadsShowTheirCountsAndDrainIntoTheDatabase() {
        String uid = account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        String data = "'dia':'05','mes':'03','ano':'2025','nomePaciente':'José Silva',";
        // Each queue keeps a counter under its name plus "ID" and its entries under its name plus
        // a number, so entry 1 of "relatorio1" is "relatorio11". Counters of 1 mean one entry per
        // queue.
        prefs().edit().putString("userTypeSaved", "ADMINISTRATIVO").putInt("checkinID", 1).putInt("gastoID", 1)
                .putInt("relatorio1ID", 1).putInt("relatorio2ID", 1)
                .putString("checkin1", "{" + data + "'id':'visita1','checkIn':true}")
                .putString("gasto1", "{'nomePaciente':'José Silva','itemGasto':'Luvas','valorAplicacao':'2','aplicadoPor':'Bia',"
                        + "'year':'2025','month':'03','day':'05'}")
                .putString("relatorio11", "{" + data + "'id':'r1'}")
                .putString("relatorio21", "{'dia':'06','mes':'03','ano':'2025','nomePaciente':'Maria Souza','id':'f1'}").commit();
        // The second argument is the expected listing of queue counts, one line per queue.
        UserAdminActivity home = startWithQueues(UserAdminActivity.class,
                "Folha de ponto: 1\nItem de gasto: 1\nItem de relatório: 1\nItem de relatório FUNDAFFEMG: 1\n");
        // Draining resets every counter to 0.
        for (String fila : new String[]{"checkin", "gasto", "relatorio1", "relatorio2"}) assertEquals(0, prefs().getInt(fila + "ID", -1));
        assertFalse(home.menuGlobal.findItem(R.id.menuCheckinToUpload).isVisible());
        // The checkin is filed by the year, month and day from its ano, mes and dia, then by user
        // id and entry id. It is also copied under the user's checkin node.
        assertEquals(true, read("folhaDePonto/2025/03/05/" + uid + "/visita1/checkin/checkIn"));
        assertEquals("José Silva", read("usuarios/" + uid + "/checkin/visita1/nomePaciente"));
        // Gastos are stored under the patient by year, month, day, the aplicadoPor name and the
        // item, with allApproved starting as false.
        assertEquals("2", read("pacientes/José Silva/folhaDeGastos/folhaDeGastosLista/2025/03/05/Bia/Luvas/valorAplicacao"));
        assertEquals(false, read("pacientes/José Silva/folhaDeGastos/folhaDeGastosLista/2025/03/05/Bia/allApproved"));
        // Both report queues write each report to reports and to reportsNotApproved, keyed by
        // patient, date and id.
        for (String node : new String[]{"reports", "reportsNotApproved"}) {
            assertEquals("r1", read(node + "/José Silva/2025/03/05/r1/id"));
            assertEquals("f1", read(node + "/Maria Souza/2025/03/06/f1/id"));
        }
    }

    @Test
    public void theHomeReroutesWhenTheStoredTypeChangesAndStopsOnStopMode() {
        // account() returns the new uid, which is passed with the stored type to the shared
        // reroute check.
        reroutes(UserAdminActivity.class, account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO"), "ADMINISTRATIVO");
    }
}
