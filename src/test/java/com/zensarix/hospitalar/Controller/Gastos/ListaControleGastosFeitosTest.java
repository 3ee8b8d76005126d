/*
 * Checks the admin's per-item drill-down from a day's expense list. Two users record values for a
 * two-item catalogue. The admin taps the Gaze row of the day view, sees one record per user,
 * deletes Ana's and goes back. The deletion must remove only Ana's Gaze entry and leave her Luvas
 * and Bia's Gaze in place, and the day view reopened through the back menu must show one row
 * fewer.
 */
package com.zensarix.hospitalar.Controller.Gastos;

import android.content.DialogInterface;
import android.content.Intent;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.Model.Constant;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import static com.zensarix.hospitalar.Controller.Gastos.CompleteDataControleGastosTest.*;
import static com.zensarix.hospitalar.Controller.Gastos.ListaControleGastosTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ListaControleGastosFeitosTest extends AppTest {

    @Test
    public void adminDeletesOneRecordOfAnItemFromTheDayView() {
        account("Chefe", "chefe@casa.com", "ADMINISTRATIVO", "ADMINISTRATIVO");
        catalogue("Luvas", "Gaze");
        user("Ana", "FUNCIONARIO");
        // Values fill rows in order and row 0 is Gaze, so Ana stores Gaze 3 and Luvas 2; Bia then
        // stores Gaze 5 and Luvas 1.
        record("funcionarioListarGastos", "3", "2");
        user("Bia", "ADMINISTRATIVO");
        record("adminListarGastos", "5", "1");

        ListaControleGastos dia = start(ListaControleGastos.class, "from", "adminVerListaGastos", "nomePaciente", "Maria",
                "year", Constant.getCurrentYear(), "month", Constant.getCurrentMonth(), "day", Constant.getCurrentDay());
        cell(dia, R.id.viewListViewListaGastos, 0).findViewById(R.id.imgCellBackground).performClick();
        Intent abrir = next(dia);
        assertEquals("Gaze", abrir.getStringExtra("item"));
        ListaControleGastosFeitos feitos = open(abrir);
        assertEquals("CHECAR ITENS", feitos.getTitle().toString());
        // Two Gaze records, Ana's and Bia's: one for each user who recorded that day.
        assertEquals(2, feitos.myCustomAdapter.getCount());
        assertEquals("Gaze\nUsado por: Ana\nValor: 3", text(cell(feitos, R.id.viewListViewListaGastosFeitos, 0)));

        cell(feitos, R.id.viewListViewListaGastosFeitos, 0).findViewById(R.id.imgCellBackground).performClick();
        assertEquals("Você deseja DELETAR este item: Gaze\n\nUsado por: Ana\nCom valor de: 3", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Item deletado com sucesso!", message());
        assertNull(read(DAY + "/Ana/Gaze"));
        assertNotNull(read(DAY + "/Ana/Luvas"));
        assertNotNull(read(DAY + "/Bia/Gaze"));
        assertEquals(1, feitos.myCustomAdapter.getCount());

        shadowOf(feitos).clickMenuItem(R.id.menuBackAndQuestionMarkBack);
        Intent back = next(feitos);
        assertEquals(ListaControleGastos.class.getName(), back.getComponent().getClassName());
        // The day view held four rows (two users times two items); after one record is deleted it
        // shows 3.
        assertEquals(3, ((ListaControleGastos) open(back)).myCustomAdapter.getCount());
    }
}
