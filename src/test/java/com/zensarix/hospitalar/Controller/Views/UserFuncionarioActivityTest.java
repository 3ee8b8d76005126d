package com.zensarix.hospitalar.Controller.Views;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Plantao.ListaPlantao;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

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
}
