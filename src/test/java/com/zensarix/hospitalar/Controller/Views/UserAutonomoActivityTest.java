/*
 * Tests the autonomous professional's home screen under Robolectric. The tests check where each
 * home button leads and its "from" extra, whether an unread notice meant for this account type
 * marks the notices button and raises the popup, how queued offline check-ins and reports drain
 * into the database, and how the home reroutes when the stored user type changes. The screen-level
 * helpers open, background, startWithQueues and reroutes come from UserFuncionarioActivityTest, so
 * a change there alters both home tests. Each test writes "userTypeSaved" equal to the account's
 * type, because reroutes shows that a home reroutes whenever the cached type differs from the
 * database.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DatabaseReference;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Aviso.CompleteDataAviso;
import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.zensarix.hospitalar.Controller.Aviso.CompleteDataAvisoTest.criarAviso;
import static com.zensarix.hospitalar.Controller.Aviso.ListaAvisosTest.cells;
import static com.zensarix.hospitalar.Controller.Aviso.ListaAvisosTest.tap;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.background;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.open;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.reroutes;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.startWithQueues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserAutonomoActivityTest extends AppTest {

    @Test
    public void everyEntryOpensItsTargetAndBackComesHome() throws Exception {
        // account returns the new user's id, which is kept so the view-check-in entry's
        // "databaseid" extra can be compared against it.
        String uid = account("Caio", "caio@casa.com", "AUTONOMO", "FISIOTERAPEUTA");
        prefs().edit().putString("userTypeSaved", "AUTONOMO").commit();
        // Each row holds a button id, the class the click must start and the "from" extra it must
        // carry; five rows target ListaPacientes, so only the extra tells those flows apart.
        Object[][] entries = {
                {R.id.btnUserAutonomoActivityFazerCheckin, ListaPacientes.class, "fazerCheckinAutonomo"},
                {R.id.btnUserAutonomoActivityVerCheckin, ListaPacientes.class, "verCheckinAutonomo"},
                {R.id.btnUserAutonomoActivityFazerRelatorio, ListaPacientes.class, "criarRelatorioAutonomo"},
                {R.id.btnUserAutonomoActivityVerRelatorio, ListaPacientes.class, "verRelatorioAutonomo"},
                {R.id.btnUserAutonomoActivityAviso, ListaAvisos.class, "autonomover"},
                {R.id.btnUserAutonomoActivityCalendarioPaciente, ListaPacientes.class, "autonomoCalendario"}};
        for (Object[] entry : entries) {
            // A new home is started for every row, so the intent that next returns is the one
            // produced by this row's click alone.
            UserAutonomoActivity home = start(UserAutonomoActivity.class);
            home.findViewById((int) entry[0]).performClick();
            Intent target = next(home);
            assertEquals(((Class<?>) entry[1]).getName(), target.getComponent().getClassName());
            assertEquals(entry[2], target.getStringExtra("from"));
            // Only the view-check-in entry is required to pass the user's id as "databaseid"; the
            // other rows are not checked for it.
            if (entry[2].equals("verCheckinAutonomo")) assertEquals(uid, target.getStringExtra("databaseid"));
            // Back navigation is checked only for the notices list: pressing back there must start
            // this home again rather than leave no intent.
            if (entry[2].equals("autonomover")) {
                Activity screen = open(target);
                screen.onBackPressed();
                assertEquals(UserAutonomoActivity.class.getName(), next(screen).getComponent().getClassName());
            }
        }
    }

    @Test
    public void anUnreadNoticeShowsEvenWhenALaterOneWasReadOrAnotherLacksTheAutonomoFlag() throws Exception {
        // The notice is created between the two account calls, so its author is the admin account
        // and its reader is the autonomous one.
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        criarAviso("Plantão extra", false, true);
        account("Caio", "caio@casa.com", "AUTONOMO", "FISIOTERAPEUTA");
        prefs().edit().putString("userTypeSaved", "AUTONOMO").commit();
        ListaAvisos lista = start(ListaAvisos.class, "from", "autonomover");
        // cells shows the single visible notice marked "(novo)", meaning it is still unread for
        // this user.
        assertEquals("Plantão extra (novo); ", cells(lista));
        // Opening the new notice marks it read, so the popup expected later has to come from one
        // of the two older notices pushed below.
        open(tap(lista, 0));
        // Older notices the console left; the 2019 one, for employees, has no "autonomo" child.
        for (String ano : new String[]{"2019", "2020"}) {
            // Each pushed notice carries its own date fields matching its path, an empty photo and
            // the employee flag; only the newer of the two also gets the autonomo flag, so the
            // older one must be passed over.
            DatabaseReference aviso = db("listaAvisos/" + ano + "/1/5").push();
            for (String[] campo : new String[][]{{"ano", ano}, {"mes", "1"}, {"dia", "5"}, {"textoAviso", "Aviso de " + ano}, {"foto", ""}}) {
                aviso.child(campo[0]).setValue(campo[1]);
            }
            aviso.child("funcionario").setValue(true);
            if (ano.equals("2020")) aviso.child("autonomo").setValue(true);
        }

        UserAutonomoActivity home = start(UserAutonomoActivity.class);
        // The checked notices image shows that the home found at least one unread notice for this
        // account type.
        assertEquals(R.mipmap.imgbuttonavisoschecked, background(home, R.id.btnUserAutonomoActivityAviso));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup's negative button is its "see notice" action; idle lets the click's work
        // finish before next reads the started intent.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent ver = next(home);
        assertEquals(CompleteDataAviso.class.getName(), ver.getComponent().getClassName());
        assertEquals("autonomoDiretoVer", ver.getStringExtra("from"));
        // The text and the autonomo extra belong to the newer pushed notice, which shows that the
        // older unread notice without the flag was skipped.
        assertEquals("Aviso de 2020", ver.getStringExtra("textoAviso"));
        assertTrue(ver.getBooleanExtra("autonomo", false));
    }

    @Test
    public void pendingUploadsShowTheirCountsAndDrainIntoTheDatabase() {
        String uid = account("Caio", "caio@casa.com", "AUTONOMO", "FISIOTERAPEUTA");
        // The queues as CheckinFazer and the two report forms leave them (Gson of the model), newest last.
        String relatorio2 = "{'nomePaciente':'Maria Souza','mes':'03','ano':'2025','id':'f";
        // Each queue is a counter plus entries keyed by prefix and index from 1 up to that
        // counter, so relatorio2ID 2 requires both "relatorio21" and "relatorio22"; the two
        // second-type reports share one JSON prefix and differ only in id and day.
        prefs().edit().putString("userTypeSaved", "AUTONOMO").putInt("checkinID", 1).putInt("relatorio1ID", 1).putInt("relatorio2ID", 2)
                .putString("checkin1", "{'nomePaciente':'José Silva','dia':'05','mes':'03','ano':'2025','id':'Data: 05-03-2025 Horario checkin: 8:05'}")
                .putString("relatorio11", "{'nomePaciente':'José Silva','dia':'05','mes':'03','ano':'2025','id':'r1','texto':'Sessão feita'}")
                .putString("relatorio21", relatorio2 + "1','dia':'01'}").putString("relatorio22", relatorio2 + "2','dia':'02'}").commit();
        // The dialog must list 1 check-in, 1 report and 2 second-type reports, which are the three
        // counters set above.
        UserAutonomoActivity home = startWithQueues(UserAutonomoActivity.class,
                "Folha de ponto: 1\nItem de relatório: 1\nItem de relatório FUNDAFFEMG: 2\n");
        // After the drain every counter must read 0; a key that was removed would read -1 instead,
        // so the sum is 0 only when all three are reset.
        assertEquals(0, prefs().getInt("checkinID", -1) + prefs().getInt("relatorio1ID", -1) + prefs().getInt("relatorio2ID", -1));
        assertFalse(home.menuGlobal.findItem(R.id.menuCheckinToUpload).isVisible());
        // The queued check-in is written under the user's checkout node, with its whole id string,
        // spaces and colon included, used as the key.
        assertEquals(true, read("usuarios/" + uid + "/checkout/Data: 05-03-2025 Horario checkin: 8:05/checkoutCorrect"));
        // Both report kinds are written to both nodes, keyed by patient, year, month, day and id,
        // so each id appears six times across the loop.
        for (String node : new String[]{"reports", "reportsNotApproved"}) {
            assertEquals("Sessão feita", read(node + "/José Silva/2025/03/05/r1/texto"));
            assertEquals("f1", read(node + "/Maria Souza/2025/03/01/f1/id"));
            assertEquals("f2", read(node + "/Maria Souza/2025/03/02/f2/id"));
        }
    }

    @Test
    public void theHomeReroutesWhenTheStoredTypeChangesAndStopsOnStopMode() {
        reroutes(UserAutonomoActivity.class, account("Caio", "caio@casa.com", "AUTONOMO", "FISIOTERAPEUTA"), "AUTONOMO");
    }
}
