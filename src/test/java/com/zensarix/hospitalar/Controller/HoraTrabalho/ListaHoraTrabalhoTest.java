/*
 * Tests the weekly working-hours list an admin keeps for a user, reached from the admin home
 * through the user list. Entries are added with a weekday chooser followed by a time picker. They
 * are stored under usersBasicData/<id>/horarioTrabalho and listed by weekday, then by time,
 * whatever the order of entry. Opened from another flow, the options button shows only a refusal
 * message.
 */
package com.zensarix.hospitalar.Controller.HoraTrabalho;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ListaHoraTrabalhoTest extends AppTest {

    /**
     * Builds and fully starts the screen from the given intent, then idles so that listeners and
     * dialogs settle before assertions.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Each row as "weekday start". */
    private static String rows(ListaHoraTrabalho tela) {
        ListView listView = tela.findViewById(R.id.viewListViewHoraTrabalho);
        StringBuilder rows = new StringBuilder();
        // The loop stops at once when the adapter is null, so an empty list yields "".
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            rows.append(((TextView) row.findViewById(R.id.txtListaCheckinData)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.txtListaCheckinHoraEMinuto)).getText()).append(';');
        }
        return rows.toString();
    }

    private static void add(ListaHoraTrabalho tela, int dia, int hora, int minuto) {
        tela.findViewById(R.id.btnHoraTrabalhoOpcoes).performClick();
        AlertDialog dias = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the weekday by its position in the chooser; position 0 shows as "seg" and position
        // 2 as "qua".
        dias.getListView().performItemClick(null, dia, dia);
        idle();
        TimePickerDialog horario = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time in 24-hour form; the list shows it zero-padded, so 7 and 5 appear as
        // "07:05".
        horario.updateTime(hora, minuto);
        horario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void adminAddsAUsersWorkingHoursListedMondayFirst() {
        String ana = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        account("Adm", "adm@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        // Marks the saved user type as admin before the admin home starts.
        prefs().edit().putString("userTypeSaved", "ADMINISTRATIVO").commit();
        UserAdminActivity home = start(UserAdminActivity.class);
        home.findViewById(R.id.btnUserAdminActivityHorarioTrabalho).performClick();
        ListaUsuarios usuarios = open(ListaUsuarios.class, next(home));
        assertEquals("LISTA DE FUNCIONÁRIOS", usuarios.getTitle().toString());
        ListView cells = usuarios.findViewById(R.id.viewListViewListaUsuarios);
        // Row 1 of the user list is Ana, as the databaseid check below confirms.
        cells.getAdapter().getView(1, null, cells).findViewById(R.id.imgUsuariosAguardandoBackground).performClick();
        Intent horas = next(usuarios);
        assertEquals(ListaHoraTrabalho.class.getName(), horas.getComponent().getClassName());
        assertEquals(ana, horas.getStringExtra("databaseid"));

        ListaHoraTrabalho tela = open(ListaHoraTrabalho.class, horas);
        // The title reads "LISTA VAZIA" until the first entry is added.
        assertEquals("LISTA VAZIA", tela.getTitle().toString());
        add(tela, 2, 8, 0);
        add(tela, 0, 13, 30);
        add(tela, 0, 7, 5);
        assertEquals("HORÁRIO DE TRABALHO", tela.getTitle().toString());
        // Entries were added as Wednesday 08:00, Monday 13:30 and Monday 07:05. They are listed
        // Monday first, and within Monday by time.
        assertEquals("seg 07:05;seg 13:30;qua 08:00;", rows(tela));
        assertEquals(3, ((Map<?, ?>) read("usersBasicData/" + ana + "/horarioTrabalho")).size());

        // Reopening the screen reads the stored entries back in the same order.
        tela = open(ListaHoraTrabalho.class, horas);
        assertEquals("seg 07:05;seg 13:30;qua 08:00;", rows(tela));
        tela.onBackPressed();
        Intent volta = next(tela);
        assertEquals(ListaUsuarios.class.getName(), volta.getComponent().getClassName());
        // Back returns to the user list in the working-hours flow.
        assertEquals("adminHorarioTrabalho", volta.getStringExtra("from"));
    }

    @Test
    public void anyoneElseIsToldOnlyAnAdministratorChangesThem() {
        String ana = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        // Started from the expense flow, the options button shows only a refusal.
        ListaHoraTrabalho tela = start(ListaHoraTrabalho.class, "from", "funcionarioListarGastos", "databaseid", ana);
        tela.findViewById(R.id.btnHoraTrabalhoOpcoes).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Você não pode alterar o horário de trabalho, entre em contato com um Administrador da empresa.", message.getText().toString());
    }
}
