package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    @Test
    public void loginOpensLoginWhenNobodyIsSignedIn() {
        MainActivity main = start(MainActivity.class);
        assertEquals("Bem vindo a HOSPITALAR", main.getTitle().toString());
        main.findViewById(R.id.btnMainActivityLogin).performClick();
        assertEquals(Login.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerAsksForTheTermsFirst() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.btnMainActivityRegister).performClick();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals(null, next(main));
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Register.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void keptSignedInEmployeeLandsOnTheEmployeeHome() {
        account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        prefs().edit().putBoolean("keeplogged", true).commit();
        MainActivity main = start(MainActivity.class);
        Intent home = next(main);
        assertNotNull(home);
        assertEquals(UserFuncionarioActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("FUNCIONARIO", prefs().getString("userTypeSaved", ""));
    }
}
