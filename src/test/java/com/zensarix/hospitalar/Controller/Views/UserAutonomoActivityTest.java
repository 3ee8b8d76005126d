package com.zensarix.hospitalar.Controller.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Aviso.CompleteDataAviso;
import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.Relatorio1;
import com.zensarix.hospitalar.Model.Relatorio2;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static com.zensarix.hospitalar.Controller.Aviso.CompleteDataAvisoTest.criarAviso;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.background;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.message;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserAutonomoActivityTest extends AppTest {

    @Test
    public void everyEntryOpensItsTargetAndBackComesHome() throws Exception {
        String uid = account("Caio", "caio@casa.com", "AUTONOMO", "FISIOTERAPEUTA");
        prefs().edit().putString("userTypeSaved", "AUTONOMO").commit();
        Object[][] entries = {
                {R.id.btnUserAutonomoActivityFazerCheckin, ListaPacientes.class, "fazerCheckinAutonomo"},
                {R.id.btnUserAutonomoActivityVerCheckin, ListaPacientes.class, "verCheckinAutonomo"},
                {R.id.btnUserAutonomoActivityFazerRelatorio, ListaPacientes.class, "criarRelatorioAutonomo"},
                {R.id.btnUserAutonomoActivityVerRelatorio, ListaPacientes.class, "verRelatorioAutonomo"},
                {R.id.btnUserAutonomoActivityAviso, ListaAvisos.class, "autonomover"},
                {R.id.btnUserAutonomoActivityCalendarioPaciente, ListaPacientes.class, "autonomoCalendario"}};
        for (Object[] entry : entries) {
            UserAutonomoActivity home = start(UserAutonomoActivity.class);
            home.findViewById((int) entry[0]).performClick();
            Intent target = next(home);
            assertEquals(((Class<?>) entry[1]).getName(), target.getComponent().getClassName());
            assertEquals(entry[2], target.getStringExtra("from"));
            if (entry[2].equals("verCheckinAutonomo")) assertEquals(uid, target.getStringExtra("databaseid"));
            if (entry[2].equals("autonomover")) {
                Activity screen = open(target);
                screen.onBackPressed();
                assertEquals(UserAutonomoActivity.class.getName(), next(screen).getComponent().getClassName());
            }
        }
    }

    @Test
    public void anUnreadNoticeShowsEvenWhenALaterOneWasReadOrAnotherLacksTheAutonomoFlag() throws Exception {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        criarAviso("Plantão extra", false, true);
        account("Caio", "caio@casa.com", "AUTONOMO", "FISIOTERAPEUTA");
        prefs().edit().putString("userTypeSaved", "AUTONOMO").commit();
        ListaAvisos lista = start(ListaAvisos.class, "from", "autonomover");
        ListView listView = lista.findViewById(R.id.viewListViewListaAvisos);
        assertEquals(1, listView.getAdapter().getCount());
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.imgCellBackground).performClick();
        Intent lido = next(lista);
        assertEquals("Plantão extra", lido.getStringExtra("textoAviso"));
        open(lido);
        // Older notices the console left: the 2019 one, for employees, has no "autonomo" child.
        String[][] antigos = {{"2019", "Só funcionários, sem a marca autonomo"}, {"2020", "Aviso antigo"}};
        for (String[] antigo : antigos) {
            Map<String, Object> aviso = new HashMap<>();
            aviso.put("ano", antigo[0]);
            aviso.put("mes", "1");
            aviso.put("dia", "5");
            aviso.put("textoAviso", antigo[1]);
            aviso.put("funcionario", true);
            if (antigo[0].equals("2020")) aviso.put("autonomo", true);
            aviso.put("foto", "");
            db("listaAvisos/" + antigo[0] + "/1/5").push().setValue(aviso);
        }

        UserAutonomoActivity home = start(UserAutonomoActivity.class);
        assertEquals(R.mipmap.imgbuttonavisoschecked, background(home, R.id.btnUserAutonomoActivityAviso));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent ver = next(home);
        assertEquals(CompleteDataAviso.class.getName(), ver.getComponent().getClassName());
        assertEquals("autonomoDiretoVer", ver.getStringExtra("from"));
        assertEquals("Aviso antigo", ver.getStringExtra("textoAviso"));
        assertTrue(ver.getBooleanExtra("autonomo", false));
    }

    @Test
    public void pendingUploadsShowTheirCountsAndDrainIntoTheDatabase() {
        String uid = account("Caio", "caio@casa.com", "AUTONOMO", "FISIOTERAPEUTA");
        prefs().edit().putString("userTypeSaved", "AUTONOMO").commit();
        Checkin checkin = new Checkin();
        checkin.setId("visita1");
        checkin.setNomePaciente("José Silva");
        checkin.setDia("05");
        checkin.setMes("03");
        checkin.setAno("2025");
        Relatorio1 relatorio1 = new Relatorio1();
        relatorio1.setId("r1");
        relatorio1.setNomePaciente("José Silva");
        relatorio1.setDia("05");
        relatorio1.setMes("03");
        relatorio1.setAno("2025");
        relatorio1.setTexto("Sessão feita");
        prefs().edit().putString("checkin1", new Gson().toJson(checkin)).putInt("checkinID", 1)
                .putString("relatorio11", new Gson().toJson(relatorio1)).putInt("relatorio1ID", 1).commit();
        for (int i = 1; i <= 2; i++) {
            Relatorio2 relatorio2 = new Relatorio2();
            relatorio2.setId("f" + i);
            relatorio2.setNomePaciente("Maria Souza");
            relatorio2.setDia("0" + i);
            relatorio2.setMes("03");
            relatorio2.setAno("2025");
            prefs().edit().putString("relatorio2" + i, new Gson().toJson(relatorio2)).putInt("relatorio2ID", i).commit();
        }

        ActivityController<UserAutonomoActivity> controller = Robolectric.buildActivity(UserAutonomoActivity.class,
                new Intent(app(), UserAutonomoActivity.class)).create();
        UserAutonomoActivity home = controller.get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuCheckinToUpload));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains(
                "Os itens são: \nFolha de ponto: 1\nItem de relatório: 1\nItem de relatório FUNDAFFEMG: 2\n"));
        controller.start().resume().visible();
        idle();
        assertEquals(0, prefs().getInt("checkinID", -1) + prefs().getInt("relatorio1ID", -1) + prefs().getInt("relatorio2ID", -1));
        assertFalse(home.menuGlobal.findItem(R.id.menuCheckinToUpload).isVisible());
        assertEquals(true, read("usuarios/" + uid + "/checkout/visita1/checkoutCorrect"));
        for (String node : new String[]{"reports", "reportsNotApproved"}) {
            assertEquals("Sessão feita", read(node + "/José Silva/2025/03/05/r1/texto"));
            assertEquals("f1", read(node + "/Maria Souza/2025/03/01/f1/id"));
            assertEquals("f2", read(node + "/Maria Souza/2025/03/02/f2/id"));
        }
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuCheckinToUpload));
        assertEquals("Todos os itens já foram salvos no banco de dados!", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theHomeReroutesWhenTheStoredTypeChangesAndStopsOnStopMode() {
        String uid = account("Caio", "caio@casa.com", "AUTONOMO", "FISIOTERAPEUTA");
        Object[][] types = {{"ADMINISTRATIVO", UserAdminActivity.class}, {"FUNCIONARIO", UserFuncionarioActivity.class},
                {"AUTONOMO", UserAutonomoActivity.class}, {"RECUSADO", RefusedAuthorization.class},
                {"AGUARDANDO", WaitingAuthorization.class}, {"COMPLETAR DADOS", CompleteDataUser.class}};
        for (Object[] type : types) {
            prefs().edit().putString("userTypeSaved", "stop").commit();
            db("usersBasicData/" + uid + "/user type").setValue(type[0]);
            Intent intent = next(start(UserAutonomoActivity.class));
            assertEquals(((Class<?>) type[1]).getName(), intent.getComponent().getClassName());
            assertEquals(type[0], prefs().getString("userTypeSaved", ""));
        }
        db("usersBasicData/" + uid + "/user type").setValue("AUTONOMO");
        prefs().edit().putString("userTypeSaved", "AUTONOMO").commit();
        assertNull(next(start(UserAutonomoActivity.class)));

        db("mode").setValue("stop");
        UserAutonomoActivity home = start(UserAutonomoActivity.class);
        assertEquals(WaitingAuthorization.class.getName(), next(home).getComponent().getClassName());
        assertNull(next(home));
        assertEquals("stop", prefs().getString("userTypeSaved", ""));
    }
}
