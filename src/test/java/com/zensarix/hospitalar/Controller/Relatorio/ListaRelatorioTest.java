/*
 * Exercises the report browsing screens through Robolectric: an admin drills from the patient list
 * into months, functions and days, checking search fields and status balls, and both an admin and
 * a freelancer export a whole month as PDF. reports seeds one type-2 report by a nurse freelancer
 * and one type-1 report by a physiotherapist freelancer, both for Maria today, and grants storage
 * permission for the exports. Patient setup, report writing and PDF checks come from the type-1
 * and type-2 report tests.
 */
package com.zensarix.hospitalar.Controller.Relatorio;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import static com.zensarix.hospitalar.Controller.Gastos.CompleteDataControleGastosTest.*;
import static com.zensarix.hospitalar.Controller.Gastos.ListaControleGastosTest.*;
import static com.zensarix.hospitalar.Controller.Relatorio.CompleteDataRelatorioTipo1Test.*;
import static com.zensarix.hospitalar.Controller.Relatorio.CompleteDataRelatorioTipo2Test.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ListaRelatorioTest extends AppTest {

    private static void reports() {
        // Ana's report is filed as ENFERMEIRO, the function later looked up with id; Caio's
        // account is FISIOTERAPEUTA.
        user("Ana", "AUTONOMO");
        writeType2("criarRelatorioAutonomo", true);
        account("Caio", "caio@casa.com", "AUTONOMO", "FISIOTERAPEUTA");
        writeType1("criarRelatorioAutonomo", "Exercícios feitos");
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static int search(Activity tela, int field, String texto, android.widget.BaseAdapter adapter) {
        ((EditText) tela.findViewById(field)).setText(texto);
        idle();
        return adapter.getCount();
    }

    private static Intent monthPdf(ListaRelatorio lista) {
        // Accepting the month prompt returns the ViewPDF intent at once, without the polling the
        // single-report pdf helper does.
        shadowOf(lista).clickMenuItem(R.id.menuBackPdfQuestion_PDF);
        assertTrue(message().startsWith("Deseja gerar todos os relatórios de: Maria do mês de: "));
        press(DialogInterface.BUTTON_POSITIVE);
        return next(lista);
    }

    @Test
    public void adminListsPatientMonthFunctionAndDayWithSearches() {
        reports();
        user("Bia", "ADMINISTRATIVO");
        paciente("Maria", "FUNDAFFEMG");
        ListaPacientes pacientes = start(ListaPacientes.class, "from", "verRelatorio");
        idle();
        View maria = cell(pacientes, R.id.viewListViewListaPacientes, 0);
        // A red ball marks a patient, month or day whose reports are not approved; approval later
        // turns the function cell green.
        assertEquals(R.mipmap.imgredball, ball(maria));
        maria.findViewById(R.id.imgCellBackground).performClick();
        idle();
        ListaRelatorioMeses meses = open(next(pacientes));
        View mes = cell(meses, R.id.viewListViewListaMesesRelatorios, 0);
        assertTrue(text(mes).endsWith(" de " + Constant.getCurrentYear()));
        assertEquals(R.mipmap.imgredball, ball(mes));
        // The current month matches its one entry, 13 matches none, and clearing restores it.
        assertEquals(1, search(meses, R.id.edtListaRelatorioMesesProcurar, Constant.getCurrentMonth(), meses.myCustomAdapter));
        assertEquals(0, search(meses, R.id.edtListaRelatorioMesesProcurar, "13", meses.myCustomAdapter));
        assertEquals(1, search(meses, R.id.edtListaRelatorioMesesProcurar, "", meses.myCustomAdapter));
        cell(meses, R.id.viewListViewListaMesesRelatorios, 0).findViewById(R.id.imgCellBackground).performClick();

        ListaFuncoesRelatorio funcoes = open(next(meses));
        // ENFERMEIRO is listed before FISIOTERAPEUTA, and "Fisio" in other case still matches one
        // entry.
        assertEquals("ENFERMEIRO", text(cell(funcoes, R.id.viewListViewListaFuncoes, 0)));
        assertEquals("FISIOTERAPEUTA", text(cell(funcoes, R.id.viewListViewListaFuncoes, 1)));
        assertEquals(1, search(funcoes, R.id.edtListaFuncoesProcurar, "Fisio", funcoes.myCustomAdapter));
        String enfermeiro = "reports/Maria/" + HOJE + "/" + id("ENFERMEIRO");
        // Database changes reach the open function list: approval recolours the nurse cell and
        // removal leaves one entry.
        db(enfermeiro + "/approved").setValue(true);
        idle();
        assertEquals(R.mipmap.imggreenball, ball(cell(funcoes, R.id.viewListViewListaFuncoes, 0)));
        db(enfermeiro).removeValue();
        idle();
        assertEquals(1, funcoes.myCustomAdapter.getCount());
        cell(funcoes, R.id.viewListViewListaFuncoes, 0).findViewById(R.id.imgCellBackground).performClick();

        // The remaining function is passed on as funcaoSelected.
        Intent dias = next(funcoes);
        assertEquals("FISIOTERAPEUTA", dias.getStringExtra("funcaoSelected"));
        ListaRelatorio lista = open(dias);
        View dia = cell(lista, R.id.viewListViewListaRelatorios, 0);
        assertEquals("Dia: " + Constant.getCurrentDay(), text(dia));
        assertEquals(R.mipmap.imgredball, ball(dia));
        // Today's day matches its entry; 32 matches nothing.
        assertEquals(1, search(lista, R.id.edtListaRelatorioProcurar, Constant.getCurrentDay(), lista.myCustomAdapter));
        assertEquals(0, search(lista, R.id.edtListaRelatorioProcurar, "32", lista.myCustomAdapter));
    }

    @Test
    public void monthPdfOfType1ReportsAlsoAfterAType2RoundTripAndForTheFreelancer() throws Exception {
        reports();
        user("Bia", "ADMINISTRATIVO");
        // The day list is started directly for Caio's physiotherapy reports.
        ListaRelatorio lista = start(ListaRelatorio.class, "from", "verRelatorio", "funcaoSelected", "FISIOTERAPEUTA",
                "nomeFuncionario", "Caio", "mesSelected", Constant.getCurrentMonth(), "anoSelected", Constant.getCurrentYear(),
                "nome", "Maria", "convenio", "UNIMED", "complexidade", "ALTA", "carteirinha", "777", "datanascimento", "01/02/1950");
        Intent pdf = monthPdf(lista);
        assertPdf(pdf);
        // The admin's month export is marked adminVerTodosDoMes, and the viewer's back returns
        // with from verRelatorio.
        assertEquals("adminVerTodosDoMes", pdf.getStringExtra("from"));
        ViewPDF view = open(pdf);
        shadowOf(view).clickMenuItem(R.id.menupdfback);
        assertEquals("verRelatorio", next(view).getStringExtra("from"));

        // After opening a type-2 report and going back through its menu, the list must still
        // export the month.
        Activity tipo2 = fromList("verRelatorio", "ENFERMEIRO", "Ana");
        shadowOf(tipo2).clickMenuItem(R.id.menuRelatorio_Back);
        lista = open(next(tipo2));
        assertPdf(monthPdf(lista));

        // Signing in as Caio and starting the freelancer home stores his function in preferences
        // before his month list opens.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("caio@casa.com", "segredo1");
        start(com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity.class);
        assertEquals("FISIOTERAPEUTA", prefs().getString("funcao", ""));
        ListaRelatorioMeses meses = start(ListaRelatorioMeses.class, "from", "verRelatorioAutonomo", "nome", "Maria",
                "convenio", "UNIMED", "complexidade", "ALTA", "carteirinha", "777", "datanascimento", "01/02/1950");
        cell(meses, R.id.viewListViewListaMesesRelatorios, 0).findViewById(R.id.imgCellBackground).performClick();
        lista = open(next(meses));
        // Only Caio's own report is listed, and tapping it opens the type-1 screen under his name.
        assertEquals(1, lista.myCustomAdapter.getCount());
        cell(lista, R.id.viewListViewListaRelatorios, 0).findViewById(R.id.imgCellBackground).performClick();
        Intent proprio = next(lista);
        assertEquals(CompleteDataRelatorioTipo1.class.getName(), proprio.getComponent().getClassName());
        assertEquals("Caio", proprio.getStringExtra("nomeFuncionario"));
        lista = start(ListaRelatorio.class, "from", "verRelatorioAutonomo", "mesSelected", Constant.getCurrentMonth(),
                "anoSelected", Constant.getCurrentYear(), "nome", "Maria", "convenio", "UNIMED", "complexidade", "ALTA",
                "carteirinha", "777", "datanascimento", "01/02/1950");
        // The freelancer can export the month as well.
        assertPdf(monthPdf(lista));
    }
}
