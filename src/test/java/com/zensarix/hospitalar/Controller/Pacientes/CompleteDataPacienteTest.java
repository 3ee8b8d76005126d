package com.zensarix.hospitalar.Controller.Pacientes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Usuarios.ListaUsuarios;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Model.Usuario;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CompleteDataPacienteTest extends AppTest {

    // ---- steps shared by the patient and shift tests ----

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a dialog button: android.R.id.button1 (positive), button2 (negative), button3 (neutral), or a view of its own layout. */
    public static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    public static <T extends Activity> T open(Intent intent) {
        T activity = (T) Robolectric.buildActivity((Class<T>) classOf(intent), intent).setup().get();
        idle();
        return activity;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        EditText edit = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        return edit.getText().toString();
    }

    public static void type(Activity screen, int id, String value) {
        View view = screen.findViewById(id);
        EditText edit = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        edit.setText(value);
    }

    public static void choose(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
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
        picker.updateDate(1950, 2, 5);
        press(picker, android.R.id.button1);
        type(screen, R.id.edtCompleteDataPacienteActivityNumeroCarteirinha, "778899");
        type(screen, R.id.edtCompleteDataPacienteActivityEndereco, "Rua A, 10");
        choose(screen, R.id.spnCompleteDataPacienteActivityConvenio, convenio);
        choose(screen, R.id.spnCompleteDataPacienteActivityComplexidade, complexidade);
    }

    /** The signed-in admin registers a patient as the admin home's "cadastrar" entry does. */
    public static void registerPatient(String nome) {
        CompleteDataPaciente screen = start(CompleteDataPaciente.class, "from", "cadastrar");
        fill(screen, nome, "UNIMED", "MEDIA");
        screen.findViewById(R.id.btnCompleteDataPacienteActivitySubmit).performClick();
        idle();
    }

    /** The signed-in admin assigns a patient to a user through ListaUsuarios ("atribuir"). */
    public static void assign(String paciente, String funcionario) {
        ListaUsuarios lista = start(ListaUsuarios.class, "from", "atribuir", "nomepaciente", paciente);
        ListView list = lista.findViewById(R.id.viewListViewListaUsuarios);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Usuario) list.getAdapter().getItem(i)).getNome().equals(funcionario)) {
                row(lista, R.id.viewListViewListaUsuarios, i).findViewById(R.id.imgUsuariosAguardandoBackground).performClick();
                press(latest(), android.R.id.button1);
            }
        }
    }

    public static void signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "segredo1");
    }

    /** Opens CompleteDataPaciente for a listed patient the way the admin does: patient list, VER/EDITAR. */
    private static CompleteDataPaciente openForEdit(String nome) {
        ListaPacientes lista = start(ListaPacientes.class, "from", "ver");
        row(lista, R.id.viewListViewListaPacientes, 0).findViewById(R.id.imgCellBackground).performClick();
        idle();
        press(latest(), R.id.btnAlertDialog3Btn1);
        Intent intent = next(lista);
        assertEquals("editar", intent.getStringExtra("from"));
        assertEquals(nome, intent.getStringExtra("nome"));
        return open(intent);
    }

    // ---- jobs ----

    @Test
    public void adminRegistersAPatientAndMayGoOnToAssignStaff() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        CompleteDataPaciente screen = start(CompleteDataPaciente.class, "from", "cadastrar");
        assertEquals("INSIRA OS DADOS DO NOVO PACIENTE", ((TextView) screen.findViewById(R.id.txtCompleteDataPacienteActivityTitle)).getText().toString());
        Spinner convenios = screen.findViewById(R.id.spnCompleteDataPacienteActivityConvenio);
        assertEquals(6, convenios.getCount());
        assertEquals("BRADESCO SAÚDE", convenios.getItemAtPosition(5));

        fill(screen, "Jose Lima", "CASSI", "ALTA");
        assertEquals("05/03/1950", text(screen, R.id.edtCompleteDataPacienteActivityDataNascimento));
        screen.findViewById(R.id.btnCompleteDataPacienteActivitySubmit).performClick();
        idle();

        Map<?, ?> stored = (Map<?, ?>) read("pacientes/Jose Lima");
        assertEquals("Jose Lima", stored.get("nome"));
        assertEquals("05/03/1950", stored.get("datanascimento"));
        assertEquals("778899", stored.get("nrocarteirinha"));
        assertEquals("Rua A, 10", stored.get("endereco"));
        assertEquals("", stored.get("telefone"));
        assertEquals("CASSI", stored.get("convenio"));
        assertEquals("ALTA", stored.get("complexidade"));
        assertEquals("Jose Lima", read("patientsBasics/Jose Lima/nome"));

        Dialog done = latest();
        assertEquals("Paciente cadastrado!\n\n Deseja atribuir algum funcionário a Jose Lima?", message(done));
        press(done, android.R.id.button1);
        Intent intent = next(screen);
        assertEquals(ListaUsuarios.class.getName(), intent.getComponent().getClassName());
        assertEquals("atribuir", intent.getStringExtra("from"));
        assertEquals("Jose Lima", intent.getStringExtra("nomepaciente"));
    }

    @Test
    public void registeringNeedsNameBirthDateCardPlanAndComplexity() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        CompleteDataPaciente screen = start(CompleteDataPaciente.class, "from", "cadastrar");
        fill(screen, "Jose Lima", "SELECIONE...", "ALTA");
        screen.findViewById(R.id.btnCompleteDataPacienteActivitySubmit).performClick();
        assertEquals("EXISTEM CAMPOS NÃO PREENCHIDOS!\n PREENCHA TODOS PARA CONTINUAR.", message(latest()));
        press(latest(), android.R.id.button1);

        choose(screen, R.id.spnCompleteDataPacienteActivityConvenio, "UNIMED");
        type(screen, R.id.edtCompleteDataPacienteActivityNumeroCarteirinha, "");
        screen.findViewById(R.id.btnCompleteDataPacienteActivitySubmit).performClick();
        assertTrue(latest().isShowing());
        assertEquals("EXISTEM CAMPOS NÃO PREENCHIDOS!\n PREENCHA TODOS PARA CONTINUAR.", message(latest()));
        assertNull(read("pacientes"));
        assertNull(read("patientsBasics"));
    }

    @Test
    public void adminEditsAPatientButNotItsName() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        String bia = account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        signIn("ana@casa.com");
        registerPatient("Jose Lima");
        assign("Jose Lima", "Bia");

        CompleteDataPaciente screen = openForEdit("Jose Lima");
        assertEquals("EDITAR PACIENTE", ((TextView) screen.findViewById(R.id.btnCompleteDataPacienteActivitySubmit)).getText().toString());
        assertFalse(screen.findViewById(R.id.edtCompleteDataPacienteActivityNome).isEnabled());
        assertEquals("Jose Lima", text(screen, R.id.edtCompleteDataPacienteActivityNome));
        assertEquals("778899", text(screen, R.id.edtCompleteDataPacienteActivityNumeroCarteirinha));
        assertEquals("UNIMED", ((Spinner) screen.findViewById(R.id.spnCompleteDataPacienteActivityConvenio)).getSelectedItem());
        assertEquals("MEDIA", ((Spinner) screen.findViewById(R.id.spnCompleteDataPacienteActivityComplexidade)).getSelectedItem());

        type(screen, R.id.edtCompleteDataPacienteActivityTelefone, "3133334444");
        choose(screen, R.id.spnCompleteDataPacienteActivityComplexidade, "BAIXA");
        screen.findViewById(R.id.btnCompleteDataPacienteActivitySubmit).performClick();
        press(latest(), android.R.id.button1);
        assertEquals("Paciente editado com sucesso!", message(latest()));
        assertEquals("3133334444", read("pacientes/Jose Lima/telefone"));
        assertEquals("BAIXA", read("pacientes/Jose Lima/complexidade"));
        assertEquals("Bia ", read("pacientes/Jose Lima/funcionarios/" + bia));
        press(latest(), android.R.id.button1);
        assertEquals(UserAdminActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void adminSeesTheStaffAssignedToAPatient() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        signIn("ana@casa.com");
        registerPatient("Jose Lima");

        CompleteDataPaciente screen = openForEdit("Jose Lima");
        screen.findViewById(R.id.btnCompleteDataPacienteActivityVerListaFuncionarios).performClick();
        idle();
        assertEquals("Ainda não existem funcionários atribuídos a este paciente! \n\n", message(latest()));

        assign("Jose Lima", "Bia");
        screen = openForEdit("Jose Lima");
        screen.findViewById(R.id.btnCompleteDataPacienteActivityVerListaFuncionarios).performClick();
        idle();
        assertEquals("Funcionários atribuídos a este paciente:\n\n Bia ", message(latest()));
        press(latest(), android.R.id.button2);
        Intent intent = next(screen);
        assertEquals(ListaUsuarios.class.getName(), intent.getComponent().getClassName());
        assertEquals("Jose Lima", intent.getStringExtra("nomepaciente"));
    }

    @Test
    public void adminDeletesAPatientWhichIsArchivedAndGoneFromEveryList() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        String bia = account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        signIn("ana@casa.com");
        registerPatient("Jose Lima");
        assign("Jose Lima", "Bia");

        CompleteDataPaciente screen = openForEdit("Jose Lima");
        screen.findViewById(R.id.btnCompleteDataPacienteActivityDelete).performClick();
        assertEquals("Atenção!\n\n Tem certeza que deseja DELETAR o paciente: Jose Lima?", message(latest()));
        press(latest(), android.R.id.button1);
        assertEquals("Paciente deletado com sucesso!", message(latest()));

        Map<?, ?> archived = (Map<?, ?>) read("pacientesDeletadosPermanentemente/Jose Lima");
        assertEquals("778899", archived.get("nrocarteirinha"));
        assertEquals("Bia ", ((Map<?, ?>) archived.get("funcionarios")).get(bia));
        assertNull(read("pacientes/Jose Lima"));
        assertNull(read("patientsBasics/Jose Lima"));
        assertNull(read("usuarios/" + bia + "/pacientes/Jose Lima"));
        assertNull(read("usersBasicData/" + bia + "/pacientes/Jose Lima"));

        press(latest(), android.R.id.button1);
        assertEquals("LISTA VAZIA", open(next(screen)).getTitle().toString());
        signIn("bia@casa.com");
        assertEquals("LISTA VAZIA", start(ListaPacientes.class, "from", "fazerCheckinFuncionario").getTitle().toString());
        assertEquals("LISTA VAZIA", start(ListaPacientes.class, "from", "verCheckinFuncionario", "databaseid", bia).getTitle().toString());
    }
}
