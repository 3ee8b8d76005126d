/*
 * Exercises the sign-in screen: credential checks, the record written after a good sign-in,
 * routing by stored user type and by the global "mode" value, and password recovery. signIn()
 * signs out first and then types and submits, so each call starts with no current user. The tests
 * read the outcome from toasts, dialog text and the next intent.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.hospitalar.Controller.Usuarios.CompleteDataUser;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends ViewsTest {

    static Login signIn(String email, String senha) {
        // Without this sign-out, an account left signed in by an earlier step would make the
        // result depend on call order.
        FirebaseAuth.getInstance().signOut();
        Login login = start(Login.class);
        type(login, R.id.edtLoginActivityEmail, email);
        type(login, R.id.edtLoginActivityPassword, senha);
        click(login, R.id.btnLoginActivitySubmit);
        return login;
    }

    @Test
    public void signInOpensTheHomeAndRecordsTheLogin() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        // A password planted in the record must be gone after sign-in, as asserted below.
        db("usersBasicData/" + uid + "/usuario/userPassword").setValue("segredo1");
        Login login = signIn("ana@casa.com", "segredo1");
        assertEquals("Logado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(UserFuncionarioActivity.class.getName(), screen(next(login)));
        assertTrue(login.isFinishing());
        Map<?, ?> usuario = (Map<?, ?>) read("usersBasicData/" + uid + "/usuario");
        assertEquals("ana@casa.com", usuario.get("userLogin"));
        assertEquals(uid, usuario.get("userID"));
        assertNull(usuario.get("userPassword"));
        // lastLogin joins the current date and time with one space.
        assertEquals(Constant.getCurrentDate() + " " + Constant.getCurrentTime(), usuario.get("lastLogin"));
        assertNotNull(usuario.get("deviceModel"));
        assertEquals("1.0", usuario.get("version"));
        assertEquals("Ana", usuario.get("nome"));
    }

    @Test
    public void routedByUserTypeAndMode() {
        // Each row pairs a stored user type with the screen it must open. Accounts created for
        // earlier rows stay in the database.
        String[][] rotas = {{"AUTONOMO", UserAutonomoActivity.class.getName()}, {"FUNCIONARIO", UserFuncionarioActivity.class.getName()},
                {"ADMINISTRATIVO", UserAdminActivity.class.getName()}, {"AGUARDANDO", WaitingAuthorization.class.getName()},
                {"RECUSADO", RefusedAuthorization.class.getName()}, {"COMPLETAR DADOS", CompleteDataUser.class.getName()}};
        for (int i = 0; i < rotas.length; i++) {
            account("U" + i, "u" + i + "@casa.com", rotas[i][0], "ENFERMEIRO");
            Intent home = next(signIn("u" + i + "@casa.com", "segredo1"));
            assertEquals(rotas[i][0], rotas[i][1], screen(home));
            // Only the COMPLETAR DADOS row (i = 5) is checked for the "from" extra, which must be
            // "main".
            if (i == 5) assertEquals("main", home.getStringExtra("from"));
        }
        // With mode "stop", even the ADMINISTRATIVO account u2 is sent to WaitingAuthorization.
        db("mode").setValue("stop");
        assertEquals(WaitingAuthorization.class.getName(), screen(next(signIn("u2@casa.com", "segredo1"))));
        // With mode "burchla", the FUNCIONARIO account u1 lands on UserAdminActivity.
        db("mode").setValue("burchla");
        assertEquals(UserAdminActivity.class.getName(), screen(next(signIn("u1@casa.com", "segredo1"))));
        db("mode").removeValue();
        // With no mode value at all, sign-in opens no screen.
        assertNull(next(signIn("u1@casa.com", "segredo1")));
    }

    @Test
    public void refusedSignIns() {
        account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        // A blank email or a blank password must be rejected before any screen opens.
        for (String[] f : new String[][]{{"", "segredo1"}, {"ana@casa.com", ""}}) {
            Login login = signIn(f[0], f[1]);
            assertEquals("Preencha todos os campos!", ShadowToast.getTextOfLatestToast());
            assertNull(next(login));
        }
        Login login = signIn("ana@casa.com", "errada99");
        assertEquals("Usuario ou senha inválidos ou sem acesso a internet!", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
        // A wrong password must leave nobody signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void passwordResetForKnownEmailsOnly() {
        account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        Login login = start(Login.class);
        String[][] casos = {{"ana@casa.com", "Email de recuperação enviado com sucesso!"},
                {"ninguem@casa.com", "Email não encontrado, entre em contato com o suporte: contato@suporte.example"}};
        for (String[] c : casos) {
            click(login, R.id.btnLoginActivityRecuperarSenha);
            assertEquals("Entre com o email do usuário para recuperar a sua senha", dialogText());
            // The recovery dialog's input has no id to look it up by, so edit() searches the
            // dialog's view tree for the EditText.
            edit(dialog().getWindow().getDecorView()).setText(c[0]);
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(c[1], dialogText());
        }
    }

    /**
     * Searches depth-first and returns the first EditText at or below v, or null when the tree
     * holds none.
     */
    static EditText edit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
