/*
 * Robolectric tests for the type-1 report screen, using helpers imported from the expense and
 * type-2 report tests. A freelancer writes a report; an empty text is rejected, and a saved text
 * is checked under both "reports" and "reportsNotApproved" for patient Maria, today's date and the
 * ENFERMEIRO id. An admin then reopens the same report from the list to edit, approve, build a PDF
 * and delete. Each step is checked against the stored data.
 */
package com.zensarix.hospitalar.Controller.Relatorio;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import java.util.Map;

import static com.zensarix.hospitalar.Controller.Gastos.CompleteDataControleGastosTest.*;
import static com.zensarix.hospitalar.Controller.Gastos.ListaControleGastosTest.*;
import static com.zensarix.hospitalar.Controller.Relatorio.CompleteDataRelatorioTipo2Test.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CompleteDataRelatorioTipo1Test extends AppTest {

    /**
     * Starts the screen with the intent criar builds for the given "from" and "UNIMED" and submits
     * the text. A non-empty text brings up the save confirmation, which is accepted here. An empty
     * text shows the error dialog instead, which is left for the caller.
     */
    static CompleteDataRelatorioTipo1 writeType1(String from, String texto) {
        CompleteDataRelatorioTipo1 tela = start(CompleteDataRelatorioTipo1.class, criar(from, "UNIMED"));
        type(tela, R.id.edtRelatorio1Texto, texto);
        click(tela, R.id.btnRelatorio1Submit);
        if (!texto.isEmpty()) press(DialogInterface.BUTTON_POSITIVE);
        return tela;
    }

    @Test
    public void freelancerWritesAType1Report() {
        user("Ana", "AUTONOMO");
        CompleteDataRelatorioTipo1 tela = writeType1("criarRelatorioAutonomo", "");
        assertTrue(message().startsWith("Erro!\nExistem campos não preenchidos."));
        press(DialogInterface.BUTTON_POSITIVE);
        // The header shows the ENFERMEIRO function, the same id the saved report is keyed by
        // below.
        assertTrue(show(tela, R.id.txtRelatorio1Cabecalho).contains("Função do funcionário: ENFERMEIRO\n"));
        type(tela, R.id.edtRelatorio1Texto, "Paciente estável");
        click(tela, R.id.btnRelatorio1Submit);
        assertEquals("Confirma salvar o relatório?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Relatório(s) SALVO(s) com sucesso!", message());
        Map<?, ?> salvo = (Map<?, ?>) read("reports/Maria/" + HOJE + "/" + id("ENFERMEIRO"));
        assertEquals("1", salvo.get("tipoRelatorio"));
        assertEquals("Paciente estável", salvo.get("texto"));
        assertEquals("Ana", salvo.get("nomeFuncionario"));
        // The unapproved copy must equal the main record field for field.
        assertEquals(salvo, read("reportsNotApproved/Maria/" + HOJE + "/" + id("ENFERMEIRO")));
        // After a save, "relatorio1ID" in the preferences must read 0.
        assertEquals(0, prefs().getInt("relatorio1ID", 0));
        // Dismissing the success dialog goes back to the freelancer home screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UserAutonomoActivity.class.getName(), next(tela).getComponent().getClassName());
    }

    @Test
    public void adminEditsApprovesMakesPdfAndDeletes() throws Exception {
        user("Ana", "AUTONOMO");
        writeType1("criarRelatorioAutonomo", "Paciente estável");
        String id = id("ENFERMEIRO");
        user("Bia", "ADMINISTRATIVO");
        Activity tela = fromList("verRelatorio", "ENFERMEIRO", "Ana");
        assertEquals("Paciente estável", show(tela, R.id.edtRelatorio1Texto));
        assertTrue(show(tela, R.id.txtRelatorio1Cabecalho).contains("Profissional responsável: Ana\n"));
        type(tela, R.id.edtRelatorio1Texto, "Paciente estável, sem febre");
        click(tela, R.id.btnRelatorio1Submit);
        assertEquals("Confirma editar o relatório?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Paciente estável, sem febre", read("reports/Maria/" + HOJE + "/" + id + "/texto"));

        tela = fromList("verRelatorio", "ENFERMEIRO", "Ana");
        shadowOf(tela).clickMenuItem(R.id.menuRelatorio_Aprovar);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, read("reports/Maria/" + HOJE + "/" + id + "/approved"));
        // Approving sets "approved" to true and removes Maria's whole entry from
        // "reportsNotApproved".
        assertNull(read("reportsNotApproved/Maria"));

        // Storage permission is granted before the PDF step. Here pdf answers with the negative
        // button.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tela = fromList("verRelatorio", "ENFERMEIRO", "Ana");
        Intent semAssinatura = pdf(tela, DialogInterface.BUTTON_NEGATIVE);
        assertPdf(semAssinatura);
        ViewPDF view = open(semAssinatura);
        // The PDF viewer's back item returns to a CompleteDataRelatorioTipo1 screen, not to the
        // list.
        shadowOf(view).clickMenuItem(R.id.menupdfback);
        tela = open(next(view));
        assertEquals(CompleteDataRelatorioTipo1.class, tela.getClass());

        click(tela, R.id.btnRelatorio1Deletar);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the only report clears Maria's whole entry under "reports".
        assertNull(read("reports/Maria"));
        assertEquals("Relatório(s) DELETADO(s) com sucesso!", message());
    }
}
