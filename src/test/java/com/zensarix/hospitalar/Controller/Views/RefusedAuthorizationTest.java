/*
 * Checks the screen shown to a refused account: its explanation dialog, the button to sign in as
 * someone else, and that going back clears keeplogged.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;

import com.zensarix.hospitalar.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RefusedAuthorizationTest extends ViewsTest {

    @Test
    public void refusedUserReadsWhyAndBackClearsKeepLogged() {
        account("Ana", "ana@casa.com", "RECUSADO", "ENFERMEIRO");
        prefs().edit().putBoolean("keeplogged", true).commit();
        // With keeplogged set, MainActivity routes the RECUSADO account straight to this screen.
        RefusedAuthorization refused = follow(next(start(MainActivity.class)));

        click(refused, R.id.btnRefusedAuthorizationLeiame);
        assertEquals("Sua permissão de usar o app foi recusada!\n Os administradores recusaram sua permissão para utilizar o aplicativo. Para maiores informações entrar em contato com contato@medvale.example", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        click(refused, R.id.btnRefusedAuthorizationLoginWithDifUser);
        assertEquals(Login.class.getName(), screen(next(refused)));

        // A fresh instance is started so the back press can be tested on its own.
        refused = start(RefusedAuthorization.class);
        refused.onBackPressed();
        MainActivity main = follow(next(refused));
        // Going back must clear keeplogged, so the next MainActivity stays on screen instead of
        // routing the refused user back here.
        assertFalse(prefs().getBoolean("keeplogged", true));
        assertEquals(null, next(main));
    }
}
