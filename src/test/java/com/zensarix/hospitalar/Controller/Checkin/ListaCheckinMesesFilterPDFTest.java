/*
 * Drives the admin's date-range PDF screen under Robolectric. filtro seeds an employee's check-ins
 * and opens the screen as an admin, pick sets each date through the calendar dialog, and gerar
 * presses the generate button. Each test then reads one of three results: the intent that opens
 * the viewer, the dialog message left behind, or the text iText extracts from page 1 of the
 * written PDF. Both dates are validated only when gerar is clicked, so a test can set one date,
 * try, and set the other.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.app.Activity;
import android.content.Intent;
import android.widget.CalendarView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zensarix.hospitalar.Controller.Checkin.CheckinFazerTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ListaCheckinMesesFilterPDFTest extends AppTest {

    /** Opens a date button's calendar dialog and picks a day in it (month 1-12), as a tap on the day does. */
    static void pick(Activity tela, int botao, int dia, int mes, int ano) throws Exception {
        tela.findViewById(botao).performClick();
        CalendarView calendario = ShadowDialog.getLatestDialog().findViewById(R.id.alertCalendarView);
        // CalendarView passes taps to a delegate object kept in its private mDelegate field.
        // Reading the listener from that delegate lets the test fire the same callback a real tap
        // fires.
        Field campo = CalendarView.class.getDeclaredField("mDelegate");
        campo.setAccessible(true);
        Object delegate = campo.get(calendario);
        Class<?> c = delegate.getClass();
        // getDeclaredField sees only one class's own fields, and the listener field may be
        // declared on a superclass of the delegate's concrete class. The loop therefore climbs the
        // hierarchy until the lookup succeeds.
        while (true) {
            try {
                campo = c.getDeclaredField("mOnDateChangeListener");
                break;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        // The listener takes a zero-based month, so mes 2 (February) is passed as 1, while the day
        // and year go as given.
        campo.setAccessible(true);
        ((CalendarView.OnDateChangeListener) campo.get(delegate)).onSelectedDayChange(calendario, ano, mes - 1, dia);
        idle();
    }

    /**
     * Seeds three check-in/checkout pairs for the employee. There is one on the 3rd and one
     * running overnight from the 27th into the 28th, both in February, and a third in April. It
     * then switches to an admin account and opens the filter from verCheckin with the patient and
     * employee names.
     */
    static ListaCheckinMesesFilterPDF filtro() {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        CheckinFazerTest.pair("02", "03", "8", "03", "17");
        CheckinFazerTest.pair("02", "27", "22", "28", "6");
        CheckinFazerTest.pair("04", "29", "8", "29", "17");
        CheckinFazerTest.send();
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "DIRETOR");
        return start(ListaCheckinMesesFilterPDF.class, "from", "verCheckin", "nomePaciente", "Maria", "databaseid", uid, "nomeFuncionario", "Ana");
    }

    static void gerar(ListaCheckinMesesFilterPDF tela) {
        tela.findViewById(R.id.btnFiltroFolhaDePontoGerarPDF).performClick();
        idle();
    }

    @Test
    public void theAdminExportsADateRangeToPdf() throws Exception {
        ListaCheckinMesesFilterPDF tela = filtro();
        pick(tela, R.id.btnFiltroFolhaDePontoDataInicial, 1, 2, 2025);
        pick(tela, R.id.btnFiltroFolhaDePontoDataFinal, 28, 2, 2025);
        // The final-date button shows the picked day as day/month/year without zero padding.
        assertEquals("28/2/2025", ((android.widget.Button) tela.findViewById(R.id.btnFiltroFolhaDePontoDataFinal)).getText().toString());
        gerar(tela);
        Intent viewer = next(tela);
        assertEquals("verCheckin", viewer.getStringExtra("from"));
        // mesSelected carries the range's month unpadded, "2" for February.
        assertEquals("2", viewer.getStringExtra("mesSelected"));
        ViewPDFTest.pdf(viewer);
    }

    @Test
    public void aRangeAcrossTheEndOfAprilListsOnlyItsRealDays() throws Exception {
        // Covers 28 April to 3 May 2025. April has 30 days, so the labels must jump from 30 to 1
        // with no 31.
        String texto = firstPage(28, 4, 3, 5);
        // Collects every "Dia: N" label of the page in order, each followed by a space, for
        // comparison with the expected sequence.
        Matcher dia = Pattern.compile("Dia: (\\d+)").matcher(texto);
        StringBuilder dias = new StringBuilder();
        while (dia.find()) dias.append(dia.group(1)).append(' ');
        assertEquals("28 29 30 1 2 3 ", dias.toString());
    }

    @Test
    public void missingDatesARangeOver31DaysOrAnEmptyRangeAreRefused() throws Exception {
        ListaCheckinMesesFilterPDF tela = filtro();
        // Only the start date is set, so generation stops at the missing-date check.
        pick(tela, R.id.btnFiltroFolhaDePontoDataInicial, 1, 1, 2025);
        gerar(tela);
        assertEquals("Ainda existe alguma data não preenchida", message());
        // 1 January to 15 February spans 45 days, which is over the 31-day limit.
        pick(tela, R.id.btnFiltroFolhaDePontoDataFinal, 15, 2, 2025);
        gerar(tela);
        assertEquals("As datas estão erradas. \nConfira se a diferença de dias não ultrapassa 31", message());
        // 5 to 20 February fits the limit but holds none of the seeded pairs (the 3rd and the 27th
        // to 28th). The screen reports an empty range and starts no activity.
        pick(tela, R.id.btnFiltroFolhaDePontoDataInicial, 5, 2, 2025);
        pick(tela, R.id.btnFiltroFolhaDePontoDataFinal, 20, 2, 2025);
        gerar(tela);
        assertEquals("Não existe nenhum checkin deste funcionário neste paciente no intervalo selecionado", message());
        assertNull(next(tela));
    }

    @Test
    public void aRangeFromLateJanuaryToEarlyMarchKeepsFebruary() throws Exception {
        // 30 January to 1 March crosses two month ends. The seeded 8:05 and 17:05 times of the 3rd
        // must still appear, followed by two dashes, right before the "Dia: 3" label.
        String texto = firstPage(30, 1, 1, 3);
        assertTrue(texto.contains("8:05 17:05 - -\nDia: 3\n"));
    }

    /** Text of the first page of the PDF made for the 2025 range from dia1/mes1 to dia2/mes2. */
    private static String firstPage(int dia1, int mes1, int dia2, int mes2) throws Exception {
        ListaCheckinMesesFilterPDF tela = filtro();
        pick(tela, R.id.btnFiltroFolhaDePontoDataInicial, dia1, mes1, 2025);
        pick(tela, R.id.btnFiltroFolhaDePontoDataFinal, dia2, mes2, 2025);
        gerar(tela);
        // PdfTextExtractor counts pages from 1. ViewPDFTest.pdf checks the file's path and header
        // before the file is parsed.
        return PdfTextExtractor.getTextFromPage(new PdfReader(ViewPDFTest.pdf(next(tela)).getAbsolutePath()), 1);
    }
}
