package com.zensarix.hospitalar.Controller.Checkin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.ViewPDF;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import static com.zensarix.hospitalar.Controller.Checkin.CheckinFazerTest.message;
import static com.zensarix.hospitalar.Controller.Checkin.CheckinFazerTest.press;
import static com.zensarix.hospitalar.Controller.Checkin.ListaCheckinTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ViewPDFTest extends AppTest {

    /** The PDF TemplatePDF wrote: the path ViewPDF was given, under the external storage folder, starting with "%PDF". */
    static File pdf(Intent viewer) throws IOException {
        File file = new File(viewer.getStringExtra("pdfPath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PDF/Relatorio.pdf").getAbsolutePath(), file.getAbsolutePath());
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

    @Test
    public void theAdminOpensTheMonthPdfAndSharesItByEmailOrWhatsapp() throws IOException {
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        CheckinFazerTest.pair("02", "03", "8", "03", "17");
        CheckinFazerTest.send();
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "DIRETOR");
        allowStorage();
        ListaCheckin lista = ListaCheckinTest.open("verCheckin", uid);
        lista.onOptionsItemSelected(new RoboMenuItem(R.id.menuListaCheckin_PDF));
        assertEquals("Confirma abrir o relatório em PDF?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent viewer = next(lista);
        assertEquals(ViewPDF.class.getName(), viewer.getComponent().getClassName());
        assertEquals("verCheckin", viewer.getStringExtra("from"));
        File file = pdf(viewer);

        ViewPDF tela = open(ViewPDF.class, viewer);
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.menupdfshare));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent email = next(tela);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"chefe@casa.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.menupdfshare));
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent whatsapp = next(tela);
        assertEquals("application/pdf", whatsapp.getType());
        assertEquals(Uri.fromFile(file), whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        tela.onBackPressed();
        assertEquals(ListaCheckinMeses.class.getName(), next(tela).getComponent().getClassName());
    }
}
