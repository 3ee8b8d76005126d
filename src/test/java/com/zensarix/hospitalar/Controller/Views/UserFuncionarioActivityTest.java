package com.zensarix.hospitalar.Controller.Views;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Aviso.CompleteDataAviso;
import com.zensarix.hospitalar.Controller.Checkin.CheckinFazer;
import com.zensarix.hospitalar.Controller.Plantao.CompleteDataPlantao;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Model.Checkin;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.ControleGastos;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import java.util.Map;
import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Plantao.ListaPlantao;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserFuncionarioActivityTest extends AppTest {

    /** Opens the screen an intent names, with that intent, and returns it. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void everyEntryOpensItsTargetAndBackComesHome() throws Exception {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").commit();
        Object[][] entries = {
                {R.id.btnUserFuncionarioActivityFazerCheckin, ListaPacientes.class, "fazerCheckinFuncionario"},
                {R.id.btnUserFuncionarioActivityVerCheckin, ListaPacientes.class, "verCheckinFuncionario"},
                {R.id.btnUserFuncionarioActivityVerPlantao, ListaPlantao.class, "verFuncionario"},
                {R.id.btnUserFuncionarioActivityAviso, ListaAvisos.class, "funcionariover"},
                {R.id.btnUserFuncionarioActivityCalendarioPaciente, ListaPacientes.class, "funcionarioCalendario"},
                {R.id.btnAlertDialog3Btn1, ListaPacientes.class, "funcionarioListarGastos"},
                {R.id.btnAlertDialog3Btn2, ListaPacientes.class, "funcionarioVerListaGastos"}};
        for (Object[] entry : entries) {
            UserFuncionarioActivity home = start(UserFuncionarioActivity.class);
            if ((int) entry[0] == R.id.btnAlertDialog3Btn1 || (int) entry[0] == R.id.btnAlertDialog3Btn2) {
                home.findViewById(R.id.btnUserFuncionarioActivityGastos).performClick();
                ShadowDialog.getLatestDialog().findViewById((int) entry[0]).performClick();
            } else {
                home.findViewById((int) entry[0]).performClick();
            }
            Intent target = next(home);
            assertEquals(((Class<?>) entry[1]).getName(), target.getComponent().getClassName());
            assertEquals(entry[2], target.getStringExtra("from"));
            if (entry[2].equals("verCheckinFuncionario")) assertEquals(uid, target.getStringExtra("databaseid"));
            if (entry[0].equals(R.id.btnUserFuncionarioActivityVerCheckin) || entry[0].equals(R.id.btnUserFuncionarioActivityVerPlantao)) {
                Activity screen = open(target);
                screen.onBackPressed();
                assertEquals(UserFuncionarioActivity.class.getName(), next(screen).getComponent().getClassName());
            }
        }
    }

    /** The resource a view's background was made from. */
    static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static String message(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anUnreadNoticeShowsThePopupWhoseVerAvisoOpensItAndOnceReadItStaysAway() throws Exception {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        com.zensarix.hospitalar.Controller.Aviso.CompleteDataAvisoTest.criarAviso("Escala nova", true, false);
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").commit();

        UserFuncionarioActivity home = start(UserFuncionarioActivity.class);
        assertEquals(R.mipmap.imgbuttonavisoschecked, background(home, R.id.btnUserFuncionarioActivityAviso));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Existe um novo aviso que não foi lido", message(popup));
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent ver = next(home);
        assertEquals(CompleteDataAviso.class.getName(), ver.getComponent().getClassName());
        assertEquals("funcionarioDiretoVer", ver.getStringExtra("from"));
        Activity aviso = open(ver);
        assertEquals("Escala nova", ((EditText) aviso.findViewById(R.id.edtCompleteDataAvisoActivityTexto)).getText().toString());
        assertEquals(Constant.getCurrentDate(), read("listaAvisos/" + ver.getStringExtra("ano") + "/" + ver.getStringExtra("mes") + "/"
                + ver.getStringExtra("dia") + "/" + ver.getStringExtra("id") + "/lidos/" + uid));
        aviso.onBackPressed();
        Intent volta = next(aviso);
        assertEquals(UserFuncionarioActivity.class.getName(), volta.getComponent().getClassName());

        home = (UserFuncionarioActivity) open(volta);
        assertEquals(popup, ShadowDialog.getLatestDialog());
        assertEquals(R.mipmap.imgbuttonavisos, background(home, R.id.btnUserFuncionarioActivityAviso));
    }

    @Test
    public void withACheckinOpenTheButtonCallsAttentionAndOpensCheckinFazerForThePatient() {
        account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").putInt("statuscheckin", 1).putString("nomePacienteCheckin", "José Silva").commit();
        UserFuncionarioActivity home = start(UserFuncionarioActivity.class);
        assertEquals(R.mipmap.imgbuttonfolhadepontofazercallattention, background(home, R.id.btnUserFuncionarioActivityFazerCheckin));
        home.findViewById(R.id.btnUserFuncionarioActivityFazerCheckin).performClick();
        assertNull(next(home));
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(aviso).startsWith("Você tem um atendimento em andamento!"));
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent checkin = next(home);
        assertEquals(CheckinFazer.class.getName(), checkin.getComponent().getClassName());
        assertEquals("fazerCheckinFuncionario", checkin.getStringExtra("from"));
        assertEquals("José Silva", checkin.getStringExtra("nome"));
    }

    @Test
    public void pendingUploadsShowTheirCountsAndDrainIntoTheDatabase() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").commit();
        for (int i = 1; i <= 2; i++) {
            Checkin checkin = new Checkin();
            checkin.setId("visita" + i);
            checkin.setNomePaciente("José Silva");
            checkin.setDia("05");
            checkin.setMes("03");
            checkin.setAno("2025");
            checkin.setCheckIn(i == 1);
            prefs().edit().putString("checkin" + i, new Gson().toJson(checkin)).putInt("checkinID", i).commit();
        }
        ControleGastos gasto = new ControleGastos();
        gasto.setNomePaciente("José Silva");
        gasto.setItemGasto("Luvas");
        gasto.setValorAplicacao("2");
        gasto.setAplicadoPor("Ana");
        gasto.setYear("2025");
        gasto.setMonth("03");
        gasto.setDay("05");
        prefs().edit().putString("gasto1", new Gson().toJson(gasto)).putInt("gastoID", 1).commit();

        ActivityController<UserFuncionarioActivity> controller = Robolectric.buildActivity(UserFuncionarioActivity.class,
                new Intent(app(), UserFuncionarioActivity.class)).create();
        UserFuncionarioActivity home = controller.get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuCheckinToUpload));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Os itens são: \nFolha de ponto: 2\nItem de gasto: 1\n"));
        controller.start().resume().visible();
        idle();
        assertEquals(0, prefs().getInt("checkinID", -1));
        assertEquals(0, prefs().getInt("gastoID", -1));
        assertFalse(home.menuGlobal.findItem(R.id.menuCheckinToUpload).isVisible());
        Map<?, ?> dia = (Map<?, ?>) read("folhaDePonto/" + Constant.getCurrentYear() + "/" + Constant.getCurrentMonth() + "/" + Constant.getCurrentDay() + "/" + uid);
        assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) dia.get("visita1")).get("checkin")).get("checkIn"));
        assertEquals(false, read("folhaDePonto/2025/03/05/" + uid + "/visita2/checkout/checkIn"));
        assertEquals("José Silva", read("usuarios/" + uid + "/checkin/visita1/nomePaciente"));
        assertEquals(true, read("usuarios/" + uid + "/checkout/visita2/checkoutCorrect"));
        String lista = "pacientes/José Silva/folhaDeGastos/folhaDeGastosLista/2025/03/05/Ana/";
        assertEquals("2", read(lista + "Luvas/valorAplicacao"));
        assertEquals(false, read(lista + "allApproved"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menuCheckinToUpload));
        assertEquals("Todos os itens já foram salvos no banco de dados!", message(ShadowDialog.getLatestDialog()));
    }

    /** The admin creates a shift on CompleteDataPlantao as ListaPlantao's create item opens it. */
    static void criarPlantao(int dia, int mes, int ano, int funcao) {
        CompleteDataPlantao tela = start(CompleteDataPlantao.class, "from", "create");
        int[] ids = {R.id.edtCompleteDataPlantaoActivityDia, R.id.edtCompleteDataPlantaoActivityMes, R.id.edtCompleteDataPlantaoActivityAno,
                R.id.edtCompleteDataPlantaoActivityHoraInicio, R.id.edtCompleteDataPlantaoActivityMinutoInicio,
                R.id.edtCompleteDataPlantaoActivityHoraFim, R.id.edtCompleteDataPlantaoActivityMinutoFim};
        int[] valores = {dia, mes, ano, 7, 0, 19, 0};
        for (int i = 0; i < ids.length; i++) ((EditText) tela.findViewById(ids[i])).setText(String.valueOf(valores[i]));
        ((EditText) tela.findViewById(R.id.edtCompleteDataPlantaoActivityLocal)).setText("Casa do paciente");
        ((Spinner) tela.findViewById(R.id.spnCompleteDataPlantaoActivityTipoUsuario)).setSelection(funcao);
        idle();
        tela.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
        idle();
    }

    @Test
    public void thePlantaoButtonIsMarkedWhenAFutureShiftExistsForTheEmployeesFunction() {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        int ano = Integer.parseInt(Constant.getCurrentYear());
        criarPlantao(10, 6, ano - 1, 1);
        criarPlantao(10, 6, ano + 1, 2);
        account("Ana", "ana@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").commit();
        UserFuncionarioActivity home = start(UserFuncionarioActivity.class);
        assertEquals(2, ((Map<?, ?>) read("plantao")).size());
        assertEquals(R.mipmap.imgbuttonplantao, background(home, R.id.btnUserFuncionarioActivityVerPlantao));

        criarPlantao(10, 6, ano + 1, 1);
        home = start(UserFuncionarioActivity.class);
        assertEquals(R.mipmap.imgplantaochecked, background(home, R.id.btnUserFuncionarioActivityVerPlantao));
    }

    @Test
    public void theHomeReroutesWhenTheStoredTypeChangesAndStopsOnStopMode() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        Object[][] types = {{"ADMINISTRATIVO", UserAdminActivity.class}, {"FUNCIONARIO", UserFuncionarioActivity.class},
                {"AUTONOMO", UserAutonomoActivity.class}, {"RECUSADO", RefusedAuthorization.class},
                {"AGUARDANDO", WaitingAuthorization.class}, {"COMPLETAR DADOS", CompleteDataUser.class}};
        for (Object[] type : types) {
            prefs().edit().putString("userTypeSaved", "stop").commit();
            db("usersBasicData/" + uid + "/user type").setValue(type[0]);
            Intent intent = next(start(UserFuncionarioActivity.class));
            assertEquals(((Class<?>) type[1]).getName(), intent.getComponent().getClassName());
            assertEquals(type[0], prefs().getString("userTypeSaved", ""));
            if (type[0].equals("COMPLETAR DADOS")) assertEquals("main", intent.getStringExtra("from"));
        }
        db("usersBasicData/" + uid + "/user type").setValue("FUNCIONARIO");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").commit();
        assertNull(next(start(UserFuncionarioActivity.class)));

        db("mode").setValue("stop");
        UserFuncionarioActivity home = start(UserFuncionarioActivity.class);
        assertEquals(WaitingAuthorization.class.getName(), next(home).getComponent().getClassName());
        assertNull(next(home));
        assertEquals("stop", prefs().getString("userTypeSaved", ""));
    }
}
