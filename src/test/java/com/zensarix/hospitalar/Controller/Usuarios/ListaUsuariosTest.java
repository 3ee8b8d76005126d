/*
 * Exercises the user list in its roles through Robolectric (authorizing waiting users, lists by
 * user type, assigning a patient, shift candidates) and provides helpers that CompleteDataUserTest
 * reuses. The helpers read the list back through its adapter as Usuario items, press buttons on
 * the latest dialog, start screens from the intents the code launched, and sign in with one fixed
 * password. Several tests change the database while a list is open and then assert the names are
 * unchanged, so a change must not list anyone twice.
 */
package com.zensarix.hospitalar.Controller.Usuarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPaciente;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Plantao.CompleteDataPlantao;
import com.zensarix.hospitalar.Controller.Views.Login;
import com.zensarix.hospitalar.Controller.Views.RefusedAuthorization;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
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

public class ListaUsuariosTest extends AppTest {

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component and setup runs the activity through creation
        // up to visible; T comes from the caller's assignment, so a wrong type fails there with
        // ClassCastException.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message() {
        // Reads the dialog's standard message view; a dialog without android.R.id.message fails
        // here with NullPointerException.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the latest dialog: BUTTON_POSITIVE/NEGATIVE, or a view id inside it. */
    static void press(int which) {
        Dialog d = dialog();
        // Negative values are DialogInterface button constants (BUTTON_POSITIVE is -1,
        // BUTTON_NEGATIVE -2) fetched from either the AndroidX or the framework AlertDialog;
        // values of zero or more are ids of views in a custom dialog layout, such as
        // btnAlertDialog5Btn1.
        View button = which < 0 ? (d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)) : d.findViewById(which);
        button.performClick();
        idle();
    }

    static ListAdapter list(Activity screen) {
        return ((ListView) screen.findViewById(R.id.viewListViewListaUsuarios)).getAdapter();
    }

    /** Taps the cell of the user with that name. */
    static void tap(Activity screen, String nome) {
        ListView listView = screen.findViewById(R.id.viewListViewListaUsuarios);
        // The cell is built from the adapter at that user's position without laying out the
        // ListView, and its background view is clicked.
        listView.getAdapter().getView(indexOf(screen, nome), null, listView).findViewById(R.id.imgUsuariosAguardandoBackground).performClick();
        idle();
    }

    static int indexOf(Activity screen, String nome) {
        // Exact name match; the first of two same-named users wins, and an absent name fails the
        // test.
        for (int i = 0; i < list(screen).getCount(); i++) {
            if (((Usuario) list(screen).getItem(i)).getNome().equals(nome)) {
                return i;
            }
        }
        throw new AssertionError(nome + " not listed");
    }

    static Usuario user(Activity screen, String nome) {
        return (Usuario) list(screen).getItem(indexOf(screen, nome));
    }

    static String names(Activity screen) {
        // Names in adapter order, each followed by ';', so three users read "Adm;Ana;Beto;" and an
        // empty list reads "".
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list(screen).getCount(); i++) {
            names.append(((Usuario) list(screen).getItem(i)).getNome()).append(';');
        }
        return names.toString();
    }

    static String signIn(String email) {
        // The tests' accounts share the password segredo1; the uid returned is that of whoever is
        // signed in afterwards.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "segredo1");
        return FirebaseAuth.getInstance().getUid();
    }

    /** The admin's home entry that opens ListaUsuarios with that button's "from". */
    static ListaUsuarios fromHome(int button) throws Exception {
        // Set before the home starts, whoever is signed in.
        prefs().edit().putString("userTypeSaved", "ADMINISTRATIVO").commit();
        UserAdminActivity home = start(UserAdminActivity.class);
        home.findViewById(button).performClick();
        return open(next(home));
    }

    static Activity login(String email) throws Exception {
        // Signing out first makes Login perform a fresh sign-in; the screen it launches shows
        // where that user is routed.
        FirebaseAuth.getInstance().signOut();
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.edtLoginActivityEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtLoginActivityPassword)).setText("segredo1");
        login.findViewById(R.id.btnLoginActivitySubmit).performClick();
        idle();
        return login;
    }

    @Test
    public void adminApprovesOneWaitingUserAndRejectsAnother() throws Exception {
        // Bia's login e-mail is written to both trees so the test can later check approval keeps
        // it in each.
        String idBia = account("Bia", "bia@casa.com", "AGUARDANDO", "ENFERMEIRO");
        String[] trees = {"usuarios/", "usersBasicData/"};
        for (String tree : trees) db(tree + idBia + "/usuario/userLogin").setValue("bia@casa.com");
        account("Caio", "caio@casa.com", "AGUARDANDO", "MEDICO");
        account("Adm", "adm@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        ListaUsuarios lista = fromHome(R.id.btnUserAdminActivityAutorizarUsuarios);
        assertEquals("LISTA DE FUNCIONÁRIOS", lista.getTitle().toString());
        assertEquals("Bia;Caio;", names(lista));
        // A change to the current user's basic data fires the open list's listeners while the
        // names must stay the same.
        db("usersBasicData").child(FirebaseAuth.getInstance().getUid()).child("usuario").child("lastLogin").setValue("hoje");
        idle();
        assertEquals("a change lists nobody twice", "Bia;Caio;", names(lista));

        tap(lista, "Bia");
        CompleteDataUser bia = open(next(lista));
        bia.findViewById(R.id.btnCompleteDataUserActivitySubmit).performClick();
        // Submitting without a user type is refused; spinner entry 1 then lets approval go
        // through, saving FUNCIONARIO.
        assertEquals("EXISTEM CAMPOS NÃO PREENCHIDOS!\n PREENCHA TODOS PARA CONTINUAR.", message());
        ((Spinner) bia.findViewById(R.id.spnCompleteDataUserActivityTipoUsuario)).setSelection(1);
        idle();
        bia.findViewById(R.id.btnCompleteDataUserActivitySubmit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Usuário autorizado com sucesso! \n\n", message());
        for (String tree : trees) assertEquals("bia@casa.com", read(tree + idBia + "/usuario/userLogin"));
        assertEquals("FUNCIONARIO", read("usersBasicData/" + idBia + "/usuario/tipousuario"));
        press(DialogInterface.BUTTON_POSITIVE);
        lista = open(next(bia));
        // After approval only Caio is still waiting.
        assertEquals("Caio;", names(lista));

        tap(lista, "Caio");
        CompleteDataUser caio = open(next(lista));
        // For a waiting user the second button refuses instead.
        caio.findViewById(R.id.btnCompleteDataUserActivityVerListaFuncionarios).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sucesso!\n\n Usuário RECUSADO com sucesso!", message());

        // A later login routes the approved Bia to the employee home and the refused Caio to the
        // refusal screen.
        assertEquals(UserFuncionarioActivity.class.getName(), next(login("bia@casa.com")).getComponent().getClassName());
        assertEquals(RefusedAuthorization.class.getName(), next(login("caio@casa.com")).getComponent().getClassName());
    }

    @Test
    public void adminListsUsersByTypeAndEditsOne() throws Exception {
        String ana = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        account("Beto", "beto@casa.com", "AUTONOMO", "MEDICO");
        account("Bia", "bia@casa.com", "AGUARDANDO", "ENFERMEIRO");
        account("Adm", "adm@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        // Each home button filters by user type, and the all-users list leaves out the waiting
        // Bia.
        assertEquals("Adm;Ana;Beto;", names(fromHome(R.id.btnUserAdminActivityVerUsuarios)));
        assertEquals("Adm;", names(fromHome(R.id.btnUserAdminActivityVerAdministrativos)));
        assertEquals("Beto;", names(fromHome(R.id.btnUserAdminActivityVerAutonomos)));
        ListaUsuarios funcionarios = fromHome(R.id.btnUserAdminActivityVerFuncionarios);
        assertEquals("FUNCIONÁRIOS", funcionarios.getTitle().toString());
        assertEquals("Ana;", names(funcionarios));

        tap(funcionarios, "Ana");
        CompleteDataUser tela = open(next(funcionarios));
        ((com.google.android.material.textfield.TextInputLayout) tela.findViewById(R.id.edtCompleteDataUserActivityTelefone)).getEditText().setText("31888887777");
        tela.findViewById(R.id.btnCompleteDataUserActivitySubmit).performClick();
        // Btn1 saves the edit; the type stays FUNCIONARIO and the list returned to is the
        // employees list.
        press(R.id.btnAlertDialog5Btn1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("31888887777", read("usersBasicData/" + ana + "/usuario/telefone"));
        assertEquals("FUNCIONARIO", read("usersBasicData/" + ana + "/user type"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("verAdminFuncionarios", next(tela).getStringExtra("from"));
    }

    @Test
    public void adminAssignsAPatientToAnEmployeeAndRemovesIt() throws Exception {
        String ana = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        account("Beto", "beto@casa.com", "AUTONOMO", "MEDICO");
        account("Adm", "adm@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        cadastrarPaciente("Dona Maria");

        // The second button of the patient's dialog opens ListaUsuarios to assign employees to
        // that patient.
        ListaPacientes pacientes = start(ListaPacientes.class, "from", "ver");
        ListView cells = pacientes.findViewById(R.id.viewListViewListaPacientes);
        cells.getAdapter().getView(0, null, cells).findViewById(R.id.imgCellBackground).performClick();
        idle();
        press(R.id.btnAlertDialog3Btn2);
        Intent atribuir = next(pacientes);
        ListaUsuarios lista = open(atribuir);
        assertEquals("ATRIBUA A UM FUNCIONÁRIO", lista.getTitle().toString());
        tap(lista, "Ana");
        // Confirming on an unassigned user assigns: the name is stored with a trailing space under
        // both patient trees, and the patient under both user trees.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sucesso! \n\nFuncionário atribuído ao paciente.", message());
        // The open list marks Ana as assigned.
        assertTrue(user(lista, "Ana").getAlreadyAtribuidoAoPaciente());
        for (String path : new String[]{"pacientes/Dona Maria/funcionarios/" + ana, "patientsBasics/Dona Maria/funcionarios/" + ana}) {
            assertEquals("Ana ", read(path));
        }
        assertTrue(read("usuarios/" + ana + "/pacientes/Dona Maria") instanceof String);
        assertTrue(read("usersBasicData/" + ana + "/pacientes/Dona Maria") instanceof String);

        // Btn2 of Ana's options lists her assigned patients.
        CompleteDataUser tela = open(listaVer("Ana"));
        tela.findViewById(R.id.btnCompleteDataUserActivitySubmit).performClick();
        press(R.id.btnAlertDialog5Btn2);
        assertEquals("Pacientes atribuídos a este funcionário:\n\n Dona Maria", message());

        // Reopening the same assign intent shows Ana already assigned; tapping her now offers
        // removal on the negative button, which clears all four nodes.
        lista = open(atribuir);
        assertTrue(user(lista, "Ana").getAlreadyAtribuidoAoPaciente());
        tap(lista, "Ana");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Sucesso! \n\nFuncionário removido da lista de atribuídos do paciente.", message());
        assertFalse(user(lista, "Ana").getAlreadyAtribuidoAoPaciente());
        assertNull(read("pacientes/Dona Maria/funcionarios"));
        assertNull(read("patientsBasics/Dona Maria/funcionarios"));
        assertNull(read("usuarios/" + ana + "/pacientes"));
        assertNull(read("usersBasicData/" + ana + "/pacientes"));
    }

    /** Opens that user from the admin home's full list. */
    private static Intent listaVer(String nome) throws Exception {
        ListaUsuarios ver = fromHome(R.id.btnUserAdminActivityVerUsuarios);
        tap(ver, nome);
        return next(ver);
    }

    /** Registers a patient through the admin's patient form. */
    static void cadastrarPaciente(String nome) {
        // Fills name, birth date, card number and entry 1 of both spinners, idles so the
        // selections apply, submits, then checks the patient node exists.
        CompleteDataPaciente form = start(CompleteDataPaciente.class, "from", "cadastrar");
        ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.edtCompleteDataPacienteActivityNome)).getEditText().setText(nome);
        ((EditText) form.findViewById(R.id.edtCompleteDataPacienteActivityDataNascimento)).setText("02/02/1940");
        ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.edtCompleteDataPacienteActivityNumeroCarteirinha)).getEditText().setText("987");
        ((Spinner) form.findViewById(R.id.spnCompleteDataPacienteActivityConvenio)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spnCompleteDataPacienteActivityComplexidade)).setSelection(1);
        idle();
        form.findViewById(R.id.btnCompleteDataPacienteActivitySubmit).performClick();
        idle();
        assertTrue(read("patientsBasics/" + nome) instanceof Map);
    }

    @Test
    public void candidatesOfAShiftAreAllListed() throws Exception {
        account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        String beto = account("Beto", "beto@casa.com", "AUTONOMO", "ENFERMEIRO");
        account("Caio", "caio@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        account("Adm", "adm@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        // Extras for one shift, plantao1 on 10-12-2030 from 08:00 to 20:00, for nurses.
        String[] turno = {"from", "ver", "data", "10-12-2030", "horaInicio", "08", "horaFim", "20", "minutoInicio", "00",
                "minutoFim", "00", "local", "Centro", "tipoUsuario", "ENFERMEIRO", "id", "plantao1"};
        // The three non-admins each sign up with Btn1 and confirm; the admin, last, uses Btn2 to
        // open the candidate list instead.
        for (String email : new String[]{"ana@casa.com", "beto@casa.com", "caio@casa.com", "adm@casa.com"}) {
            signIn(email);
            FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(email).build());
            CompleteDataPlantao plantao = start(CompleteDataPlantao.class, turno);
            plantao.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
            press(email.startsWith("adm") ? R.id.btnAlertDialog5Btn2 : R.id.btnAlertDialog5Btn1);
            if (email.startsWith("adm")) {
                ListaUsuarios lista = open(next(plantao));
                assertEquals("CANDIDATOS AO PLANTÃO", lista.getTitle().toString());
                assertEquals("Ana;Beto;Caio;", names(lista));
                // A change to Beto's basic data while the list is open must not list anyone twice.
                db("usersBasicData/" + beto + "/usuario/lastLogin").setValue("hoje");
                idle();
                assertEquals("a candidate's change lists nobody twice", "Ana;Beto;Caio;", names(lista));
            } else {
                press(DialogInterface.BUTTON_POSITIVE);
            }
        }
    }
}
