/*
 * Drives patient Maria's daily expense sheet end to end, and exports helpers that the other
 * expense tests reuse. The helpers build the usual state: accounts, then a catalogue typed in
 * through CompleteDataControleGastos, then values entered row by row in ListaControleGastos, saved
 * and handed to the home screen. The tests read the stored tree under DAY to check values, authors
 * and approval flags. They also walk the month, day and item screens an admin browses, and follow
 * approval and PDF export. Row order and status-ball colours are read from freshly built adapter
 * cells.
 */
package com.zensarix.hospitalar.Controller.Gastos;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static com.zensarix.hospitalar.Controller.Gastos.CompleteDataControleGastosTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ListaControleGastosTest extends AppTest {

    /**
     * Path of today's sheet for Maria; each user who records gets a child named after them,
     * holding one node per item plus allApproved.
     */
    static final String DAY = "pacientes/Maria/folhaDeGastos/folhaDeGastosLista/" + Constant.getCurrentYear() + "/"
            + Constant.getCurrentMonth() + "/" + Constant.getCurrentDay();

    /** An account whose e-mail is made from its name. */
    public static String user(String nome, String type) {
        return account(nome, nome.toLowerCase() + "@casa.com", type, "ENFERMEIRO");
    }

    /** The admin adds the items through CompleteDataControleGastos. */
    static void catalogue(String... items) {
        // Each item needs its own screen: typing it, submitting and confirming the dialog adds one
        // catalogue entry.
        for (String item : items) {
            CompleteDataControleGastos tela = start(CompleteDataControleGastos.class, "from", "adminMontarListaGastos", "nomePaciente", "Maria");
            ((EditText) tela.findViewById(R.id.edtCompleteDataGasto)).setText(item);
            tela.findViewById(R.id.btnCompleteDataGastoSubmit).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * Depth-first search for the first EditText in the tree under view. The first match found
     * wins, and null comes back when there is none.
     */
    static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static void fill(ListaControleGastos lista, int row, String valor) {
        cell(lista, R.id.viewListViewListaGastos, row).findViewById(R.id.imgCellBackground).performClick();
        // The value goes into the first EditText of the dialog the tap opened, found through the
        // dialog's decor view.
        field(dialog().getWindow().getDecorView()).setText(valor);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    public static int ball(View cell) {
        // Gives the status-ball colour as the mipmap resource its drawable was created from, for
        // comparison with R.mipmap.imgredball or imggreenball.
        return shadowOf(((ImageView) cell.findViewById(R.id.imgCellStatusBall)).getDrawable()).getCreatedFromResId();
    }

    /** Records values for every catalogue item as the signed-in user, and lets the home drain the queue. */
    static void record(String from, String... valores) {
        ListaControleGastos lista = start(ListaControleGastos.class, "from", from, "nomePaciente", "Maria");
        // valores[i] goes to row i, so values follow the list's row order (Gaze before Luvas), not
        // the order in which items were catalogued. Saving is refused unless every row has a
        // value, so pass one value per catalogue item.
        for (int i = 0; i < valores.length; i++) fill(lista, i, valores[i]);
        lista.findViewById(R.id.btnListaGastosSalvar).performClick();
        // The first press confirms the save and the second dismisses the success message, which
        // starts the home screen; opening that screen is what drains the pending count kept in
        // gastoID.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        open(next(lista));
    }

    @Test
    public void employeeAndAdminRecordTodaysValues() {
        catalogueAsAdmin();
        user("Ana", "FUNCIONARIO");
        ListaControleGastos lista = start(ListaControleGastos.class, "from", "funcionarioListarGastos", "nomePaciente", "Maria");
        assertEquals("Gaze", text(cell(lista, R.id.viewListViewListaGastos, 0)));
        // The ball is red before a value is entered and green after fill.
        assertEquals(R.mipmap.imgredball, ball(cell(lista, R.id.viewListViewListaGastos, 0)));
        fill(lista, 0, "3");
        assertEquals("Gaze\nValor: 3", text(cell(lista, R.id.viewListViewListaGastos, 0)));
        assertEquals(R.mipmap.imggreenball, ball(cell(lista, R.id.viewListViewListaGastos, 0)));
        fill(lista, 1, "2");
        lista.findViewById(R.id.btnListaGastosSalvar).performClick();
        assertEquals("Confirma salvar esta lista de gastos?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Lista salva com sucesso!", message());
        // The save queues one entry per item, so the counter reads 2 until the home screen runs.
        assertEquals(2, prefs().getInt("gastoID", 0));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent home = next(lista);
        assertEquals(UserFuncionarioActivity.class.getName(), home.getComponent().getClassName());
        open(home);
        // Opening the home screen brings the counter back to 0, and the values then appear in the
        // stored tree.
        assertEquals(0, prefs().getInt("gastoID", 0));
        Map<?, ?> gaze = (Map<?, ?>) read(DAY + "/Ana/Gaze");
        assertEquals("3", gaze.get("valorAplicacao"));
        assertEquals("Ana", gaze.get("aplicadoPor"));
        assertEquals("2", read(DAY + "/Ana/Luvas/valorAplicacao"));
        // New records start unapproved.
        assertEquals(false, read(DAY + "/Ana/allApproved"));

        user("Bia", "ADMINISTRATIVO");
        record("adminListarGastos", "5", "1");
        assertEquals("5", read(DAY + "/Bia/Gaze/valorAplicacao"));
        assertEquals(false, read(DAY + "/Bia/allApproved"));
    }

    private static void catalogueAsAdmin() {
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        catalogue("Luvas", "Gaze");
    }

    @Test
    public void emptyValueAndUnfilledItemsAreRefused() {
        catalogueAsAdmin();
        user("Ana", "FUNCIONARIO");
        ListaControleGastos lista = start(ListaControleGastos.class, "from", "funcionarioListarGastos", "nomePaciente", "Maria");
        // A value made only of a space is rejected like an empty one.
        fill(lista, 0, " ");
        assertEquals("Erro, o valor não pode ser vazio!", message());
        press(DialogInterface.BUTTON_POSITIVE);
        fill(lista, 0, "3");
        // Row 1 (Luvas) is still empty, so saving is refused and nothing is queued.
        lista.findViewById(R.id.btnListaGastosSalvar).performClick();
        assertEquals("EXISTEM CAMPOS NÃO PREENCHIDOS OU ERRADOS!\n PREENCHA TODOS PARA CONTINUAR.", message());
        assertEquals(0, prefs().getInt("gastoID", 0));
    }

    @Test
    public void daysInCalendarOrderAndBackTwiceGoesHome() {
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        // Days "10" and "2" are written in that order. The list must still show 2 before 10, which
        // is numeric order; text order would put "10" first.
        for (String dia : new String[]{"10", "2"}) {
            db("pacientes/Maria/folhaDeGastos/folhaDeGastosLista/2024/11/" + dia + "/Ana/allApproved").setValue(false);
        }
        ListaControleGastosDias dias = start(ListaControleGastosDias.class, "from", "adminVerListaGastos", "nomePaciente", "Maria", "year", "2024", "month", "11");
        assertEquals("Dia: 2", text(cell(dias, R.id.viewListViewListaDiasGastos, 0)));
        assertEquals("Dia: 10", text(cell(dias, R.id.viewListViewListaDiasGastos, 1)));

        ListaControleGastosMeses meses = start(ListaControleGastosMeses.class, "from", "adminVerListaGastos", "nomePaciente", "Maria");
        // On both the day screen and the month screen, two taps on the back menu item must lead to
        // the admin home.
        for (android.app.Activity tela : new android.app.Activity[]{dias, meses}) {
            shadowOf(tela).clickMenuItem(R.id.menuBackAndQuestionMarkBack);
            shadowOf(tela).clickMenuItem(R.id.menuBackAndQuestionMarkBack);
            assertEquals(UserAdminActivity.class.getName(), next(tela).getComponent().getClassName());
        }
    }

    @Test
    public void monthsDaysAndTheDayWithStatusApprovalAndPdf() throws Exception {
        catalogueAsAdmin();
        user("Ana", "FUNCIONARIO");
        record("funcionarioListarGastos", "3", "2");
        user("Bia", "ADMINISTRATIVO");
        record("adminListarGastos", "5", "1");

        ListaControleGastosMeses meses = start(ListaControleGastosMeses.class, "from", "adminVerListaGastos", "nomePaciente", "Maria");
        assertEquals("DATAS DISPONÍVEIS", meses.getTitle().toString());
        View mes = cell(meses, R.id.viewListViewListaMesesGastos, 0);
        assertTrue(text(mes).endsWith(" de " + Constant.getCurrentYear()));
        // Status balls are set only after the screen idles; with nothing approved yet, the month
        // shows red.
        idle();
        assertEquals(R.mipmap.imgredball, ball(mes));
        EditText procurar = meses.findViewById(R.id.edtListaControleGastosMesesProcurar);
        // The search box filters months as its text changes: the current month followed by a slash
        // keeps the one month, "1999" keeps none, and clearing it restores the list.
        procurar.setText(Constant.getCurrentMonth() + "/");
        idle();
        assertEquals(1, meses.myCustomAdapter.getCount());
        procurar.setText("1999");
        idle();
        assertEquals(0, meses.myCustomAdapter.getCount());
        procurar.setText("");
        idle();
        assertEquals(1, meses.myCustomAdapter.getCount());

        cell(meses, R.id.viewListViewListaMesesGastos, 0).findViewById(R.id.imgCellBackground).performClick();
        ListaControleGastosDias dias = open(next(meses));
        View dia = cell(dias, R.id.viewListViewListaDiasGastos, 0);
        assertEquals("Dia: " + Constant.getCurrentDay(), text(dia));
        dia.findViewById(R.id.imgCellBackground).performClick();
        ListaControleGastos lista = open(next(dias));
        // Four rows, because Ana and Bia each recorded Gaze and Luvas.
        assertEquals(4, lista.myCustomAdapter.getCount());
        View first = cell(lista, R.id.viewListViewListaGastos, 0);
        // In the admin view each row also names who applied the value.
        assertEquals("Gaze\nValor: 3\nAplicado por: Ana", text(first));
        idle();
        assertEquals(R.mipmap.imgredball, ball(first));

        // Approving from the day screen sets allApproved to true for every user of that day, here
        // both Ana and Bia.
        shadowOf(lista).clickMenuItem(R.id.menuListaGasto_Aprovar);
        assertEquals("Confirma a APROVAÇÃO desta lista de gastos?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, read(DAY + "/Ana/allApproved"));
        assertEquals(true, read(DAY + "/Bia/allApproved"));
        assertEquals("Controle de gastos APROVADO com sucesso!", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the success message goes back to the day list, whose ball has turned green.
        dias = open(next(lista));
        idle();
        assertEquals(R.mipmap.imggreenball, ball(cell(dias, R.id.viewListViewListaDiasGastos, 0)));

        // Permission to write external storage is granted before the PDF export.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lista = start(ListaControleGastos.class, "from", "adminVerListaGastos", "nomePaciente", "Maria",
                "year", Constant.getCurrentYear(), "month", Constant.getCurrentMonth(), "day", Constant.getCurrentDay());
        idle();
        assertEquals(R.mipmap.imggreenball, ball(cell(lista, R.id.viewListViewListaGastos, 0)));
        shadowOf(lista).clickMenuItem(R.id.menuListaGasto_PDF);
        // The export opens ViewPDF with the file path in pdfPath. The file must start with "%PDF",
        // and it is read as ISO-8859-1 so that each byte maps to one char.
        Intent pdf = next(lista);
        assertEquals(ViewPDF.class.getName(), pdf.getComponent().getClassName());
        File file = new File(pdf.getStringExtra("pdfPath"));
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        ViewPDF view = open(pdf);
        shadowOf(view).clickMenuItem(R.id.menupdfback);
        Intent back = next(view);
        // Going back from ViewPDF reopens the same day's list and carries the day extra.
        assertEquals(ListaControleGastos.class.getName(), back.getComponent().getClassName());
        assertEquals(Constant.getCurrentDay(), back.getStringExtra("day"));
    }
}
