/*
 * Tests the start screen by clicking its views directly with performClick. It covers the login and
 * register buttons, the terms dialog, automatic routing of a kept signed-in user, the
 * keep-signed-in checkbox and the privacy page. Each test reads the intent MainActivity emits
 * through next(), where null means the screen stayed put.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void loginOpensLoginWhenNobodyIsSignedIn() {
        MainActivity main = start(MainActivity.class);
        assertEquals("Bem vindo a HOSPITALAR", main.getTitle().toString());
        main.findViewById(R.id.btnMainActivityLogin).performClick();
        assertEquals(Login.class.getName(), next(main).getComponent().getClassName());
        // With nobody signed in, the login button opens Login and finishes the start screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerAsksForTheTermsFirst() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.btnMainActivityRegister).performClick();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // Registration waits on the terms dialog, and no intent exists until the terms are
        // accepted.
        assertEquals(null, next(main));
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets pending main-looper work run before the intent is read.
        idle();
        assertEquals(Register.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void keptSignedInEmployeeLandsOnTheEmployeeHome() {
        account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        // commit() writes synchronously, so the preference is in place before the activity starts.
        prefs().edit().putBoolean("keeplogged", true).commit();
        MainActivity main = start(MainActivity.class);
        Intent home = next(main);
        assertNotNull(home);
        assertEquals(UserFuncionarioActivity.class.getName(), home.getComponent().getClassName());
        // Routing a kept user automatically also stores that user's type in preferences.
        assertEquals("FUNCIONARIO", prefs().getString("userTypeSaved", ""));
    }

    @Test
    public void signedInUserNotKeptMustPressLoginAndCanChooseToStay() {
        account("Ana", "ana@casa.com", "AUTONOMO", "ENFERMEIRO");
        MainActivity main = start(MainActivity.class);
        // A signed-in user without keeplogged is not routed automatically.
        assertEquals(null, next(main));
        CheckBox manter = main.findViewById(R.id.chkMainActivityManterConectado);
        assertFalse(manter.isChecked());
        manter.performClick();
        // Ticking the box saves keeplogged at once.
        assertTrue(prefs().getBoolean("keeplogged", false));
        main.findViewById(R.id.btnMainActivityLogin).performClick();
        idle();
        assertEquals(UserAutonomoActivity.class.getName(), next(main).getComponent().getClassName());

        // A new instance reads keeplogged back, so the box starts checked and the user is routed
        // without pressing login.
        main = start(MainActivity.class);
        assertTrue(((CheckBox) main.findViewById(R.id.chkMainActivityManterConectado)).isChecked());
        assertEquals(UserAutonomoActivity.class.getName(), next(main).getComponent().getClassName());
        main = start(MainActivity.class);
        // Unticking the box clears the preference.
        main.findViewById(R.id.chkMainActivityManterConectado).performClick();
        assertFalse(prefs().getBoolean("keeplogged", true));
    }

    @Test
    public void privacyPolicyReplacesTheScreenUntilNo() {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menuMainActivityRightBarButtonMoreInfo);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting replaces the content view with a WebView. It is read as the first child of
        // android.R.id.content, and the login button can no longer be found.
        WebView page = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://medvale.example/privacy.html", shadowOf(page).getLastLoadedUrl());
        assertNull(main.findViewById(R.id.btnMainActivityLogin));

        shadowOf(main).clickMenuItem(R.id.menuMainActivityRightBarButtonMoreInfo);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining on the second prompt restores the normal layout.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(main.findViewById(R.id.btnMainActivityLogin));
    }
}
