/*
 * Tests the date helpers and the record move in Constant. The current date is the padded
 * "dd/MM/yyyy" string that the day, month and year getters join into, and the time is a padded
 * "HH:mm" string. dateDifference accepts unpadded parts and returns the signed count of days from
 * the first date to the second. moveFirebaseRecord copies a whole subtree, nested children
 * included, to the target and removes the source. The database writes only become readable after
 * idle.
 */
package com.zensarix.hospitalar.Model;

import com.zensarix.hospitalar.AppTest;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConstantTest extends AppTest {

    @Test
    public void currentDateAndTimeArePaddedPathKeys() {
        String date = Constant.getCurrentDate();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), date);
        assertEquals(date, Constant.getCurrentDay() + "/" + Constant.getCurrentMonth() + "/" + Constant.getCurrentYear());
        assertTrue(Constant.getCurrentDay().matches("\\d\\d") && Constant.getCurrentMonth().matches("\\d\\d"));
        assertTrue(Constant.getCurrentTime().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void dateDifferenceCountsDaysFromTheFirstDateToTheSecond() {
        // Padded and unpadded forms of the same day give 0, so the parser does not depend on
        // leading zeros.
        assertEquals(0, Constant.dateDifference("5/3/2024", "05/03/2024"));
        assertEquals(1, Constant.dateDifference("28/2/2024", "29/2/2024"));
        // In a non-leap year, the end of February to the second of March spans 2 days; the line
        // above counts the leap day as 1.
        assertEquals(2, Constant.dateDifference("28/2/2023", "2/3/2023"));
        // Going back a year across a leap year gives -366, so the result keeps its sign.
        assertEquals(-366, Constant.dateDifference("31/12/2024", "31/12/2023"));
    }

    @Test
    public void moveFirebaseRecordCopiesTheRecordThenRemovesIt() {
        db("pacientes/Jose/nome").setValue("Jose");
        db("pacientes/Jose/funcionarios/u1").setValue("Ana");
        Constant.moveFirebaseRecord(db("pacientes/Jose"), db("pacientesDeletadosPermanentemente/Jose"));
        // The move runs asynchronously, so idle is needed before reading either path.
        idle();
        assertNull(read("pacientes/Jose"));
        Map<?, ?> moved = (Map<?, ?>) read("pacientesDeletadosPermanentemente/Jose");
        assertEquals("Jose", moved.get("nome"));
        assertEquals("Ana", ((Map<?, ?>) moved.get("funcionarios")).get("u1"));
    }
}
