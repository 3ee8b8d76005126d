/*
 * Provides shared static steps for the tests of the account screens. click, press and follow call
 * idle afterwards, so listeners and database callbacks have finished before a test asserts. dialog
 * and dialogText always read the most recently created dialog, so a step that opens another dialog
 * changes what they return. follow wraps a missing class in an AssertionError, so tests that use
 * it need no throws clause.
 */
package com.zensarix.hospitalar.Controller.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zensarix.hospitalar.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the accounts screens' tests: typing, clicking, reading dialogs, following intents. */
abstract class ViewsTest extends AppTest {

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the latest dialog (DialogInterface.BUTTON_POSITIVE, ...). */
    static void press(int which) {
        Dialog d = dialog();
        // Screens may build either the AndroidX or the platform AlertDialog, so both are handled;
        // any other Dialog type causes a ClassCastException.
        Button b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle();
    }

    static String screen(Intent intent) {
        // A null intent maps to null, so a test can assert that nothing was started without a null
        // check.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Starts the screen that intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(c, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
