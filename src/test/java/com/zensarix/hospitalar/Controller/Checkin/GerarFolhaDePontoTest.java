/*
 * Tests the time sheet PDF screen. folha gives one employee and one freelancer the same patient
 * and sends one queued check-in and check-out for each through CheckinFazer, then opens
 * GerarFolhaDePonto as an admin. pick sets the start and end date buttons, gerar presses generate,
 * and pages opens the PDF file named by the viewer Intent and counts its pages with iText. The
 * tests check page counts for each selection of user types, the order in which bad input is
 * refused, and how one day's times are ordered.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.content.Intent;
import android.widget.CheckBox;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import static com.zensarix.hospitalar.Controller.Checkin.CheckinFazerTest.message;
import static com.zensarix.hospitalar.Controller.Checkin.ListaCheckinMesesFilterPDFTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GerarFolhaDePontoTest extends AppTest {

    /** Ana (employee) and Beto (freelancer) check in at Maria, to whom they are assigned; the admin opens the time sheet. */
    static GerarFolhaDePonto folha() {
        String[][] quem = {{"Ana", "FUNCIONARIO"}, {"Beto", "AUTONOMO"}};
        for (String[] q : quem) {
            String uid = account(q[0], q[0] + "@casa.com", q[1], "ENFERMEIRO");
            // Links the patient to this user, since pages are made per user and patient pair.
            db("usuarios/" + uid + "/pacientes/Maria").setValue("Sat Feb 01 08:00:00 UTC 2025");
            CheckinFazerTest.pair("02", "03", "8", "03", "17");
            CheckinFazerTest.send();
        }
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "DIRETOR");
        return start(GerarFolhaDePonto.class, "from", "gerarFolhaDePonto");
    }

    static void gerar(GerarFolhaDePonto tela) {
        tela.findViewById(R.id.btnGerarFolhaDePontoGerarPDF).performClick();
        idle();
    }

    static int pages(Intent viewer) throws Exception {
        return new PdfReader(ViewPDFTest.pdf(viewer).getAbsolutePath()).getNumberOfPages();
    }

    @Test
    public void theAdminMakesOnePagePerUserAndPatientEachTimeHePressesGerar() throws Exception {
        GerarFolhaDePonto tela = folha();
        ((CheckBox) tela.findViewById(R.id.chkGerarFolhaDePontoFuncionario)).setChecked(true);
        ((CheckBox) tela.findViewById(R.id.chkGerarFolhaDePontoAutonomo)).setChecked(true);
        pick(tela, R.id.btnGerarFolhaDePontoDataInicial, 1, 2, 2025);
        pick(tela, R.id.btnGerarFolhaDePontoDataFinal, 28, 2, 2025);
        gerar(tela);
        Intent viewer = next(tela);
        assertEquals("gerarFolhaDePonto", viewer.getStringExtra("from"));
        assertEquals("", viewer.getStringExtra("maisDe4Checkins"));
        // Two users with one patient each give two pages.
        assertEquals(2, pages(viewer));
        gerar(tela);
        // Pressing again builds a new PDF instead of appending, so there are still two pages.
        assertEquals(2, pages(next(tela)));
        ((CheckBox) tela.findViewById(R.id.chkGerarFolhaDePontoAutonomo)).setChecked(false);
        gerar(tela);
        // With freelancers unchecked, only the employee's page is left.
        assertEquals(1, pages(next(tela)));
    }

    @Test
    public void noUserTypeAMissingDateARangeOver31DaysOrNoDataAreRefused() throws Exception {
        GerarFolhaDePonto tela = folha();
        // Refusals come in a fixed order: no user type first, then a missing date, then the span,
        // then no data.
        gerar(tela);
        assertEquals("Selecione ao menos um tipo de usuário", message());
        ((CheckBox) tela.findViewById(R.id.chkGerarFolhaDePontoAdmin)).setChecked(true);
        pick(tela, R.id.btnGerarFolhaDePontoDataInicial, 1, 1, 2025);
        gerar(tela);
        assertEquals("Ainda existe alguma data não preenchida", message());
        // The picked dates run from day 1 of the first month to day 15 of the next, which is 31
        // plus 14, or 45 days, over the limit.
        pick(tela, R.id.btnGerarFolhaDePontoDataFinal, 15, 2, 2025);
        gerar(tela);
        assertEquals("As datas estão erradas. \nConfira se a diferença de dias não ultrapassa 31", message());
        pick(tela, R.id.btnGerarFolhaDePontoDataInicial, 1, 2, 2025);
        gerar(tela);
        // With the admin type and a valid range there is still nothing to print, since only an
        // employee and a freelancer checked in, and no viewer is started.
        assertEquals("Não existe nenhum item da folha de ponto deste tipo de usuário no intervalo selecionado", message());
        assertNull(next(tela));
    }

    @Test
    public void aRangeAcrossFebruaryKeepsItAndOrdersEachDayByTime() throws Exception {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        db("usuarios/" + uid + "/pacientes/Maria").setValue("Sat Feb 01 08:00:00 UTC 2025");
        // Three pairs: two on day 03 and one on day 10, each check-in at minute 05 before the
        // edits below.
        String a = CheckinFazerTest.pair("02", "03", "8", "03", "9");
        String b = CheckinFazerTest.pair("02", "03", "9", "03", "17");
        String c = CheckinFazerTest.pair("02", "10", "8", "10", "17");
        CheckinFazerTest.send();
        // Stored minute "5" has no leading zero and is printed as stored, so the first check-out
        // reads 9:5.
        db("usuarios/" + uid + "/checkout/" + a + "/minuto").setValue("5");
        // The second check-in moves to 9:30, after the check-out at 9:5, so the day must sort as
        // 8:05, 9:5, 9:30, 17:05.
        db("usuarios/" + uid + "/checkin/" + b + "/minuto").setValue("30");
        // The day-10 check-in loses its checkIn flag; the assertion below looks only at day 3.
        db("usuarios/" + uid + "/checkin/" + c + "/checkIn").removeValue();
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "DIRETOR");
        GerarFolhaDePonto tela = start(GerarFolhaDePonto.class, "from", "gerarFolhaDePonto");
        ((CheckBox) tela.findViewById(R.id.chkGerarFolhaDePontoFuncionario)).setChecked(true);
        // From day 30 to day 1 two months later, across a 28-day February, is 30 days, under the
        // 31-day limit.
        pick(tela, R.id.btnGerarFolhaDePontoDataInicial, 30, 1, 2025);
        pick(tela, R.id.btnGerarFolhaDePontoDataFinal, 1, 3, 2025);
        gerar(tela);
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(ViewPDFTest.pdf(next(tela)).getAbsolutePath()), 1);
        // Page 1 holds the day-3 times in order, followed by that day's label.
        assertTrue(texto.contains("8:05 9:5 9:30 17:05\nDia: 3\n"));
    }
}
