/*
 * Tests registering, editing, listing the staff of and deleting a patient through
 * CompleteDataPaciente. It also holds the screen and dialog helpers that the patient and calendar
 * tests import. The helpers take a screen or view, act through clicks, text and spinner choices,
 * then idle so that dialogs and database listeners finish before the next read. registerPatient
 * and assign are the setup path most tests rely on: an admin signs in, fills the form with fixed
 * data and assigns staff from ListaUsuarios. Assertions read the stored tree under pacientes,
 * patientsBasics and the archive path used on deletion.
 */
package com.zensarix.hospitalar.Controller.Pacientes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.Controller.Views.MainActivity;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Model.Usuario;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompleteDataPacienteTest extends AppTest {

    /**
     * Each call returns whichever dialog was shown last, so helpers call it again after every
     * press.
     */
    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** android.R.id.button1 positive, button2 negative, button3 neutral, or a view of the dialog. */
    public static void press(Dialog dialog, int id) {
        // Idling after the click lets the dialog or screen it starts appear before the next
        // lookup.
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Starts the screen an intent names, with its extras. */
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The screen class comes from the intent's component name; a name that fails to load
            // becomes an AssertionError, so the test fails.
            T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Asks the adapter for a fresh row view with no recycled view, so the row reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView edit(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Form fields may be TextInputLayout wrappers, in which case their inner EditText is used;
        // other views are cast to TextView.
        return view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (TextView) view;
    }

    public static String text(Activity screen, int id) {
        return edit(screen, id).getText().toString();
    }

    public static void type(Activity screen, int id, String value) {
        edit(screen, id).setText(value);
    }

    public static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** "text:green" or "text:red" for each row of a list with a status ball. */
    public static String rows(Activity screen, int listId, int textId, int ballId) {
        ListView list = screen.findViewById(listId);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = row(screen, listId, i);
            int ball = shadowOf(((ImageView) cell.findViewById(ballId)).getDrawable()).getCreatedFromResId();
            // Each row adds its text and ":green", ":red" or ":?" according to its ball resource;
            // the trailing space is trimmed at the end.
            shown.append(((TextView) cell.findViewById(textId)).getText()).append(ball == R.mipmap.imggreenball ? ":green " : ball == R.mipmap.imgredball ? ":red " : ":? ");
        }
        return shown.toString().trim();
    }

    public static void choose(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        // Selects by equal string. When nothing matches the selection stays as it was, and when
        // several match the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    /** Fills the form of CompleteDataPaciente: the birth date through its date picker. */
    public static void fill(CompleteDataPaciente screen, String nome, String convenio, String complexidade) {
        type(screen, R.id.edtCompleteDataPacienteActivityNome, nome);
        screen.findViewById(R.id.edtCompleteDataPacienteActivityDataNascimento).performClick();
        DatePickerDialog picker = (DatePickerDialog) latest();
        // Calendar.MARCH is zero-based, and the form stores this date as "05/03/1950".
        picker.updateDate(1950, Calendar.MARCH, 5);
        press(picker, android.R.id.button1);
        type(screen, R.id.edtCompleteDataPacienteActivityNumeroCarteirinha, "778899");
        type(screen, R.id.edtCompleteDataPacienteActivityEndereco, "Rua A, 10");
        choose(screen, R.id.spnCompleteDataPacienteActivityConvenio, convenio);
        choose(screen, R.id.spnCompleteDataPacienteActivityComplexidade, complexidade);
    }

    /** The signed-in admin registers a patient as the admin home's "cadastrar" entry does. */
    public static void registerPatient(String nome) {
        CompleteDataPaciente screen = start(CompleteDataPaciente.class, "from", "cadastrar");
        // Plan and complexity are fixed; card number and address come from fill.
        fill(screen, nome, "UNIMED", "MEDIA");
        screen.findViewById(R.id.btnCompleteDataPacienteActivitySubmit).performClick();
        idle();
    }

    /** The signed-in admin assigns a patient to a user through ListaUsuarios ("atribuir"). */
    public static void assign(String paciente, String funcionario) {
        ListaUsuarios lista = start(ListaUsuarios.class, "from", "atribuir", "nomepaciente", paciente);
        ListView list = lista.findViewById(R.id.viewListViewListaUsuarios);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every user with that name is tapped and the assignment confirmed.
            if (((Usuario) list.getAdapter().getItem(i)).getNome().equals(funcionario)) {
                row(lista, R.id.viewListViewListaUsuarios, i).findViewById(R.id.imgUsuariosAguardandoBackground).performClick();
                press(latest(), android.R.id.button1);
            }
        }
    }

    public static void signIn(String email) {
        // All sign-ins in these tests use one fixed password.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "segredo1");
    }

    /** Signs in and opens the home screen as the launcher does for a kept sign-in. */
    public static Activity home(String email) {
        signIn(email);
        // With keeplogged set, MainActivity forwards to the home screen, which open then starts.
        prefs().edit().putBoolean("keeplogged", true).commit();
        return open(next(start(MainActivity.class)));
    }

    /** Opens CompleteDataPaciente for a listed patient the way the admin does: patient list, VER/EDITAR. */
    private static CompleteDataPaciente openForEdit() {
        ListaPacientes lista = start(ListaPacientes.class, "from", "ver");
        click(row(lista, R.id.viewListViewListaPacientes, 0), R.id.imgCellBackground);
        // The first option in the patient's dialog opens the form for editing.
        press(latest(), R.id.btnAlertDialog3Btn1);
        return open(next(lista));
    }

    private static String adminAndBiaWithPatient() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        String bia = account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        signIn("ana@casa.com");
        registerPatient("Jose Lima");
        assign("Jose Lima", "Bia");
        // Returns Bia's database id for checks on per-user paths.
        return bia;
    }

    @Test
    public void adminRegistersAPatientAndMayGoOnToAssignStaff() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        CompleteDataPaciente screen = start(CompleteDataPaciente.class, "from", "cadastrar");
        assertEquals("INSIRA OS DADOS DO NOVO PACIENTE", text(screen, R.id.txtCompleteDataPacienteActivityTitle));
        Spinner convenios = screen.findViewById(R.id.spnCompleteDataPacienteActivityConvenio);
        // The sixth entry of the plan spinner, counting from 0.
        assertEquals("BRADESCO SAÚDE", convenios.getItemAtPosition(5));

        fill(screen, "Jose Lima", "CASSI", "ALTA");
        click(screen, R.id.btnCompleteDataPacienteActivitySubmit);
        // The stored patient with keys sorted: the blank telephone is stored as an empty string
        // and the birth date as day/month/year.
        assertEquals("{complexidade=ALTA, convenio=CASSI, datanascimento=05/03/1950, endereco=Rua A, 10, nome=Jose Lima, nrocarteirinha=778899, telefone=}",
                new TreeMap<>((Map<?, ?>) read("pacientes/Jose Lima")).toString());
        assertEquals("Jose Lima", read("patientsBasics/Jose Lima/nome"));

        // After saving, a dialog offers to go on to assign staff; the positive button opens
        // ListaUsuarios in atribuir mode for this patient.
        assertEquals("Paciente cadastrado!\n\n Deseja atribuir algum funcionário a Jose Lima?", message(latest()));
        press(latest(), android.R.id.button1);
        Intent intent = next(screen);
        assertEquals(ListaUsuarios.class.getName(), intent.getComponent().getClassName());
        assertEquals("atribuir", intent.getStringExtra("from"));
        assertEquals("Jose Lima", intent.getStringExtra("nomepaciente"));
    }

    @Test
    public void registeringNeedsNameBirthDateCardPlanAndComplexity() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        CompleteDataPaciente screen = start(CompleteDataPaciente.class, "from", "cadastrar");
        // "SELECIONE..." counts as no plan chosen.
        fill(screen, "Jose Lima", "SELECIONE...", "ALTA");
        click(screen, R.id.btnCompleteDataPacienteActivitySubmit);
        assertEquals("EXISTEM CAMPOS NÃO PREENCHIDOS!\n PREENCHA TODOS PARA CONTINUAR.", message(latest()));
        press(latest(), android.R.id.button1);

        choose(screen, R.id.spnCompleteDataPacienteActivityConvenio, "UNIMED");
        // An empty card number is refused in the same way.
        type(screen, R.id.edtCompleteDataPacienteActivityNumeroCarteirinha, "");
        click(screen, R.id.btnCompleteDataPacienteActivitySubmit);
        assertTrue(latest().isShowing());
        assertEquals("EXISTEM CAMPOS NÃO PREENCHIDOS!\n PREENCHA TODOS PARA CONTINUAR.", message(latest()));
        press(latest(), android.R.id.button1);

        type(screen, R.id.edtCompleteDataPacienteActivityNumeroCarteirinha, "778899");
        // The name is used as a database key, as the pacientes/Jose Lima path shows, and "." is
        // among the characters the error lists; nothing at all is stored.
        type(screen, R.id.edtCompleteDataPacienteActivityNome, "Jose Lima Jr.");
        click(screen, R.id.btnCompleteDataPacienteActivitySubmit);
        assertEquals("O nome não pode conter caracteres especiais como: # . $ [ ] /", message(latest()));
        assertNull(read("pacientes"));
    }

    @Test
    public void adminEditsAPatientButNotItsName() {
        String bia = adminAndBiaWithPatient();
        CompleteDataPaciente screen = openForEdit();
        // The name field is disabled, and the stored name, card number and plan are loaded into
        // the form.
        assertFalse(screen.findViewById(R.id.edtCompleteDataPacienteActivityNome).isEnabled());
        assertEquals("Jose Lima", text(screen, R.id.edtCompleteDataPacienteActivityNome));
        assertEquals("778899", text(screen, R.id.edtCompleteDataPacienteActivityNumeroCarteirinha));
        assertEquals("UNIMED", ((Spinner) screen.findViewById(R.id.spnCompleteDataPacienteActivityConvenio)).getSelectedItem());

        type(screen, R.id.edtCompleteDataPacienteActivityTelefone, "3133334444");
        choose(screen, R.id.spnCompleteDataPacienteActivityComplexidade, "BAIXA");
        click(screen, R.id.btnCompleteDataPacienteActivitySubmit);
        // Saving an edit asks for confirmation first.
        press(latest(), android.R.id.button1);
        assertEquals("Paciente editado com sucesso!", message(latest()));
        assertEquals("3133334444", read("pacientes/Jose Lima/telefone"));
        assertEquals("BAIXA", read("pacientes/Jose Lima/complexidade"));
        // Assignments made earlier survive the edit; the stored value is the name with a trailing
        // space.
        assertEquals("Bia ", read("pacientes/Jose Lima/funcionarios/" + bia));
        press(latest(), android.R.id.button1);
        assertEquals(UserAdminActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void adminSeesTheStaffAssignedToAPatient() {
        adminAndBiaWithPatient();
        CompleteDataPaciente screen = openForEdit();
        click(screen, R.id.btnCompleteDataPacienteActivityVerListaFuncionarios);
        // Staff names are listed as stored, trailing space included.
        assertEquals("Funcionários atribuídos a este paciente:\n\n Bia ", message(latest()));
        // The negative button leads to a screen for this patient.
        press(latest(), android.R.id.button2);
        assertEquals("Jose Lima", next(screen).getStringExtra("nomepaciente"));
    }

    @Test
    public void adminDeletesAPatientWhichIsArchivedAndGoneFromEveryList() {
        String bia = adminAndBiaWithPatient();
        CompleteDataPaciente screen = openForEdit();
        click(screen, R.id.btnCompleteDataPacienteActivityDelete);
        assertEquals("Atenção!\n\n Tem certeza que deseja DELETAR o paciente: Jose Lima?", message(latest()));
        press(latest(), android.R.id.button1);
        assertEquals("Paciente deletado com sucesso!", message(latest()));

        // The full record, assigned staff included, is copied to the archive path.
        Map<?, ?> archived = (Map<?, ?>) read("pacientesDeletadosPermanentemente/Jose Lima");
        assertEquals("778899", archived.get("nrocarteirinha"));
        assertEquals("Bia ", ((Map<?, ?>) archived.get("funcionarios")).get(bia));
        // The patient disappears from the main and basic lists and from both of Bia's per-user
        // lists.
        for (String gone : new String[]{"pacientes/", "patientsBasics/", "usuarios/" + bia + "/pacientes/", "usersBasicData/" + bia + "/pacientes/"}) {
            assertNull(read(gone + "Jose Lima"));
        }
        press(latest(), android.R.id.button1);
        // Dismissing the message opens a list that is now empty.
        assertEquals("LISTA VAZIA", open(next(screen)).getTitle().toString());
        signIn("bia@casa.com");
        // Both of Bia's check-in lists are empty too.
        assertEquals("LISTA VAZIA", start(ListaPacientes.class, "from", "fazerCheckinFuncionario").getTitle().toString());
        assertEquals("LISTA VAZIA", start(ListaPacientes.class, "from", "verCheckinFuncionario", "databaseid", bia).getTitle().toString());
    }
}
