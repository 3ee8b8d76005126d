/*
 * Checks that each of the three home screens offers a sign-out menu entry that asks for
 * confirmation. Declining keeps the user signed in. Accepting signs out, finishes the home and
 * opens MainActivity. Each loop pass creates a fresh account of one type and reaches its home
 * through LoginTest.signIn.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-out entry of the homes' menu (R.menu.menuloggedin). */
public class MenuLoggedInTest extends ViewsTest {

    @Test
    public void everyHomeSignsOutToMainActivity() {
        String[] types = {"ADMINISTRATIVO", "AUTONOMO", "FUNCIONARIO"};
        for (int i = 0; i < types.length; i++) {
            account("U" + i, "u" + i + "@casa.com", types[i], "ENFERMEIRO");
            Activity home = follow(next(LoginTest.signIn("u" + i + "@casa.com", "segredo1")));
            shadowOf(home).clickMenuItem(R.id.menuLoggedInLogout);
            assertEquals("CONFIRMA?!\n\n Tem certeza que deseja DESLOGAR de sua conta atual?", dialogText());
            press(DialogInterface.BUTTON_NEGATIVE);
            // Declining must leave the session intact.
            assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
            shadowOf(home).clickMenuItem(R.id.menuLoggedInLogout);
            press(DialogInterface.BUTTON_POSITIVE);
            // The user type is the failure message, so a failure names the home that did not sign
            // out.
            assertNull(types[i], FirebaseAuth.getInstance().getCurrentUser());
            assertTrue(home.isFinishing());
            MainActivity main = follow(next(home));
            // The title confirms that the start screen was opened.
            assertEquals("Bem vindo a HOSPITALAR", main.getTitle().toString());
        }
    }
}
