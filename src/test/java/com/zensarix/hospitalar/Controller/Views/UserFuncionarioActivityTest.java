/*
 * Tests the employee home screen under Robolectric and provides static helpers that the autonomous
 * home test also imports, so their assertions hold for both homes. The tests check the buttons'
 * targets and "from" extras, including two reached through a three-button dialog, and the
 * unread-notice popup until the notice is read. They also cover the attention state when a
 * check-in is still open, the drain of queued check-ins and expense items, the shift marker for a
 * shift in the employee's own function, and rerouting by stored type. Most helpers call idle after
 * acting, so database callbacks have run before anything is asserted.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Aviso.CompleteDataAviso;
import com.zensarix.hospitalar.Controller.Aviso.ListaAvisos;
import com.zensarix.hospitalar.Controller.Checkin.CheckinFazer;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Plantao.CompleteDataPlantao;
import com.zensarix.hospitalar.Controller.Plantao.ListaPlantao;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static com.zensarix.hospitalar.Controller.Aviso.CompleteDataAvisoTest.criarAviso;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserFuncionarioActivityTest extends AppTest {

    /** Opens the screen an intent names, with that intent. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // setup runs create, start, resume and visible with the given intent, so the screen sees
        // that intent's extras; a class name that cannot be loaded throws ClassNotFoundException
        // out of the test.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        idle();
        return activity;
    }

    static int background(Activity activity, int id) {
        // getCreatedFromResId gives the resource the background drawable was loaded from, which
        // lets tests compare it with R.mipmap ids directly.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the standard message view of an alert dialog; a dialog without
        // one makes this call fail.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Starts a home from create() up to its menu and the drain of its queues; the counts dialog is asked for in between. */
    static <T extends Activity> T startWithQueues(Class<T> home, String counts) {
        // Only create runs here, so the first menu selection happens before start and resume; the
        // count text must match exactly, one "name: count" line per queue in the home's order,
        // followed by a blank line.
        ActivityController<T> controller = Robolectric.buildActivity(home, new Intent(app(), home)).create();
        // RoboMenuItem lets onOptionsItemSelected be driven with just an id, without inflating a
        // real menu.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuCheckinToUpload));
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Os itens são: \n" + counts + "\n"));
        controller.start().resume().visible();
        idle();
        // The second query, made after resume and idle, must report that everything was saved,
        // which proves the drain ran during start or resume and not during create.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuCheckinToUpload));
        assertEquals("Todos os itens já foram salvos no banco de dados!", message(ShadowDialog.getLatestDialog()));
        return controller.get();
    }

    /** A home opens the screen of each of the six stored types that differs from the cached one, stays on an unchanged type and stops on "stop". */
    static void reroutes(Class<? extends Activity> home, String uid, String ownType) {
        // Each row pairs a value of the database's "user type" with the screen a home must open
        // for it; the list includes the home's own type.
        Object[][] types = {{"ADMINISTRATIVO", UserAdminActivity.class}, {"FUNCIONARIO", UserFuncionarioActivity.class},
                {"AUTONOMO", UserAutonomoActivity.class}, {"RECUSADO", RefusedAuthorization.class},
                {"AGUARDANDO", WaitingAuthorization.class}, {"COMPLETAR DADOS", CompleteDataUser.class}};
        for (Object[] type : types) {
            // "stop" is cached before each row so the cached value never equals the database type
            // and every row forces a reroute, after which the home must have cached the new type.
            prefs().edit().putString("userTypeSaved", "stop").commit();
            db("usersBasicData/" + uid + "/user type").setValue(type[0]);
            Intent intent = next(start(home));
            assertEquals(((Class<?>) type[1]).getName(), intent.getComponent().getClassName());
            assertEquals(type[0], prefs().getString("userTypeSaved", ""));
            // Only the complete-data screen is checked for a "from" extra, which must be "main".
            if (type[0].equals("COMPLETAR DADOS")) assertEquals("main", intent.getStringExtra("from"));
        }
        db("usersBasicData/" + uid + "/user type").setValue(ownType);
        prefs().edit().putString("userTypeSaved", ownType).commit();
        // With the database and the cache agreeing, the home starts nothing.
        assertNull(next(start(home)));
        db("mode").removeValue();
        // A missing "mode" node is treated like a normal mode: the home still starts nothing.
        assertNull(next(start(home)));
        db("mode").setValue("stop");
        Activity screen = start(home);
        // Stop mode sends the home to WaitingAuthorization exactly once, since a second next
        // returns null, and it caches "stop", a value that differs from every real type.
        assertEquals(WaitingAuthorization.class.getName(), next(screen).getComponent().getClassName());
        assertNull(next(screen));
        assertEquals("stop", prefs().getString("userTypeSaved", ""));
    }

    @Test
    public void everyEntryOpensItsTargetAndBackComesHome() throws Exception {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").commit();
        // The two expense rows hold button ids from the dialog that the expense button opens, not
        // ids on the home itself.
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
            // Rows are routed by the word "Gastos" in their expected extra: those first open the
            // three-button dialog, then click inside it.
            if (entry[2].toString().contains("Gastos")) {
                home.findViewById(R.id.btnUserFuncionarioActivityGastos).performClick();
                ShadowDialog.getLatestDialog().findViewById((int) entry[0]).performClick();
            } else {
                home.findViewById((int) entry[0]).performClick();
            }
            Intent target = next(home);
            assertEquals(((Class<?>) entry[1]).getName(), target.getComponent().getClassName());
            assertEquals(entry[2], target.getStringExtra("from"));
            if (entry[2].equals("verCheckinFuncionario")) assertEquals(uid, target.getStringExtra("databaseid"));
            // Back navigation is checked only for the view-check-in list and the shift list, each
            // of which must start this home again.
            if (entry[2].equals("verCheckinFuncionario") || entry[2].equals("verFuncionario")) {
                Activity screen = open(target);
                screen.onBackPressed();
                assertEquals(UserFuncionarioActivity.class.getName(), next(screen).getComponent().getClassName());
            }
        }
    }

    @Test
    public void anUnreadNoticeShowsThePopupWhoseVerAvisoOpensItAndOnceReadItStaysAway() throws Exception {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        // The admin account creates the notice before the employee account is made, so the
        // employee is the one who has not read it.
        criarAviso("Escala nova", true, false);
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").commit();

        UserFuncionarioActivity home = start(UserFuncionarioActivity.class);
        assertEquals(R.mipmap.imgbuttonavisoschecked, background(home, R.id.btnUserFuncionarioActivityAviso));
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Existe um novo aviso que não foi lido", message(popup));
        // The negative button is the popup's "see notice" action and leads to CompleteDataAviso
        // with "funcionarioDiretoVer".
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent ver = next(home);
        assertEquals(CompleteDataAviso.class.getName(), ver.getComponent().getClassName());
        assertEquals("funcionarioDiretoVer", ver.getStringExtra("from"));
        Activity aviso = open(ver);
        assertEquals("Escala nova", ((EditText) aviso.findViewById(R.id.edtCompleteDataAvisoActivityTexto)).getText().toString());
        // The notice's path is rebuilt from the intent's ano, mes, dia and id extras; opening the
        // notice must have stored today's date under lidos for this user.
        assertEquals(Constant.getCurrentDate(), read("listaAvisos/" + ver.getStringExtra("ano") + "/" + ver.getStringExtra("mes") + "/"
                + ver.getStringExtra("dia") + "/" + ver.getStringExtra("id") + "/lidos/" + uid));
        aviso.onBackPressed();
        Intent volta = next(aviso);
        assertEquals(UserFuncionarioActivity.class.getName(), volta.getComponent().getClassName());

        // Reopening home with the back intent must show no new dialog, which is why the latest
        // dialog is still the old popup, and the button returns to the plain image.
        home = (UserFuncionarioActivity) open(volta);
        assertEquals(popup, ShadowDialog.getLatestDialog());
        assertEquals(R.mipmap.imgbuttonavisos, background(home, R.id.btnUserFuncionarioActivityAviso));
        // A bare pushed notice that holds only the employee flag counts as unread too, bringing
        // back the checked image and a new popup.
        db("listaAvisos/2020/01/05").push().child("funcionario").setValue(true);
        home = (UserFuncionarioActivity) open(volta);
        assertEquals(R.mipmap.imgbuttonavisoschecked, background(home, R.id.btnUserFuncionarioActivityAviso));
        assertTrue(ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().isShowing());
    }

    /** With a check-in open (as CheckinFazer leaves it) the home's button calls attention; a click explains, then opens CheckinFazer for the patient. */
    static void checkinOpen(Class<? extends Activity> home, int button, int attention, String from) {
        // statuscheckin 1 and the patient name reproduce the preferences that an unfinished
        // check-in leaves behind.
        prefs().edit().putInt("statuscheckin", 1).putString("nomePacienteCheckin", "José Silva").commit();
        Activity screen = start(home);
        assertEquals(attention, background(screen, button));
        screen.findViewById(button).performClick();
        // The click explains first and starts nothing; only the dialog's positive button opens
        // CheckinFazer, passing the patient as "nome".
        assertNull(next(screen));
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(aviso).startsWith("Você tem um atendimento em andamento!"));
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent checkin = next(screen);
        assertEquals(CheckinFazer.class.getName(), checkin.getComponent().getClassName());
        assertEquals(from, checkin.getStringExtra("from"));
        assertEquals("José Silva", checkin.getStringExtra("nome"));
    }

    @Test
    public void withACheckinOpenTheButtonCallsAttentionAndOpensCheckinFazerForThePatient() {
        account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").commit();
        checkinOpen(UserFuncionarioActivity.class, R.id.btnUserFuncionarioActivityFazerCheckin,
                R.mipmap.imgbuttonfolhadepontofazercallattention, "fazerCheckinFuncionario");
    }

    @Test
    public void pendingUploadsShowTheirCountsAndDrainIntoTheDatabase() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        // The queues as CheckinFazer and ListaControleGastos leave them (Gson of the model), newest last.
        String v = "Data: 05-03-2025 Horario checkin: 8:0", visita = "{'nomePaciente':'José Silva','dia':'05','mes':'03','ano':'2025','id':'" + v;
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").putInt("checkinID", 2).putInt("gastoID", 1)
                .putString("checkin1", visita + "1','checkIn':true}").putString("checkin2", visita + "2','checkIn':false}")
                .putString("gasto1", "{'nomePaciente':'José Silva','itemGasto':'Luvas','valorAplicacao':'2','aplicadoPor':'Ana',"
                        + "'year':'2025','month':'03','day':'05'}").commit();
        // The dialog must count 2 check-ins and 1 expense item, matching checkinID and gastoID.
        UserFuncionarioActivity home = startWithQueues(UserFuncionarioActivity.class, "Folha de ponto: 2\nItem de gasto: 1\n");
        assertEquals(0, prefs().getInt("checkinID", -1) + prefs().getInt("gastoID", -1));
        assertFalse(home.menuGlobal.findItem(R.id.menuCheckinToUpload).isVisible());
        // An entry with checkIn true is written under the check-in branch of its time sheet and
        // one with false under the checkout branch, both under the date and the user id.
        assertEquals(true, read("folhaDePonto/2025/03/05/" + uid + "/" + v + "1/checkin/checkIn"));
        assertEquals(false, read("folhaDePonto/2025/03/05/" + uid + "/" + v + "2/checkout/checkIn"));
        assertEquals("José Silva", read("usuarios/" + uid + "/checkin/" + v + "1/nomePaciente"));
        // The checkout entry is also marked as correct under the user's own node, whereas the
        // check-in entry keeps its patient there.
        assertEquals(true, read("usuarios/" + uid + "/checkout/" + v + "2/checkoutCorrect"));
        // An expense is filed under the patient, then the date, then the name of whoever applied
        // it, then the item; the day's allApproved starts out false.
        String lista = "pacientes/José Silva/folhaDeGastos/folhaDeGastosLista/2025/03/05/Ana/";
        assertEquals("2", read(lista + "Luvas/valorAplicacao"));
        assertEquals(false, read(lista + "allApproved"));
    }

    /** The admin creates a shift on CompleteDataPlantao as ListaPlantao's create item opens it. */
    static void criarPlantao(int dia, int mes, int ano, int funcao) {
        // "create" as the from extra opens the form the way ListaPlantao's create item does, with
        // empty fields.
        CompleteDataPlantao tela = start(CompleteDataPlantao.class, "from", "create");
        int[] ids = {R.id.edtCompleteDataPlantaoActivityDia, R.id.edtCompleteDataPlantaoActivityMes, R.id.edtCompleteDataPlantaoActivityAno,
                R.id.edtCompleteDataPlantaoActivityHoraInicio, R.id.edtCompleteDataPlantaoActivityMinutoInicio,
                R.id.edtCompleteDataPlantaoActivityHoraFim, R.id.edtCompleteDataPlantaoActivityMinutoFim};
        // The seven fields get day, month and year followed by a 7:00 to 19:00 shift.
        int[] valores = {dia, mes, ano, 7, 0, 19, 0};
        for (int i = 0; i < ids.length; i++) ((EditText) tela.findViewById(ids[i])).setText(String.valueOf(valores[i]));
        ((EditText) tela.findViewById(R.id.edtCompleteDataPlantaoActivityLocal)).setText("Casa do paciente");
        ((Spinner) tela.findViewById(R.id.spnCompleteDataPlantaoActivityTipoUsuario)).setSelection(funcao);
        // idle runs before submit so anything posted by the spinner selection has finished.
        idle();
        tela.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
        idle();
    }

    @Test
    public void thePlantaoButtonIsMarkedWhenAFutureShiftExistsForTheEmployeesFunction() {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        int ano = Integer.parseInt(Constant.getCurrentYear());
        // A past shift in function 1 and a future shift in function 2 must both leave the marker
        // off for this employee.
        criarPlantao(10, 6, ano - 1, 1);
        criarPlantao(10, 6, ano + 1, 2);
        account("Ana", "ana@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        prefs().edit().putString("userTypeSaved", "FUNCIONARIO").commit();
        UserFuncionarioActivity home = start(UserFuncionarioActivity.class);
        // Two stored shifts confirm that both submits saved, so the plain image is not explained
        // by a failed save.
        assertEquals(2, ((java.util.Map<?, ?>) read("plantao")).size());
        assertEquals(R.mipmap.imgbuttonplantao, background(home, R.id.btnUserFuncionarioActivityVerPlantao));

        // A future shift at spinner position 1 turns the marker on, showing that position matches
        // this employee's function.
        criarPlantao(10, 6, ano + 1, 1);
        home = start(UserFuncionarioActivity.class);
        assertEquals(R.mipmap.imgplantaochecked, background(home, R.id.btnUserFuncionarioActivityVerPlantao));
    }

    @Test
    public void theHomeReroutesWhenTheStoredTypeChangesAndStopsOnStopMode() {
        reroutes(UserFuncionarioActivity.class, account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO"), "FUNCIONARIO");
    }
}
