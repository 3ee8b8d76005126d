/*
 * Exercises the admin's options dialog for one user through Robolectric: blocking sends the user
 * back to AGUARDANDO, deleting moves the user to the inactive list and removes their patient and
 * shift assignments, a second delete from that list removes the user permanently, and an admin
 * editing their own record keeps their saved id and name. opcoes reaches the dialog the way the
 * admin home does, and the list, dialog and sign-in helpers come from ListaUsuariosTest.
 */
package com.zensarix.hospitalar.Controller.Usuarios;

import android.content.DialogInterface;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Plantao.CompleteDataPlantao;
import com.zensarix.hospitalar.Model.SavedItems;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.zensarix.hospitalar.Controller.Usuarios.ListaUsuariosTest.cadastrarPaciente;
import static com.zensarix.hospitalar.Controller.Usuarios.ListaUsuariosTest.fromHome;
import static com.zensarix.hospitalar.Controller.Usuarios.ListaUsuariosTest.message;
import static com.zensarix.hospitalar.Controller.Usuarios.ListaUsuariosTest.names;
import static com.zensarix.hospitalar.Controller.Usuarios.ListaUsuariosTest.open;
import static com.zensarix.hospitalar.Controller.Usuarios.ListaUsuariosTest.press;
import static com.zensarix.hospitalar.Controller.Usuarios.ListaUsuariosTest.signIn;
import static com.zensarix.hospitalar.Controller.Usuarios.ListaUsuariosTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CompleteDataUserTest extends AppTest {

    /** The admin home → all users → that user's OPÇÕES dialog. */
    private static CompleteDataUser opcoes(String nome) throws Exception {
        // Goes home, opens all users, taps the named one and submits on their details screen,
        // which opens the dialog whose btnAlertDialog5Btn1 to Btn4 the tests press.
        ListaUsuarios lista = fromHome(R.id.btnUserAdminActivityVerUsuarios);
        tap(lista, nome);
        CompleteDataUser tela = open(next(lista));
        tela.findViewById(R.id.btnCompleteDataUserActivitySubmit).performClick();
        return tela;
    }

    @Test
    public void adminBlocksAUserBackToWaiting() throws Exception {
        String ana = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        account("Adm", "adm@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        // Btn4 blocks; after confirming, the type becomes AGUARDANDO, so Ana leaves the all-users
        // list and appears among users waiting for authorization.
        CompleteDataUser tela = opcoes("Ana");
        press(R.id.btnAlertDialog5Btn4);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sucesso!\n\n Usuário BLOQUEADO com sucesso!", message());
        assertEquals("AGUARDANDO", read("usersBasicData/" + ana + "/user type"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Adm;", names(open(next(tela))));
        assertEquals("Ana;", names(fromHome(R.id.btnUserAdminActivityAutorizarUsuarios)));
    }

    @Test
    public void adminDeletesAUserThenDeletesItFromTheInactiveList() throws Exception {
        String ana = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        account("Adm", "adm@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        // Ana is first assigned to Dona Maria and signs up for plantao1 herself, so the delete has
        // entries to remove.
        cadastrarPaciente("Dona Maria");
        ListaUsuarios atribuir = start(ListaUsuarios.class, "from", "atribuir", "nomepaciente", "Dona Maria");
        tap(atribuir, "Ana");
        press(DialogInterface.BUTTON_POSITIVE);
        signIn("ana@casa.com");
        CompleteDataPlantao plantao = start(CompleteDataPlantao.class, "from", "ver", "data", "10-12-2030", "id", "plantao1");
        plantao.findViewById(R.id.btnCompleteDataPlantaoActivitySubmit).performClick();
        press(R.id.btnAlertDialog5Btn1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ana", read("plantao/plantao1/funcionarios/" + ana));
        signIn("adm@casa.com");

        CompleteDataUser tela = opcoes("Ana");
        // Btn3 deletes; confirming shows exactly one new dialog, the success alert.
        press(R.id.btnAlertDialog5Btn3);
        int shown = ShadowDialog.getShownDialogs().size();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Usuário deletado com sucesso!\n\nPara ver este funcionário, veja a lista de FUNCIONÁRIOS INATIVOS", message());
        // The user's data is copied to usuariosInativos, the type reset to COMPLETAR DADOS and the
        // usuario node removed, along with Ana's entries on the patient and the shift.
        assertEquals("Ana", read("usuariosInativos/" + ana + "/usuario/nome"));
        assertEquals("COMPLETAR DADOS", read("usersBasicData/" + ana + "/user type"));
        assertNull(read("usersBasicData/" + ana + "/usuario"));
        assertNull(read("pacientes/Dona Maria/funcionarios/" + ana));
        assertNull(read("patientsBasics/Dona Maria/funcionarios/" + ana));
        assertNull(read("plantao/plantao1/funcionarios/" + ana));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Adm;", names(open(next(tela))));

        ListaUsuarios inativos = fromHome(R.id.btnUserAdminActivityInativos);
        assertEquals("FUNCIONÁRIOS INATIVOS", inativos.getTitle().toString());
        assertEquals("Ana;", names(inativos));
        tap(inativos, "Ana");
        tela = open(next(inativos));
        // From the inactive list the second button deletes permanently, moving the data to
        // usuariosDeletadosPermanentemente and again showing one new dialog.
        tela.findViewById(R.id.btnCompleteDataUserActivityVerListaFuncionarios).performClick();
        shown = ShadowDialog.getShownDialogs().size();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Usuário deletado com sucesso!", message());
        assertEquals("Ana", ((Map<?, ?>) read("usuariosDeletadosPermanentemente/" + ana + "/usuario")).get("nome"));
        assertNull(read("usuariosInativos/" + ana));
        press(DialogInterface.BUTTON_POSITIVE);
        // With no inactive users left, the list returned to is titled LISTA VAZIA.
        assertEquals("LISTA VAZIA", open(next(tela)).getTitle().toString());
    }

    @Test
    public void adminEditingThemselvesKeepsTheirSavedId() throws Exception {
        String adm = account("Adm", "adm@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        // The admin opens their own options; SavedItems must still hold their id and name after
        // Btn1's edit is saved.
        opcoes("Adm");
        assertEquals(adm, SavedItems.getId(app()));
        press(R.id.btnAlertDialog5Btn1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(adm, SavedItems.getId(app()));
        assertEquals("Adm", SavedItems.getNome(app()));
    }
}
