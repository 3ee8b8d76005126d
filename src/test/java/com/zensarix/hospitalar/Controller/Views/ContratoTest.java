/*
 * Checks the contract screen reached from the administrative home. The screen loads the contract
 * in a WebView, asks for confirmation before signing, records the signature once and refuses a
 * second one. open() clicks the home's contract button and follows the intent it emits.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContratoTest extends ViewsTest {

    static Contrato open(UserAdminActivity admin) {
        click(admin, R.id.btnUserAdminActivityContrato);
        return follow(next(admin));
    }

    @Test
    public void adminViewsAndSignsTheContractOnce() {
        RegisterTest.fill("Rita Alves", "rita@casa.com", "segredo1");
        // Forcing the stored type to ADMINISTRATIVO makes MainActivity route the registered
        // account to UserAdminActivity, which open() needs.
        db("usersBasicData/" + FirebaseAuth.getInstance().getUid() + "/user type").setValue("ADMINISTRATIVO");
        Contrato contrato = open(follow(next(start(MainActivity.class))));
        WebView web = contrato.findViewById(R.id.webContrato);
        assertEquals("https://contrato.example/contrato.pdf", shadowOf(web).getLastLoadedUrl());
        assertEquals("", ((TextView) contrato.findViewById(R.id.txtContratoLabel)).getText().toString());

        click(contrato, R.id.btnContratoAceitar);
        assertEquals("Você confirma seu aceite no contrato abaixo?", dialogText());
        // Declining must write nothing under contract/signed.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(read("contract/signed"));
        click(contrato, R.id.btnContratoAceitar);
        press(DialogInterface.BUTTON_POSITIVE);
        // The signature combines the user's name with the current date, and the signed version is
        // kept in shared preferences as "1".
        assertEquals("Assinado por: Rita Alves - Na data: " + Constant.getCurrentDate(), read("contract/signed"));
        assertEquals("1", prefs().getString("contractVersion", ""));
        assertEquals("Contrato assinado!", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        // Closing the confirmation returns to the home. Reopening the screen must then see the
        // stored version and refuse to sign again.
        contrato = open(follow(next(contrato)));
        click(contrato, R.id.btnContratoAceitar);
        assertEquals("Você já assinou este contrato.", dialogText());
    }

    @Test
    public void buttonsStayLockedUntilTheContractLoads() {
        // Only create() runs, so the contract load is still pending and both buttons stay disabled
        // until idle() lets it finish.
        Contrato contrato = Robolectric.buildActivity(Contrato.class).create().get();
        assertFalse(contrato.findViewById(R.id.btnContratoAceitar).isEnabled());
        assertFalse(contrato.findViewById(R.id.btnContratoVerContrato).isEnabled());
        idle();
        assertTrue(contrato.findViewById(R.id.btnContratoAceitar).isEnabled());
        assertTrue(contrato.findViewById(R.id.btnContratoVerContrato).isEnabled());
    }
}
