/*
 * Checks the month list a user opens for one patient. Months with check-ins become rows labelled
 * "Mês de ano", a search box narrows the rows, and tapping a row opens ListaCheckin with the month
 * and the caller's extras. rows and click build each row through the list adapter and read or tap
 * its views, so they work without laying the list out; other test classes reuse them. The tests
 * cover an employee (from verFuncionario), an admin (from verCheckin, with the employee's name and
 * a PDF menu) and records that lack a patient name.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;

public class ListaCheckinMesesTest extends AppTest {

    /**
     * Month names are indexed from 0, so a one-based month number needs 1 subtracted before the
     * lookup.
     */
    static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

    /** The texts of the list's rows, as its adapter draws them. */
    static String rows(Activity tela, int list, int text) {
        ListView lista = tela.findViewById(list);
        StringBuilder s = new StringBuilder();
        // The adapter is checked on each pass. With no adapter set, the loop stops at once and the
        // result is an empty string; otherwise each row's text is followed by "|".
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            // getView gets no recycled view, so each row is built afresh from the adapter's data.
            s.append(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(text)).getText()).append('|');
        }
        return s.toString();
    }

    static Intent click(Activity tela, int list, int target, int row) {
        ListView lista = tela.findViewById(list);
        // The click lands on the target view of a freshly built row, so the listener the adapter
        // set on that view in getView is what runs. The returned intent is whatever the click
        // started.
        lista.getAdapter().getView(row, null, lista).findViewById(target).performClick();
        idle();
        return next(tela);
    }

    static String esteMes() {
        // Example: a current month of "02" picks MESES[1], giving "Fevereiro de " followed by the
        // current year.
        return MESES[Integer.parseInt(Constant.getCurrentMonth()) - 1] + " de " + Constant.getCurrentYear();
    }

    @Test
    public void anEmployeeSeesTheMonthsOfHisPatientAndSearchesThem() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        CheckinFazerTest.pair("02", "03", "8", "03", "17");
        // Besides the seeded February pair, the assertions below expect a row for the current
        // month, listed ahead of February 2025.
        CheckinFazerTest.checkinAndCheckout(uid, "fazerCheckinFuncionario", UserFuncionarioActivity.class);
        ListaCheckinMeses tela = start(ListaCheckinMeses.class, "from", "verFuncionario", "nomePaciente", "Maria", "databaseid", uid);
        assertEquals("DATAS DISPONÍVEIS", tela.getTitle().toString());
        assertEquals(esteMes() + "|Fevereiro de 2025|", rows(tela, R.id.viewListViewListaDiasCheckin, R.id.txtListaMesesMesAno));

        EditText procurar = tela.findViewById(R.id.edtListaCheckinMesesProcurar);
        // Searching "02" leaves only the February row. Clearing the box brings both rows back in
        // the same order.
        procurar.setText("02");
        idle();
        assertEquals("Fevereiro de 2025|", rows(tela, R.id.viewListViewListaDiasCheckin, R.id.txtListaMesesMesAno));
        procurar.setText("");
        idle();
        assertEquals(esteMes() + "|Fevereiro de 2025|", rows(tela, R.id.viewListViewListaDiasCheckin, R.id.txtListaMesesMesAno));

        // Row 1 is February 2025, and its intent carries the month zero-padded as "02" along with
        // the year, uid, patient and origin.
        Intent lista = click(tela, R.id.viewListViewListaDiasCheckin, R.id.imgListaMesesBackground, 1);
        assertEquals(ListaCheckin.class.getName(), lista.getComponent().getClassName());
        assertEquals("02", lista.getStringExtra("mesSelected"));
        assertEquals("2025", lista.getStringExtra("anoSelected"));
        assertEquals(uid, lista.getStringExtra("databaseid"));
        assertEquals("Maria", lista.getStringExtra("nomePaciente"));
        assertEquals("verFuncionario", lista.getStringExtra("from"));
    }

    @Test
    public void theAdminSeesTheMonthsOfAChosenUserAndPatient() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        CheckinFazerTest.pair("02", "03", "8", "03", "17");
        CheckinFazerTest.send();
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "DIRETOR");
        ListaCheckinMeses tela = start(ListaCheckinMeses.class, "from", "verCheckin", "nomePaciente", "Maria", "databaseid", uid, "nomeFuncionario", "Ana");
        assertEquals("Fevereiro de 2025|", rows(tela, R.id.viewListViewListaDiasCheckin, R.id.txtListaMesesMesAno));
        Intent lista = click(tela, R.id.viewListViewListaDiasCheckin, R.id.imgListaMesesBackground, 0);
        assertEquals(uid, lista.getStringExtra("databaseid"));
        assertEquals("Ana", lista.getStringExtra("nomeFuncionario"));
        assertEquals("verCheckin", lista.getStringExtra("from"));
        // The PDF menu is tried only after the storage write permission is granted, on a freshly
        // started screen.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tela = start(ListaCheckinMeses.class, "from", "verCheckin", "nomePaciente", "Maria", "databaseid", uid, "nomeFuncionario", "Ana");
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.menuBackAndPDF_PDF));
        Intent filtro = next(tela);
        assertEquals(ListaCheckinMesesFilterPDF.class.getName(), filtro.getComponent().getClassName());
        assertEquals(uid, filtro.getStringExtra("databaseid"));

        // A patient with no records gives an empty list, and the title reports that.
        tela = start(ListaCheckinMeses.class, "from", "verCheckin", "nomePaciente", "João", "databaseid", uid, "nomeFuncionario", "Ana");
        assertEquals("LISTA VAZIA", tela.getTitle().toString());
    }

    @Test
    public void aRecordWithoutAPatientNameIsLeftOutForTheEmployeeAndTheAdmin() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        CheckinFazerTest.pair("02", "03", "8", "03", "17");
        CheckinFazerTest.send();
        // A record keyed semPaciente holds only a month and year, January 2025, in both the
        // checkin and checkout nodes. Both the employee view and the admin view must skip it,
        // leaving February alone.
        for (String no : new String[]{"checkin", "checkout"}) {
            db("usuarios/" + uid + "/" + no + "/semPaciente/mes").setValue("01");
            db("usuarios/" + uid + "/" + no + "/semPaciente/ano").setValue("2025");
        }
        ListaCheckinMeses tela = start(ListaCheckinMeses.class, "from", "verFuncionario", "nomePaciente", "Maria", "databaseid", uid);
        assertEquals("Fevereiro de 2025|", rows(tela, R.id.viewListViewListaDiasCheckin, R.id.txtListaMesesMesAno));
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "DIRETOR");
        tela = start(ListaCheckinMeses.class, "from", "verCheckin", "nomePaciente", "Maria", "databaseid", uid, "nomeFuncionario", "Ana");
        assertEquals("Fevereiro de 2025|", rows(tela, R.id.viewListViewListaDiasCheckin, R.id.txtListaMesesMesAno));
    }
}
