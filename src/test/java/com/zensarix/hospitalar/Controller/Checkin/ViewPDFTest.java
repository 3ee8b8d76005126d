/*
 * Checks the PDF path end to end. pdf asserts where the report file lands and that it starts with
 * the PDF signature, and shared asserts that an intent hands that file on through the app's
 * FileProvider with a read grant. The tests drive the month report from ListaCheckin into ViewPDF
 * and its share menu, or call TemplatePDF directly. A fresh FileProvider is registered before each
 * test so its URIs resolve against that test's storage folder, and each test grants storage
 * permission before a report is written.
 */
package com.zensarix.hospitalar.Controller.Checkin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.Model.TemplatePDF;
import com.zensarix.hospitalar.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import static com.zensarix.hospitalar.Controller.Checkin.CheckinFazerTest.message;
import static com.zensarix.hospitalar.Controller.Checkin.CheckinFazerTest.press;
import static com.zensarix.hospitalar.Controller.Checkin.ListaCheckinTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewPDFTest extends AppTest {

    /** The PDF TemplatePDF wrote: the path ViewPDF was given, under the external storage folder, starting with "%PDF". */
    static File pdf(Intent viewer) throws IOException {
        // The viewer receives the file path in the pdfPath extra, and the path must be
        // PDF/Relatorio.pdf under external storage.
        File file = new File(viewer.getStringExtra("pdfPath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PDF/Relatorio.pdf").getAbsolutePath(), file.getAbsolutePath());
        // Reads the first four bytes. A short read would return fewer than 4, so the count is
        // checked before the bytes are compared with "%PDF".
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals("%PDF".getBytes(), head);
        return file;
    }

    static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, filled when the provider starts,
     * while every test here has its own external storage folder: the provider is started afresh.
     */
    @Before
    public void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        FileProvider provider = new FileProvider();
        // Provider info is resolved with GET_META_DATA so the attached provider can read its
        // file-path configuration from the manifest meta-data.
        provider.attachInfo(app(), app().getPackageManager().resolveContentProvider("com.zensarix.hospitalar.fileprovider", PackageManager.GET_META_DATA));
        // Registering the provider under its authority routes the content resolver's queries in
        // shared to this instance.
        ShadowContentResolver.registerProviderInternal("com.zensarix.hospitalar.fileprovider", provider);
    }

    /** The intent hands the PDF on as a content URI of the app's FileProvider, with a read grant, and the provider answers for that file. */
    static void shared(Intent intent, Uri uri, File file) throws IOException {
        // The URI must be exactly the one FileProvider builds for this file, so the intent points
        // at no other path.
        assertEquals(FileProvider.getUriForFile(app(), "com.zensarix.hospitalar.fileprovider", file), uri);
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // FileProvider answers a query with the display name and size of the file behind the URI,
        // and both are compared with the file on disk.
        try (Cursor row = app().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Relatorio.pdf", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void theAdminOpensTheMonthPdfAndSharesItByEmailOrWhatsapp() throws IOException {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        CheckinFazerTest.pair("02", "03", "8", "03", "17");
        CheckinFazerTest.send();
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "DIRETOR");
        allowStorage();
        ListaCheckin lista = ListaCheckinTest.open("verCheckin", uid);
        lista.onOptionsItemSelected(new RoboMenuItem(R.id.menuListaCheckin_PDF));
        // The PDF menu first asks for confirmation, and the positive button starts ViewPDF with
        // the report.
        assertEquals("Confirma abrir o relatório em PDF?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent viewer = next(lista);
        assertEquals(ViewPDF.class.getName(), viewer.getComponent().getClassName());
        assertEquals("verCheckin", viewer.getStringExtra("from"));
        File file = pdf(viewer);

        ViewPDF tela = open(ViewPDF.class, viewer);
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.menupdfshare));
        // In the share dialog, the positive button builds an email intent addressed to the admin
        // account's email. The negative button builds the other share intent, typed
        // application/pdf, and both attach the same file.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent email = next(tela);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"chefe@casa.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        shared(email, email.getParcelableExtra(Intent.EXTRA_STREAM), file);
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.menupdfshare));
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent whatsapp = next(tela);
        assertEquals("application/pdf", whatsapp.getType());
        shared(whatsapp, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM), file);
        tela.onBackPressed();
        // Back from the viewer leads to the months list, not to ListaCheckin.
        assertEquals(ListaCheckinMeses.class.getName(), next(tela).getComponent().getClassName());
    }

    @Test
    public void aReportOpensInThePdfReaderThroughTheFileProvider() throws IOException {
        allowStorage();
        // TemplatePDF is used on its own here. Opening it, writing one paragraph and closing it
        // produce a file at the same path the month report uses.
        TemplatePDF pdf = new TemplatePDF(app());
        pdf.openDocument();
        pdf.addParagraph("Relatório", 12);
        pdf.closeDocument();
        android.app.Activity tela = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // A plain Activity is enough to host appViewPDF, which starts a view intent for the file.
        pdf.appViewPDF(tela);
        Intent leitor = next(tela);
        assertEquals(Intent.ACTION_VIEW, leitor.getAction());
        assertEquals("application/pdf", leitor.getType());
        shared(leitor, leitor.getData(), new File(Environment.getExternalStorageDirectory(), "PDF/Relatorio.pdf"));
    }
}
