/*
 * Tests the sign-up screen. fill() starts Register, types name, email and password, and submits;
 * other tests reuse it to create an account. A valid sign-up must create and sign in the auth
 * user, mark it "COMPLETAR DADOS" in both usuarios and usersBasicData, set keeplogged, and lead
 * through MainActivity to CompleteDataUser. Invalid input must leave nobody signed in and open
 * nothing.
 */
package com.zensarix.hospitalar.Controller.Views;

import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends ViewsTest {

    static Register fill(String nome, String email, String senha) {
        Register register = start(Register.class);
        type(register, R.id.edtRegisterActivityNome, nome);
        type(register, R.id.edtRegisterActivityEmail, email);
        type(register, R.id.edtRegisterActivityPassword, senha);
        click(register, R.id.btnRegisterActivitySubmit);
        return register;
    }

    @Test
    public void newAccountCompletesItsDataNext() {
        Register register = fill("Bia Souza", "bia@casa.com", "segredo1");
        assertEquals("Bem vindo!", ShadowToast.getTextOfLatestToast());
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals("bia@casa.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("Bia Souza", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals("COMPLETAR DADOS", read("usuarios/" + uid + "/user type"));
        assertEquals("COMPLETAR DADOS", read("usersBasicData/" + uid + "/user type"));
        // keeplogged is what lets MainActivity route the new account onward without a login press.
        assertTrue(prefs().getBoolean("keeplogged", false));
        assertTrue(register.isFinishing());

        MainActivity main = follow(next(register));
        android.content.Intent complete = next(main);
        assertEquals(CompleteDataUser.class.getName(), screen(complete));
        assertEquals("main", complete.getStringExtra("from"));
    }

    @Test
    public void refusedEntries() {
        String campos = "Preencha todos os campos! \n\nO nome não pode conter caracteres especiais como: # . @ [ ] $";
        // Nine cases: each field blank in turn, then names containing one of . # @ $ [ ]. All nine
        // share one toast.
        for (String[] f : new String[][]{{"", "a@casa.com", "segredo1"}, {"Ana", "", "segredo1"}, {"Ana", "a@casa.com", ""},
                {"Ana.B", "a@casa.com", "segredo1"}, {"Ana#", "a@casa.com", "segredo1"}, {"Ana@", "a@casa.com", "segredo1"},
                {"Ana$", "a@casa.com", "segredo1"}, {"Ana[", "a@casa.com", "segredo1"}, {"Ana]", "a@casa.com", "segredo1"}}) {
            Register register = fill(f[0], f[1], f[2]);
            assertEquals(campos, ShadowToast.getTextOfLatestToast());
            assertNull(next(register));
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // These entries pass the local checks but still fail: a short password, a malformed email,
        // and, below, an email already taken.
        fill("Ana", "a@casa.com", "123");
        assertEquals("Senha muito fraca!", ShadowToast.getTextOfLatestToast());
        fill("Ana", "a-casa.com", "segredo1");
        assertEquals("Email digitado inválido!", ShadowToast.getTextOfLatestToast());
        account("Ana", "a@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        // Signing out first ensures the check below shows that the duplicate sign-up left nobody
        // signed in.
        FirebaseAuth.getInstance().signOut();
        Register register = fill("Outra Ana", "a@casa.com", "segredo2");
        assertEquals("Email já cadastrado!", ShadowToast.getTextOfLatestToast());
        assertNull(next(register));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
