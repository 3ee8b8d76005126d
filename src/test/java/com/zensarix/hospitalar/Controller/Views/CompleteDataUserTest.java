/*
 * Drives the data-completion screen that follows registration and checks what it writes to the
 * database. registered() chains the Register, MainActivity and CompleteDataUser screens by
 * following each emitted intent, so the tests start with a signed-in account still marked
 * "COMPLETAR DADOS". fillAll sets every required input. The tests either submit everything,
 * expecting the account to move to "AGUARDANDO" with a full usuario record, or blank one input per
 * pass, expecting a warning dialog and no writes.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CompleteDataUserTest extends ViewsTest {

    /** Registers through Register and follows MainActivity to the data screen. */
    static CompleteDataUser registered() {
        // Signing up here leaves the new account signed in, and both tests rely on that for
        // FirebaseAuth.getInstance().getUid().
        Register register = RegisterTest.fill("Caio Lima", "caio@casa.com", "segredo1");
        MainActivity main = follow(next(register));
        return follow(next(main));
    }

    static void field(CompleteDataUser screen, int id, String text) {
        ((TextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Spinner selection listeners are delivered through the main looper, so idle() runs before
     * returning to let the screen see the new choice.
     */
    static void choose(CompleteDataUser screen, int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        idle();
    }

    static void fillAll(CompleteDataUser screen) {
        type(screen, R.id.edtCompleteDataUserActivityDataNascimento, "02/03/1991");
        field(screen, R.id.edtCompleteDataUserActivityTelefone, "31988887777");
        field(screen, R.id.edtCompleteDataUserActivityNumeroConselho, "4455");
        // The test below expects position 3 of this spinner to be stored as "ENFERMEIRO" and
        // position 1 of the next spinner as "FUNCIONARIO".
        choose(screen, R.id.spnCompleteDataUserActivityFuncao, 3);
        choose(screen, R.id.spnCompleteDataUserActivityTipoUsuario, 1);
    }

    @Test
    public void completedAccountWaitsForAuthorization() {
        CompleteDataUser screen = registered();
        // The name field arrives filled with the name given at registration, so fillAll never sets
        // it.
        assertEquals("Caio Lima", ((TextInputLayout) screen.findViewById(R.id.edtCompleteDataUserActivityNome)).getEditText().getText().toString());
        fillAll(screen);
        click(screen, R.id.btnCompleteDataUserActivitySubmit);
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals("AGUARDANDO", read("usersBasicData/" + uid + "/user type"));
        Map<?, ?> usuario = (Map<?, ?>) read("usuarios/" + uid + "/usuario");
        assertEquals("Caio Lima", usuario.get("nome"));
        assertEquals("02/03/1991", usuario.get("datanascimento"));
        assertEquals("31988887777", usuario.get("telefone"));
        assertEquals("4455", usuario.get("nroconselho"));
        assertEquals("ENFERMEIRO", usuario.get("funcao"));
        assertEquals("FUNCIONARIO", usuario.get("tipousuario"));
        assertEquals("caio@casa.com", usuario.get("userLogin"));
        // The same record must appear under both usuarios and usersBasicData, and the two are
        // compared here as whole maps.
        assertEquals(usuario, read("usersBasicData/" + uid + "/usuario"));

        assertEquals("Tudo certo!\n Agora você precisa aguardar a autorização por um administrador da empresa.", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing OK leads back to MainActivity, which then routes the waiting account to
        // WaitingAuthorization.
        MainActivity main = follow(next(screen));
        assertEquals(WaitingAuthorization.class.getName(), screen(next(main)));
    }

    @Test
    public void everyFieldIsRequired() {
        int[] texts = {R.id.edtCompleteDataUserActivityNome, R.id.edtCompleteDataUserActivityTelefone, R.id.edtCompleteDataUserActivityNumeroConselho};
        int[] spinners = {R.id.spnCompleteDataUserActivityFuncao, R.id.spnCompleteDataUserActivityTipoUsuario};
        CompleteDataUser screen = registered();
        String uid = FirebaseAuth.getInstance().getUid();
        // Passes 0 to 2 blank texts[missing], pass 3 blanks the birth date, and passes 4 and 5
        // reset spinners[missing - 4] to position 0. For example, missing = 4 resets the function
        // spinner.
        for (int missing = 0; missing < 6; missing++) {
            fillAll(screen);
            // Pass 0 blanks the name, so the name is restored at the start of every pass.
            field(screen, R.id.edtCompleteDataUserActivityNome, "Caio Lima");
            if (missing < 3) field(screen, texts[missing], "");
            else if (missing == 3) type(screen, R.id.edtCompleteDataUserActivityDataNascimento, "");
            else choose(screen, spinners[missing - 4], 0);
            click(screen, R.id.btnCompleteDataUserActivitySubmit);
            assertEquals("EXISTEM CAMPOS NÃO PREENCHIDOS!\n PREENCHA TODOS PARA CONTINUAR.", dialogText());
            // Each rejected submit must leave the type at "COMPLETAR DADOS" and write no usuario
            // record, even after earlier rejected passes.
            assertEquals("COMPLETAR DADOS", read("usersBasicData/" + uid + "/user type"));
            assertNull(read("usuarios/" + uid + "/usuario"));
        }
    }
}
