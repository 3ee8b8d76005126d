/*
 * Drives the notice editor through the admin create flow under Robolectric. criarAviso fills the
 * text and the two audience boxes, submits, confirms the dialog and returns the Intent the screen
 * started, so other tests can use it to seed notices. The test first checks that text made only of
 * spaces is refused, with nothing written and no screen started. It then creates one notice and
 * reads it back from the listaAvisos node stored under today's year, month and day.
 */
package com.zensarix.hospitalar.Controller.Aviso;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CompleteDataAvisoTest extends AppTest {

    /** The admin writes a notice on CompleteDataAviso as ListaAvisos's "Adicionar" opens it; returns the screen it went back to. */
    public static Intent criarAviso(String texto, boolean funcionario, boolean autonomo) {
        CompleteDataAviso tela = start(CompleteDataAviso.class, "from", "admincriar");
        ((EditText) tela.findViewById(R.id.edtCompleteDataAvisoActivityTexto)).setText(texto);
        ((CheckBox) tela.findViewById(R.id.chkCompleteDataAvisoActivityFuncionario)).setChecked(funcionario);
        ((CheckBox) tela.findViewById(R.id.chkCompleteDataAvisoActivityAutonomo)).setChecked(autonomo);
        tela.findViewById(R.id.btnCompleteDataAvisoActivitySubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return next(tela);
    }

    /**
     * An AlertDialog has no getter for its body, so the text is read from the framework's
     * android.R.id.message view inside it.
     */
    static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void adminCreatesANoticeUnderTodayAndAnEmptyTextIsRefused() {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        CompleteDataAviso tela = start(CompleteDataAviso.class, "from", "admincriar");
        assertEquals("NOVO AVISO", tela.getTitle().toString());
        ((EditText) tela.findViewById(R.id.edtCompleteDataAvisoActivityTexto)).setText("   ");
        tela.findViewById(R.id.btnCompleteDataAvisoActivitySubmit).performClick();
        idle();
        assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("O AVISO NÃO PODE SER VAZIO!"));
        assertNull(read("listaAvisos"));
        assertNull(next(tela));

        Intent back = criarAviso("Reunião sexta", true, false);
        assertEquals(ListaAvisos.class.getName(), back.getComponent().getClassName());
        assertEquals("admincriar", back.getStringExtra("from"));
        // Notices are keyed by creation day, so the path is built from the current date; the day
        // node has exactly one child under a generated key, reached as the first value.
        Map<?, ?> dia = (Map<?, ?>) read("listaAvisos/" + Constant.getCurrentYear() + "/" + Constant.getCurrentMonth() + "/" + Constant.getCurrentDay());
        assertEquals(1, dia.size());
        Map<?, ?> aviso = (Map<?, ?>) dia.values().iterator().next();
        assertEquals(Constant.getCurrentYear(), aviso.get("ano"));
        assertEquals(Constant.getCurrentMonth(), aviso.get("mes"));
        assertEquals(Constant.getCurrentDay(), aviso.get("dia"));
        assertEquals("Reunião sexta", aviso.get("textoAviso"));
        assertEquals(true, aviso.get("funcionario"));
        assertEquals(false, aviso.get("autonomo"));
        // A notice created without a photo stores an empty string rather than leaving the field
        // out.
        assertEquals("", aviso.get("foto"));
    }
}
