/*
 * Tests the check-in editor reached from the check-in list. editor queues one offline check-in and
 * check-out for an employee and sends them through CheckinFazer. For the verCheckin mode it then
 * switches to an admin account. Finally it opens the list and follows the first button of row 1's
 * choice dialog into CheckinEditar. The admin path edits the check-out time and checks both the
 * stored record and the recomputed list. Invalid fields must leave the record unchanged, and the
 * employee path gets a read-only screen whose button only goes back.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.zensarix.hospitalar.Controller.Checkin.CheckinFazerTest.message;
import static com.zensarix.hospitalar.Controller.Checkin.CheckinFazerTest.press;
import static com.zensarix.hospitalar.Controller.Checkin.ListaCheckinTest.choose;
import static com.zensarix.hospitalar.Controller.Checkin.ListaCheckinTest.open;
import static com.zensarix.hospitalar.Model.Constant.getCurrentDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckinEditarTest extends AppTest {

    /**
     * One refusal text covers every invalid-field case, whichever field is wrong.
     */
    static final String ERRO = "EXISTEM CAMPOS NÃO PREENCHIDOS OU ERRADOS!\nA DATA DEVE SER NO FORMATO DD/MM/AAAA\n\nPREENCHA E CORRIJA TODOS OS CAMPOS PARA CONTINUAR.";

    static CheckinEditar editor(String from) {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        // Queues a pair on the same day, with check-in hour 8 and check-out hour 17, both at
        // minute 05.
        CheckinFazerTest.pair("02", "03", "8", "03", "17");
        CheckinFazerTest.send();
        // verCheckin is the admin's view, so the account switches after the data is sent;
        // verFuncionario keeps the employee.
        if (from.equals("verCheckin")) {
            account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "DIRETOR");
        }
        // Row 1 plus the dialog's first button leads to the editor, which carries databaseid and
        // checkinid extras.
        return open(CheckinEditar.class, choose(ListaCheckinTest.open(from, uid), 1, R.id.btnAlertDialog3Btn1));
    }

    static void type(CheckinEditar tela, int campo, String texto) {
        ((EditText) tela.findViewById(campo)).setText(texto);
    }

    @Test
    public void theAdminEditsACheckout() {
        CheckinEditar tela = editor("verCheckin");
        String uid = tela.getIntent().getStringExtra("databaseid"), id = tela.getIntent().getStringExtra("checkinid");
        // The hour field starts at the check-out hour, 17, so this row edits the checkout.
        assertEquals("17", ((EditText) tela.findViewById(R.id.edtEditarCheckinHora)).getText().toString());
        type(tela, R.id.edtEditarCheckinHora, "18");
        type(tela, R.id.edtEditarCheckinMinuto, "30");
        tela.findViewById(R.id.btnEditarCheckin).performClick();
        assertEquals("Confirma editar o CHECKOUT?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CHECKOUT EDITADO COM SUCESSO!", message());
        Map<?, ?> co = (Map<?, ?>) read("usuarios/" + uid + "/checkout/" + id);
        assertEquals("18", co.get("hora"));
        assertEquals("30", co.get("minuto"));
        press(DialogInterface.BUTTON_POSITIVE);
        ListaCheckin lista = open(ListaCheckin.class, next(tela));
        // times lists check-in, check-out and duration: moving the check-out from 17:05 to 18:30
        // makes 8:05 to 18:30, which is 10 hours 25 minutes.
        assertEquals("8:05|18:30|10:25|", ListaCheckinTest.times(lista));
    }

    @Test
    public void theEditorRefusesWrongOrEmptyFields() {
        CheckinEditar tela = editor("verCheckin");
        // The cases are hour 25, minute 60, day 32, an empty hour and a day containing a letter,
        // and each one alone must be refused.
        String[][] erradas = {{"25", "00", "03"}, {"10", "60", "03"}, {"10", "00", "32"}, {"", "00", "03"}, {"10", "00", "3a"}};
        for (String[] e : erradas) {
            type(tela, R.id.edtEditarCheckinHora, e[0]);
            type(tela, R.id.edtEditarCheckinMinuto, e[1]);
            type(tela, R.id.edtEditarCheckinDia, e[2]);
            tela.findViewById(R.id.btnEditarCheckin).performClick();
            assertEquals(ERRO, message());
        }
        type(tela, R.id.edtEditarCheckinDia, "03");
        // With the day restored, a two-digit year is the only fault left, which the DD/MM/AAAA
        // rule refuses.
        type(tela, R.id.edtEditarCheckinAno, "25");
        tela.findViewById(R.id.btnEditarCheckin).performClick();
        assertEquals(ERRO, message());
        // No refused attempt wrote anything, so the stored check-out hour is still 17.
        assertEquals("17", ((Map<?, ?>) read("usuarios/" + tela.getIntent().getStringExtra("databaseid") + "/checkout/"
                + tela.getIntent().getStringExtra("checkinid"))).get("hora"));
    }

    @Test
    public void aClearedDateFieldStillOpensTheDatePicker() {
        CheckinEditar tela = editor("verCheckin");
        // With the day field empty, clicking the year field must still open a DatePickerDialog,
        // and accepting it fills the day with today's.
        type(tela, R.id.edtEditarCheckinDia, "");
        tela.findViewById(R.id.edtEditarCheckinAno).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(getCurrentDay(), ((EditText) tela.findViewById(R.id.edtEditarCheckinDia)).getText().toString());
    }

    @Test
    public void anEmployeeOnlyViewsItAndGoesBackToTheSameList() {
        CheckinEditar tela = editor("verFuncionario");
        assertFalse(tela.findViewById(R.id.edtEditarCheckinHora).isEnabled());
        assertEquals("VOLTAR", ((Button) tela.findViewById(R.id.btnEditarCheckin)).getText().toString());
        tela.findViewById(R.id.btnEditarCheckin).performClick();
        Intent volta = next(tela);
        assertEquals("verFuncionario", volta.getStringExtra("from"));
        // The untouched pair shows 8:05 to 17:05, which is 9 hours 00 minutes.
        assertEquals("8:05|17:05|09:00|", ListaCheckinTest.times(open(ListaCheckin.class, volta)));
    }
}
