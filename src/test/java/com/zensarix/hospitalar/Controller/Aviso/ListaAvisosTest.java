/*
 * Tests the notice list for an employee and for the admin, seeding notices with criarAviso. cells
 * renders every adapter row and labels it by its background drawable resource, so read or unread
 * state can be compared as text. tap clicks a row's background and returns the screen that was
 * started, or null when a dialog appears instead; open builds an activity from a captured Intent
 * so the tests can follow navigation from screen to screen. The "from" extra carries role and mode
 * (funcionariover, adminver, admineditar) between list and editor. Opening a notice writes a read
 * mark under its lidos node, keyed by user id.
 */
package com.zensarix.hospitalar.Controller.Aviso;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Controller.Views.UserFuncionarioActivity;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.zensarix.hospitalar.Controller.Aviso.CompleteDataAvisoTest.criarAviso;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ListaAvisosTest extends AppTest {

    /** Each cell's text, marked "(novo)" on the unread (blue) background and "(lido)" on the read (gray) one. */
    public static String cells(ListaAvisos lista) {
        // Each row is built fresh with getView(i, null, ...), so it reflects the adapter data even
        // before layout. With no adapter the loop is skipped and the result is empty. Any
        // background other than the two known resources adds " ?", which makes the string
        // comparison fail.
        ListView listView = lista.findViewById(R.id.viewListViewListaAvisos);
        StringBuilder texto = new StringBuilder();
        for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
            View cell = listView.getAdapter().getView(i, null, listView);
            int bg = shadowOf(((ImageView) cell.findViewById(R.id.imgCellBackground)).getDrawable()).getCreatedFromResId();
            texto.append(((TextView) cell.findViewById(R.id.txtCellText)).getText())
                    .append(bg == R.mipmap.imgcellbgblue ? " (novo)" : bg == R.mipmap.imgcellbggray1 ? " (lido)" : " ?").append("; ");
        }
        return texto.toString();
    }

    public static Intent tap(ListaAvisos lista, int position) {
        ListView listView = lista.findViewById(R.id.viewListViewListaAvisos);
        // The click goes to the background image of a freshly built cell, so this works only if
        // getView attaches the listener to that image.
        listView.getAdapter().getView(position, null, listView).findViewById(R.id.imgCellBackground).performClick();
        idle();
        // Null when the tap opened a dialog instead of a screen, as the admin test expects.
        return shadowOf(lista).getNextStartedActivity();
    }

    static <T extends android.app.Activity> T open(Class<T> tela, Intent intent) {
        // setup() runs create, start, resume and visible; idle() then runs the data loads queued
        // on the main looper.
        T activity = Robolectric.buildActivity(tela, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void anEmployeeListsOnlyTheirNoticesUnreadApartAndOpeningOneMarksItRead() {
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        criarAviso("Para todos", true, true);
        criarAviso("Só autônomos", false, true);
        criarAviso("Só funcionários", true, false);
        String uid = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");

        ListaAvisos lista = start(ListaAvisos.class, "from", "funcionariover");
        assertEquals("AVISOS", lista.getTitle().toString());
        // Of the three notices, the freelancer-only one is hidden from an employee; the other two
        // keep creation order and both start unread.
        assertEquals("Para todos (novo); Só funcionários (novo); ", cells(lista));
        // After filtering, position 1 is the employee-only notice.
        Intent ver = tap(lista, 1);
        assertEquals(CompleteDataAviso.class.getName(), ver.getComponent().getClassName());
        assertEquals("funcionariover", ver.getStringExtra("from"));
        CompleteDataAviso aviso = open(CompleteDataAviso.class, ver);
        assertEquals("Só funcionários", ((EditText) aviso.findViewById(R.id.edtCompleteDataAvisoActivityTexto)).getText().toString());
        String caminho = "listaAvisos/" + Constant.getCurrentYear() + "/" + Constant.getCurrentMonth() + "/" + Constant.getCurrentDay() + "/" + ver.getStringExtra("id");
        // Opening the editor is enough to record the read mark, whose value under lidos/<uid> is
        // the current date string.
        assertEquals(Constant.getCurrentDate(), read(caminho + "/lidos/" + uid));

        aviso.onBackPressed();
        Intent volta = shadowOf(aviso).getNextStartedActivity();
        assertEquals(ListaAvisos.class.getName(), volta.getComponent().getClassName());
        lista = open(ListaAvisos.class, volta);
        // Going back restarts the list with the same from extra, and the opened row now shows the
        // gray background.
        assertEquals("Para todos (novo); Só funcionários (lido); ", cells(lista));
        lista.onBackPressed();
        assertEquals(UserFuncionarioActivity.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAdminListsAllEditsOneKeepingItsReadMarksAndViewsOne() {
        criarAviso("Para todos", true, true);
        criarAviso("Só autônomos", false, true);
        String ana = account("Ana", "ana@casa.com", "FUNCIONARIO", "ENFERMEIRO");
        ListaAvisos lista = start(ListaAvisos.class, "from", "funcionariover");
        // The employee opens the first notice only to leave a read mark, which the later edit has
        // to keep.
        open(CompleteDataAviso.class, tap(lista, 0));
        account("Bia", "bia@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");

        lista = start(ListaAvisos.class, "from", "adminver");
        // The admin sees every notice, including the freelancer-only one; both are blue because
        // read state is per user and the admin has read neither.
        assertEquals("Para todos (novo); Só autônomos (novo); ", cells(lista));
        // An admin tap opens an edit-or-view choice instead of a screen, so nothing has been
        // started yet.
        assertNull(tap(lista, 0));
        AlertDialog escolha = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive means edit and sends from=admineditar together with the notice's ano, mes, dia
        // and id extras.
        escolha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent editar = shadowOf(lista).getNextStartedActivity();
        assertEquals("admineditar", editar.getStringExtra("from"));
        CompleteDataAviso tela = open(CompleteDataAviso.class, editar);
        EditText texto = tela.findViewById(R.id.edtCompleteDataAvisoActivityTexto);
        assertEquals("Para todos", texto.getText().toString());
        texto.setText("Para todos, atualizado");
        tela.findViewById(R.id.btnCompleteDataAvisoActivitySubmit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String caminho = "listaAvisos/" + editar.getStringExtra("ano") + "/" + editar.getStringExtra("mes") + "/" + editar.getStringExtra("dia") + "/" + editar.getStringExtra("id");
        Map<?, ?> salvo = (Map<?, ?>) read(caminho);
        assertEquals("Para todos, atualizado", salvo.get("textoAviso"));
        // The saved edit keeps the lidos map, so the employee's read mark survives the text
        // change.
        assertNotNull(((Map<?, ?>) salvo.get("lidos")).get(ana));

        lista = open(ListaAvisos.class, shadowOf(tela).getNextStartedActivity());
        assertEquals("Para todos, atualizado (novo); Só autônomos (novo); ", cells(lista));
        tap(lista, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent ver = shadowOf(lista).getNextStartedActivity();
        assertEquals("adminver", ver.getStringExtra("from"));
        tela = open(CompleteDataAviso.class, ver);
        assertEquals("Só autônomos", ((EditText) tela.findViewById(R.id.edtCompleteDataAvisoActivityTexto)).getText().toString());
        // Viewing as admin writes no read mark: the sibling notice's lidos node, found by swapping
        // the last path segment for its id, stays absent.
        assertNull(read(caminho.substring(0, caminho.lastIndexOf('/') + 1) + ver.getStringExtra("id") + "/lidos"));
    }
}
