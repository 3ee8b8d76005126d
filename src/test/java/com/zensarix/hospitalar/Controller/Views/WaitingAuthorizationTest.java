/*
 * Tests the screen shown to an account still awaiting approval. It reaches that screen through
 * MainActivity, with keeplogged set, the way a returning user would. Inside the help dialog, the
 * positive button only closes it, while the negative button logs out: MainActivity opens and
 * keeplogged becomes false. The different-user button opens Login and finishes the screen, and the
 * back menu item logs out in the same way as the negative button. keeplogged is set to true again
 * before each later step, so every logout check starts from a logged-in state.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;

import com.zensarix.hospitalar.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WaitingAuthorizationTest extends ViewsTest {
    @Test
    public void waitingUserReadsHelpAndLeaves() {
        account("Ana", "ana@casa.com", "AGUARDANDO", "ENFERMEIRO");
        prefs().edit().putBoolean("keeplogged", true).commit();
        // The waiting account plus keeplogged makes MainActivity route to WaitingAuthorization,
        // which follow then opens with that intent.
        WaitingAuthorization waiting = follow(next(start(MainActivity.class)));

        click(waiting, R.id.btnWaitingAuthorizationActivityLeiame);
        assertEquals("Você fez tudo certo!\n Agora você precisa aguardar a autorização por um administrador da empresa para utilizar o sistema.", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        click(waiting, R.id.btnWaitingAuthorizationActivityLeiame);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), screen(next(waiting)));
        // The default true means the flag only passes if it was actually stored as false.
        assertFalse(prefs().getBoolean("keeplogged", true));
        prefs().edit().putBoolean("keeplogged", true).commit();

        waiting = start(WaitingAuthorization.class);
        click(waiting, R.id.btnWaitingAuthorizationActivityLoginWithDifUser);
        assertEquals(Login.class.getName(), screen(next(waiting)));
        assertTrue(waiting.isFinishing());

        waiting = start(WaitingAuthorization.class);
        shadowOf(waiting).clickMenuItem(R.id.menuback);
        assertEquals(MainActivity.class.getName(), screen(next(waiting)));
        assertFalse(prefs().getBoolean("keeplogged", true));
    }
}
