/*
 * Tests the admin's expense catalogue for a patient. ListaControleGastos lists item names, and its
 * add menu and row taps open CompleteDataControleGastos. That form creates, renames or deletes the
 * item under pacientes/<patient>/folhaDeGastos after a confirmation dialog. The public helpers
 * open the next screen from its intent, read and press the latest dialog, and read a row's text
 * cell. The second test checks that an empty name and characters such as "/" are refused as they
 * are typed, while deleting text raises no dialog.
 */
package com.zensarix.hospitalar.Controller.Gastos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CompleteDataControleGastosTest extends AppTest {

    public static <T extends Activity> T open(Intent intent) {
        try {
            // The screen class is taken from the intent's component name, and an unknown name
            // fails the test as an AssertionError.
            @SuppressWarnings("unchecked")
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static AlertDialog dialog() {
        // Returns the most recently shown dialog, cast to the androidx AlertDialog so its buttons
        // can be fetched.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message() {
        // Reads the dialog's body through the framework's message id.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    public static View cell(Activity activity, int list, int row) {
        ListView listView = activity.findViewById(list);
        // Builds the row view afresh from the adapter, with no recycled view.
        return listView.getAdapter().getView(row, null, listView);
    }

    public static String text(View cell) {
        return ((TextView) cell.findViewById(R.id.txtCellText)).getText().toString();
    }

    @Test
    public void adminBuildsEditsAndDeletesTheCatalogue() {
        account("Admin", "admin@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        ListaControleGastos lista = start(ListaControleGastos.class, "from", "adminMontarListaGastos", "nomePaciente", "Maria");
        assertEquals("LISTA VAZIA", lista.getTitle().toString());
        shadowOf(lista).clickMenuItem(R.id.menuListaGasto_Adicionar);
        CompleteDataControleGastos tela = open(next(lista));
        assertEquals("INCLUIR ITEM", ((TextView) tela.findViewById(R.id.btnCompleteDataGastoSubmit)).getText().toString());
        ((EditText) tela.findViewById(R.id.edtCompleteDataGasto)).setText("Luvas");
        tela.findViewById(R.id.btnCompleteDataGastoSubmit).performClick();
        // Submitting asks for confirmation naming the patient, and the positive answer writes the
        // value "gasto" under the item's name.
        assertEquals("Confirma criar este ITEM DE GASTO no paciente: Maria?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("gasto", read("pacientes/Maria/folhaDeGastos/Luvas"));
        // A second positive press answers the following dialog, after which the form's next intent
        // is the list.
        press(DialogInterface.BUTTON_POSITIVE);

        lista = open(next(tela));
        assertEquals("LISTA DE GASTOS", lista.getTitle().toString());
        View luvas = cell(lista, R.id.viewListViewListaGastos, 0);
        assertEquals("Luvas", text(luvas));
        luvas.findViewById(R.id.imgCellBackground).performClick();
        tela = open(next(lista));
        EditText nome = tela.findViewById(R.id.edtCompleteDataGasto);
        assertEquals("Luvas", nome.getText().toString());
        // Renaming replaces the key: the old entry is gone, and the new name holds "gasto".
        nome.setText("Gaze");
        tela.findViewById(R.id.btnCompleteDataGastoSubmit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("pacientes/Maria/folhaDeGastos/Luvas"));
        assertEquals("gasto", read("pacientes/Maria/folhaDeGastos/Gaze"));

        // The list is restarted so the renamed item is the one in row 0.
        lista = start(ListaControleGastos.class, "from", "adminMontarListaGastos", "nomePaciente", "Maria");
        cell(lista, R.id.viewListViewListaGastos, 0).findViewById(R.id.imgCellBackground).performClick();
        tela = open(next(lista));
        tela.findViewById(R.id.btnCompleteDataGastoDelete).performClick();
        assertEquals("Confirma DELETAR este ITEM DE GASTO do paciente: Maria?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("pacientes/Maria/folhaDeGastos/Gaze"));
        // The success message is the dialog shown after the deletion.
        assertEquals("Item da folha de gastos DELETADA com sucesso!", message());
    }

    @Test
    public void emptyNameAndSlashAreRefusedButDeletingIsNot() {
        account("Admin", "admin@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        CompleteDataControleGastos tela = start(CompleteDataControleGastos.class, "from", "adminMontarListaGastos", "nomePaciente", "Maria");
        // An empty name is refused with the missing-field message.
        tela.findViewById(R.id.btnCompleteDataGastoSubmit).performClick();
        assertEquals("EXISTEM CAMPOS NÃO PREENCHIDOS OU ERRADOS!\n PREENCHA TODOS PARA CONTINUAR.", message());
        press(DialogInterface.BUTTON_POSITIVE);

        EditText nome = tela.findViewById(R.id.edtCompleteDataGasto);
        nome.append("Luva");
        // Typing "/" brings up the warning and the character is not kept, leaving "Luva".
        nome.append("/");
        assertEquals("Este campo não pode conter o caracter digitado.", message());
        assertEquals("Luva", nome.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Removing the last character, "a", raises no warning dialog.
        nome.getText().delete(3, 4);
        assertEquals("Luv", nome.getText().toString());
        assertTrue(!dialog().isShowing());
        // Each pasted string contains at least one refused character ("/", ".", "#", "[" or "]").
        // The whole paste is dropped each time, so the text stays "Luv".
        for (String colado : new String[]{"a/b", "a.b", "#", "[x]"}) {
            nome.append(colado);
            assertEquals("Este campo não pode conter o caracter digitado.", message());
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("Luv", nome.getText().toString());
        // Nothing was submitted, so the patient has no expense node.
        assertNull(read("pacientes/Maria/folhaDeGastos"));
    }
}
