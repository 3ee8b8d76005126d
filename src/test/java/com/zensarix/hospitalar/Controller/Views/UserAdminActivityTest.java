package com.zensarix.hospitalar.Controller.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Checkin.CheckinFazer;
import com.zensarix.hospitalar.Controller.Checkin.GerarFolhaDePonto;
import com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPaciente;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Plantao.ListaPlantao;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.ControleGastos;
import com.zensarix.hospitalar.Model.Relatorio1;
import com.zensarix.hospitalar.Model.Relatorio2;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.background;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.message;
import static com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserAdminActivityTest extends AppTest {

    @Test
    public void everyEntryOpensItsTargetAndBackComesHome() throws Exception {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "ADMINISTRATIVO").commit();
        Object[][] entries = {
                {R.id.btnUserAdminActivityAutorizarUsuarios, ListaUsuarios.class, "autorizar"},
                {R.id.btnUserAdminActivityVerUsuarios, ListaUsuarios.class, "ver"},
                {R.id.btnUserAdminActivityVerAdministrativos, ListaUsuarios.class, "verAdminAdministrativos"},
                {R.id.btnUserAdminActivityVerFuncionarios, ListaUsuarios.class, "verAdminFuncionarios"},
                {R.id.btnUserAdminActivityVerAutonomos, ListaUsuarios.class, "verAdminAutonomos"},
                {R.id.btnUserAdminActivityInativos, ListaUsuarios.class, "inativos"},
                {R.id.btnUserAdminActivityHorarioTrabalho, ListaUsuarios.class, "adminHorarioTrabalho"},
                {R.id.btnUserAdminActivityCadastrarPaciente, CompleteDataPaciente.class, "cadastrar"},
                {R.id.btnUserAdminActivityVerPacientes, ListaPacientes.class, "ver"},
                {R.id.btnUserAdminActivityCalendarioPaciente, ListaPacientes.class, "adminCalendario"},
                {R.id.btnUserAdminActivityFazerCheckin, ListaPacientes.class, "fazerCheckin"},
                {R.id.btnUserAdminActivityVerCheckin, ListaUsuarios.class, "verCheckin"},
                {R.id.btnUserAdminActivityGerarFolhaDePonto, GerarFolhaDePonto.class, "gerarFolhaDePonto"},
                {R.id.btnUserAdminActivityCriarRelatorio, ListaPacientes.class, "criarRelatorio"},
                {R.id.btnUserAdminActivityVerRelatorio, ListaPacientes.class, "verRelatorio"},
                {R.id.btnUserAdminActivityMontarListaGastos, ListaPacientes.class, "adminMontarListaGastos"},
                {R.id.btnUserAdminActivityListarGastos, ListaPacientes.class, "adminListarGastos"},
                {R.id.btnUserAdminActivityVerListaGastos, ListaPacientes.class, "adminVerListaGastos"},
                {R.id.btnUserAdminActivityVerPlantao, ListaPlantao.class, "ver"},
                {R.id.btnUserAdminActivityAviso, ListaAvisos.class, "adminver"},
                {R.id.btnUserAdminActivityContrato, Contrato.class, null}};
        List<Integer> backChecked = Arrays.asList(R.id.btnUserAdminActivityAutorizarUsuarios, R.id.btnUserAdminActivityCadastrarPaciente,
                R.id.btnUserAdminActivityGerarFolhaDePonto, R.id.btnUserAdminActivityContrato);
        for (Object[] entry : entries) {
            UserAdminActivity home = start(UserAdminActivity.class);
            home.findViewById((int) entry[0]).performClick();
            Intent target = next(home);
            assertEquals(((Class<?>) entry[1]).getName(), target.getComponent().getClassName());
            assertEquals(entry[2], target.getStringExtra("from"));
            if (backChecked.contains(entry[0])) {
                Activity screen = open(target);
                screen.onBackPressed();
                idle();
                assertEquals(UserAdminActivity.class.getName(), next(screen).getComponent().getClassName());
            }
        }
    }

    @Test
    public void withACheckinOpenTheButtonCallsAttentionAndOpensCheckinFazerForThePatient() {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "ADMINISTRATIVO").putInt("statuscheckin", 1).putString("nomePacienteCheckin", "José Silva").commit();
        UserAdminActivity home = start(UserAdminActivity.class);
        assertEquals(R.drawable.buttonshapecallattention, background(home, R.id.btnUserAdminActivityFazerCheckin));
        home.findViewById(R.id.btnUserAdminActivityFazerCheckin).performClick();
        assertNull(next(home));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent checkin = next(home);
        assertEquals(CheckinFazer.class.getName(), checkin.getComponent().getClassName());
        assertEquals("fazerCheckin", checkin.getStringExtra("from"));
        assertEquals("José Silva", checkin.getStringExtra("nome"));
    }

    @Test
    public void pendingUploadsShowTheirCountsAndDrainIntoTheDatabase() {
        String uid = account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "ADMINISTRATIVO").commit();
        Checkin checkin = new Checkin();
        checkin.setId("visita1");
        checkin.setNomePaciente("José Silva");
        checkin.setDia("05");
        checkin.setMes("03");
        checkin.setAno("2025");
        checkin.setCheckIn(true);
        ControleGastos gasto = new ControleGastos();
        gasto.setNomePaciente("José Silva");
        gasto.setItemGasto("Luvas");
        gasto.setValorAplicacao("2");
        gasto.setAplicadoPor("Bia");
        gasto.setYear("2025");
        gasto.setMonth("03");
        gasto.setDay("05");
        Relatorio1 relatorio1 = new Relatorio1();
        relatorio1.setId("r1");
        relatorio1.setNomePaciente("José Silva");
        relatorio1.setDia("05");
        relatorio1.setMes("03");
        relatorio1.setAno("2025");
        Relatorio2 relatorio2 = new Relatorio2();
        relatorio2.setId("f1");
        relatorio2.setNomePaciente("Maria Souza");
        relatorio2.setDia("06");
        relatorio2.setMes("03");
        relatorio2.setAno("2025");
        Gson gson = new Gson();
        prefs().edit().putString("checkin1", gson.toJson(checkin)).putInt("checkinID", 1)
                .putString("gasto1", gson.toJson(gasto)).putInt("gastoID", 1)
                .putString("relatorio11", gson.toJson(relatorio1)).putInt("relatorio1ID", 1)
                .putString("relatorio21", gson.toJson(relatorio2)).putInt("relatorio2ID", 1).commit();

        ActivityController<UserAdminActivity> controller = Robolectric.buildActivity(UserAdminActivity.class,
                new Intent(app(), UserAdminActivity.class)).create();
        UserAdminActivity home = controller.get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuCheckinToUpload));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Os itens são: \nFolha de ponto: 1\nItem de gasto: 1\n"
                + "Item de relatório: 1\nItem de relatório FUNDAFFEMG: 1\n"));
        controller.start().resume().visible();
        idle();
        for (String fila : new String[]{"checkin", "gasto", "relatorio1", "relatorio2"}) assertEquals(0, prefs().getInt(fila + "ID", -1));
        assertFalse(home.menuGlobal.findItem(R.id.menuCheckinToUpload).isVisible());
        assertEquals(true, read("folhaDePonto/2025/03/05/" + uid + "/visita1/checkin/checkIn"));
        assertEquals("José Silva", read("usuarios/" + uid + "/checkin/visita1/nomePaciente"));
        assertEquals("2", read("pacientes/José Silva/folhaDeGastos/folhaDeGastosLista/2025/03/05/Bia/Luvas/valorAplicacao"));
        assertEquals(false, read("pacientes/José Silva/folhaDeGastos/folhaDeGastosLista/2025/03/05/Bia/allApproved"));
        for (String node : new String[]{"reports", "reportsNotApproved"}) {
            assertEquals("r1", read(node + "/José Silva/2025/03/05/r1/id"));
            assertEquals("f1", read(node + "/Maria Souza/2025/03/06/f1/id"));
        }
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuCheckinToUpload));
        assertEquals("Todos os itens já foram salvos no banco de dados!", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theHomeReroutesWhenTheStoredTypeChangesAndStopsOnStopMode() {
        String uid = account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        Object[][] types = {{"ADMINISTRATIVO", UserAdminActivity.class}, {"FUNCIONARIO", UserFuncionarioActivity.class},
                {"AUTONOMO", UserAutonomoActivity.class}, {"RECUSADO", RefusedAuthorization.class},
                {"AGUARDANDO", WaitingAuthorization.class}, {"COMPLETAR DADOS", CompleteDataUser.class}};
        for (Object[] type : types) {
            prefs().edit().putString("userTypeSaved", "stop").commit();
            db("usersBasicData/" + uid + "/user type").setValue(type[0]);
            Intent intent = next(start(UserAdminActivity.class));
            assertEquals(((Class<?>) type[1]).getName(), intent.getComponent().getClassName());
            assertEquals(type[0], prefs().getString("userTypeSaved", ""));
        }
        db("usersBasicData/" + uid + "/user type").setValue("ADMINISTRATIVO");
        prefs().edit().putString("userTypeSaved", "ADMINISTRATIVO").commit();
        assertNull(next(start(UserAdminActivity.class)));

        db("mode").setValue("stop");
        UserAdminActivity home = start(UserAdminActivity.class);
        assertEquals(WaitingAuthorization.class.getName(), next(home).getComponent().getClassName());
        assertNull(next(home));
        assertEquals("stop", prefs().getString("userTypeSaved", ""));
    }
}
