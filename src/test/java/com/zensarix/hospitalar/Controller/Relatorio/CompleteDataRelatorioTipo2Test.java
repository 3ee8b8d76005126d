/*
 * Drives the five-page type-2 report screen through Robolectric: creating it from the patient
 * list, the required-field check for freelancers, an admin viewing, editing, deleting and
 * approving it, PDF export with and without a stored signature, and a freelancer's read-only view.
 * Static helpers seed a patient, build the extras the screen expects, fill and save the pages,
 * reopen a saved report through ListaRelatorio, and drive the PDF menu; ListaRelatorioTest reuses
 * them. Saved reports are found under reports/Maria/<today> by a key that begins with the function
 * name, so a test writes a report before it looks one up with id.
 */
package com.zensarix.hospitalar.Controller.Relatorio;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.UserAdminActivity;
import com.zensarix.hospitalar.Controller.Views.UserAutonomoActivity;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.Model.Paciente;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static com.zensarix.hospitalar.Controller.Gastos.CompleteDataControleGastosTest.*;
import static com.zensarix.hospitalar.Controller.Gastos.ListaControleGastosTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CompleteDataRelatorioTipo2Test extends AppTest {

    /**
     * Used as the date segment of report paths such as reports/Maria/<HOJE>/<key>; it must match
     * the segment the report screens write, or read finds nothing.
     */
    public static final String HOJE = Constant.getCurrentYear() + "/" + Constant.getCurrentMonth() + "/" + Constant.getCurrentDay();

    /** A patient as CompleteDataPaciente registers it. */
    public static void paciente(String nome, String convenio) {
        // Writes the patient to both the full pacientes tree and the patientsBasics name entry,
        // then idles so the writes are in place before the caller starts a screen.
        Paciente paciente = new Paciente();
        paciente.setNome(nome);
        paciente.setDatanascimento("01/02/1950");
        paciente.setNrocarteirinha("777");
        paciente.setConvenio(convenio);
        paciente.setComplexidade("ALTA");
        db("pacientes/" + nome).setValue(paciente);
        db("patientsBasics/" + nome + "/nome").setValue(nome);
        idle();
    }

    /** The extras ListaPacientes sends with the patient. */
    public static String[] criar(String from, String convenio) {
        // Key/value pairs in the order start takes them; the patient is fixed as Maria, so every
        // report a test saves lands under reports/Maria.
        return new String[]{"from", from, "nome", "Maria", "convenio", convenio, "complexidade", "ALTA",
                "carteirinha", "777", "datanascimento", "01/02/1950"};
    }

    public static void click(Activity tela, int id) {
        // The click is followed by idle so dialogs or database writes it causes exist before the
        // next assertion.
        tela.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    public static String show(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** The key of the report of that function saved today. */
    public static String id(String funcao) {
        // Returns the first of today's report keys that begins with "<funcao> - ", so ENFERMEIRO
        // matches "ENFERMEIRO - ..." but not a key that only starts with the same letters; if read
        // gives null because nothing was saved today, keySet throws.
        for (Object key : ((Map<?, ?>) read("reports/Maria/" + HOJE)).keySet()) {
            if (key.toString().startsWith(funcao + " - ")) return key.toString();
        }
        return null;
    }

    /** Fills the five pages and saves; returns the screen left at the success alert. */
    public static CompleteDataRelatorioTipo2 writeType2(String from, boolean lastPage) {
        // Page 1 gets a start date, the diagnosis and the second current-situation radio, which is
        // read back later as situacaoPaciente "2".
        CompleteDataRelatorioTipo2 tela = start(CompleteDataRelatorioTipo2.class, criar(from, "FUNDAFFEMG"));
        type(tela, R.id.edtRelatorio2InicioAtendimento, "01/01/2024");
        type(tela, R.id.edtRelatorio2DiagosticoMedico, "AVC");
        click(tela, R.id.rbRelatorio2SituacaoAtual2);
        // Page 1's submit button moves to page 2, and from there the second submit button moves
        // on; after each click the counter must read page/5, e.g. 3/5 after the second click.
        for (int page = 2; page <= 5; page++) {
            click(tela, page == 2 ? R.id.btnRelatorio2Submit : R.id.btnRelatorio2Submit2);
            assertEquals(page + "/5", show(tela, R.id.txtRelatorio2NumPag2));
            // Pages 2 to 4 always get "texto 2" to "texto 4"; with lastPage false page 5 stays
            // empty, which is how the required-field error is reached.
            if (page < 5 || lastPage) type(tela, R.id.edtRelatorio2TextoRelatorio2, "texto " + page);
        }
        // On page 5 the second button has become the save button.
        assertEquals("SALVAR RELATÓRIO", show(tela, R.id.btnRelatorio2Submit2));
        click(tela, R.id.btnRelatorio2Submit2);
        // With every page filled the save asks for confirmation and this accepts it, leaving the
        // success alert open; without lastPage the press is skipped because the caller expects the
        // error alert.
        if (lastPage) press(DialogInterface.BUTTON_POSITIVE);
        return tela;
    }

    /** Opens the first report of the function from ListaRelatorio, as the admin's list does. */
    public static Activity fromList(String from, String funcao, String nomeFuncionario) {
        // Month and year are today's, and function and employee name filter the days shown, so the
        // list holds only reports saved during this test.
        ListaRelatorio lista = start(ListaRelatorio.class, "from", from, "funcaoSelected", funcao, "nomeFuncionario", nomeFuncionario,
                "mesSelected", Constant.getCurrentMonth(), "anoSelected", Constant.getCurrentYear(), "nome", "Maria",
                "convenio", "FUNDAFFEMG", "complexidade", "ALTA", "carteirinha", "777", "datanascimento", "01/02/1950");
        // The first cell is today's day, since the tests save reports only today; the screen the
        // tap launches is then started from its intent.
        cell(lista, R.id.viewListViewListaRelatorios, 0).findViewById(R.id.imgCellBackground).performClick();
        return open(next(lista));
    }

    public static Intent pdf(Activity tela, int button) {
        // The button decides the signature: NEGATIVE exports without it and POSITIVE with it, as
        // pdfWithAndWithoutTheSignature uses them.
        shadowOf(tela).clickMenuItem(R.id.menuRelatorio_PDF);
        assertEquals("Confirma abrir o relatório em PDF?", message());
        press(button);
        // Export may finish off the main thread, so this polls up to 100 times, sleeping 20 ms and
        // advancing the main looper 250 ms per round, about 2 s of real time; null means no screen
        // was launched.
        for (int i = 0; i < 100; i++) {
            Intent intent = next(tela);
            if (intent != null) return intent;
            // An interrupt becomes a test failure instead of being swallowed.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return null;
    }

    public static void assertPdf(Intent intent) throws Exception {
        // The intent must target ViewPDF and the file at its pdfPath extra must begin with the
        // bytes %PDF, the PDF file header; ISO-8859-1 maps each byte to one char, so the first
        // four chars are exactly those bytes.
        assertEquals(ViewPDF.class.getName(), intent.getComponent().getClassName());
        byte[] bytes = Files.readAllBytes(new File(intent.getStringExtra("pdfPath")).toPath());
        assertTrue(new String(bytes, 0, 4, "ISO-8859-1").equals("%PDF"));
    }

    @Test
    public void adminWritesTheFivePagesForAPlanThatPicksType2() {
        // Two patients on different plans: one tap must open the type-1 screen and the other the
        // type-2 screen, so the report type follows the patient's convenio.
        user("Bia", "ADMINISTRATIVO");
        paciente("Maria", "FUNDAFFEMG");
        paciente("Jose", "UNIMED");
        com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes pacientes =
                start(com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes.class, "from", "criarRelatorio");
        cell(pacientes, R.id.viewListViewListaPacientes, 0).findViewById(R.id.imgCellBackground).performClick();
        idle();
        assertEquals(CompleteDataRelatorioTipo1.class.getName(), next(pacientes).getComponent().getClassName());
        // A fresh list is started for the second tap; cell 1 is the patient whose plan picks type
        // 2.
        pacientes = start(com.zensarix.hospitalar.Controller.Pacientes.ListaPacientes.class, "from", "criarRelatorio");
        cell(pacientes, R.id.viewListViewListaPacientes, 1).findViewById(R.id.imgCellBackground).performClick();
        idle();
        Intent tipo2 = next(pacientes);
        assertEquals(CompleteDataRelatorioTipo2.class.getName(), tipo2.getComponent().getClassName());
        // Patient extras are passed on to the report screen, checked here through the card number.
        assertEquals("777", tipo2.getStringExtra("carteirinha"));

        CompleteDataRelatorioTipo2 tela = writeType2("criarRelatorio", true);
        assertEquals("Relatório(s) SALVO(s) com sucesso!", message());
        String id = id("ENFERMEIRO");
        // The saved report keeps the radio choice as the string "2", page 5's text as texto5, the
        // author's name and approved false.
        Map<?, ?> salvo = (Map<?, ?>) read("reports/Maria/" + HOJE + "/" + id);
        assertEquals("2", salvo.get("situacaoPaciente"));
        assertEquals("texto 5", salvo.get("texto5"));
        assertEquals("Bia", salvo.get("nomeFuncionario"));
        assertEquals(false, salvo.get("approved"));
        // An unapproved report is also stored, field for field, under reportsNotApproved with the
        // same date and key.
        assertEquals(salvo, read("reportsNotApproved/Maria/" + HOJE + "/" + id));
        // relatorio2ID in preferences is 0 after a save, or was never set.
        assertEquals(0, prefs().getInt("relatorio2ID", 0));
        // Accepting the success alert sends an admin to the admin home.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UserAdminActivity.class.getName(), next(tela).getComponent().getClassName());
    }

    @Test
    public void freelancerMustFillEveryField() {
        // The freelancer leaves page 5's text empty, so saving shows the missing-field error and
        // nothing is written under reports/Maria.
        user("Ana", "AUTONOMO");
        CompleteDataRelatorioTipo2 tela = writeType2("criarRelatorioAutonomo", false);
        assertTrue(message().startsWith("Erro!\nExistem campos não preenchidos."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("reports/Maria"));
        // Filling the one empty field on the still-open screen passes the check, and the save then
        // asks for confirmation.
        type(tela, R.id.edtRelatorio2TextoRelatorio2, "texto 5");
        click(tela, R.id.btnRelatorio2Submit2);
        assertEquals("Confirma salvar o relatório?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ana", read("reportsNotApproved/Maria/" + HOJE + "/" + id("ENFERMEIRO") + "/nomeFuncionario"));
        // The second press closes the success alert and sends a freelancer to the freelancer home.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UserAutonomoActivity.class.getName(), next(tela).getComponent().getClassName());
    }

    @Test
    public void adminViewsEditsApprovesAndDeletes() {
        // A freelancer writes the report; an admin then opens it through the list filtered by that
        // freelancer's name.
        user("Ana", "AUTONOMO");
        writeType2("criarRelatorioAutonomo", true);
        String id = id("ENFERMEIRO");
        user("Bia", "ADMINISTRATIVO");
        Activity tela = fromList("verRelatorio", "ENFERMEIRO", "Ana");
        assertEquals("AVC", show(tela, R.id.edtRelatorio2DiagosticoMedico));
        // In view mode the page-1 button edits instead of advancing.
        assertEquals("EDITAR RELATÓRIO", show(tela, R.id.btnRelatorio2Submit));
        // Moving to page 2 and back shows the header built from the report, including the author's
        // name.
        click(tela, R.id.btnRelatorio2Right);
        click(tela, R.id.btnRelatorio2Left2);
        assertTrue(show(tela, R.id.txtRelatorio2Cabecalho1).contains("Profissional responsável: Ana\n"));
        type(tela, R.id.edtRelatorio2DiagosticoMedico, "AVC isquêmico");
        click(tela, R.id.btnRelatorio2Submit);
        assertEquals("Confirma editar o relatório?", message());
        // Confirming rewrites diagnosticoMedico under the same report key.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("AVC isquêmico", read("reports/Maria/" + HOJE + "/" + id + "/diagnosticoMedico"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The success alert leads back to ListaRelatorio with the patient extras kept.
        Intent back = next(tela);
        assertEquals(ListaRelatorio.class.getName(), back.getComponent().getClassName());
        assertEquals("777", back.getStringExtra("carteirinha"));
        assertEquals("ALTA", back.getStringExtra("complexidade"));

        tela = fromList("verRelatorio", "ENFERMEIRO", "Ana");
        // Delete asks for confirmation; as this was Maria's only report, both her reports and
        // reportsNotApproved nodes are then gone.
        click(tela, R.id.btnRelatorio2Deletar);
        assertEquals("Confirma DELETAR o relatório?\n\nEsta ação é irreversível.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("reports/Maria"));
        assertNull(read("reportsNotApproved/Maria"));

        // A second freelancer and admin check approval: approved becomes true and the copy under
        // reportsNotApproved is removed.
        user("Caio", "AUTONOMO");
        writeType2("criarRelatorioAutonomo", true);
        id = id("ENFERMEIRO");
        user("Bia2", "ADMINISTRATIVO");
        tela = fromList("verRelatorio", "ENFERMEIRO", "Caio");
        shadowOf(tela).clickMenuItem(R.id.menuRelatorio_Aprovar);
        assertEquals("Confirma a APROVAÇÃO deste (s) relatório (s)?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, read("reports/Maria/" + HOJE + "/" + id + "/approved"));
        assertNull(read("reportsNotApproved/Maria"));
    }

    @Test
    public void pdfWithAndWithoutTheSignature() throws Exception {
        String ana = user("Ana", "AUTONOMO");
        writeType2("criarRelatorioAutonomo", true);
        user("Bia", "ADMINISTRATIVO");
        // Storage permission is granted before export, which writes the PDF file.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity tela = fromList("verRelatorio", "ENFERMEIRO", "Ana");
        Intent semAssinatura = pdf(tela, DialogInterface.BUTTON_NEGATIVE);
        assertPdf(semAssinatura);
        // fromTipo names the report type the viewer returns to; type 2 gives "2".
        assertEquals("2", semAssinatura.getStringExtra("fromTipo"));

        // A blue 8x4 PNG is written to a temp file and its file URI saved as the author's
        // signature, so the next export has an image to embed.
        File png = File.createTempFile("assinatura", ".png");
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        db("usuarios/" + ana + "/usuario/assinatura").setValue("file://" + png.getAbsolutePath());
        tela = fromList("verRelatorio", "ENFERMEIRO", "Ana");
        Intent comAssinatura = pdf(tela, DialogInterface.BUTTON_POSITIVE);
        assertPdf(comAssinatura);
        ViewPDF view = open(comAssinatura);
        // The viewer's back item returns to the type-2 report screen, carrying the patient extras
        // again.
        shadowOf(view).clickMenuItem(R.id.menupdfback);
        Intent back = next(view);
        assertEquals(CompleteDataRelatorioTipo2.class.getName(), back.getComponent().getClassName());
        assertEquals("777", back.getStringExtra("carteirinha"));
    }

    @Test
    public void freelancerViewsOwnReportReadOnly() {
        user("Ana", "AUTONOMO");
        writeType2("criarRelatorioAutonomo", true);
        // The freelancer's own list takes no function or employee filter, so both are null.
        Activity tela = fromList("verRelatorioAutonomo", null, null);
        assertEquals("VOLTAR", show(tela, R.id.btnRelatorio2Submit));
        // Read-only: fields and radios are disabled and the approve and PDF items hidden.
        assertFalse(tela.findViewById(R.id.edtRelatorio2DiagosticoMedico).isEnabled());
        assertFalse(tela.findViewById(R.id.rbRelatorio2SituacaoAtual1).isEnabled());
        // A RoboMenu is filled by calling onCreateOptionsMenu directly so item visibility can be
        // checked.
        Menu menu = new RoboMenu(tela);
        tela.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menuRelatorio_Aprovar).isVisible());
        assertFalse(menu.findItem(R.id.menuRelatorio_PDF).isVisible());
        // The page-1 button now only goes back, keeping the freelancer's from value.
        click(tela, R.id.btnRelatorio2Submit);
        assertEquals("verRelatorioAutonomo", next(tela).getStringExtra("from"));
    }
}
