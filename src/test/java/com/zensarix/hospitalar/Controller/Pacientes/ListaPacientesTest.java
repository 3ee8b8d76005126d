/*
 * Robolectric tests for the patient list screen. Each test seeds accounts, patients and
 * assignments through shared helpers, starts ListaPacientes with a "from" extra that picks the
 * viewer's mode, and checks the rows. Rows are compared through a string of "name:color" pairs
 * built from the list's text and status-ball views. The first test also drives the search box and
 * opens a patient. The second checks that non-admin accounts only see the patients assigned to
 * them.
 */
package com.zensarix.hospitalar.Controller.Pacientes;

import android.widget.EditText;
import android.widget.ListView;

import com.zensarix.hospitalar.AppTest;
import com.zensarix.hospitalar.R;

import org.junit.Test;

import static com.zensarix.hospitalar.Controller.Pacientes.CompleteDataPacienteTest.*;
import static org.junit.Assert.assertEquals;

public class ListaPacientesTest extends AppTest {

    /**
     * Binds the shared row reader to this screen's list, cell text and status-ball view ids, so
     * assertions compare strings like "jose Lima:red Maria Souza:green".
     */
    private static String rows(ListaPacientes lista) {
        return CompleteDataPacienteTest.rows(lista, R.id.viewListViewListaPacientes, R.id.txtCellText, R.id.imgCellStatusBall);
    }

    @Test
    public void adminListsAndSearchesPatientsGreenWhenSomeoneIsAssigned() throws InterruptedException {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        signIn("ana@casa.com");
        registerPatient("Maria Souza");
        registerPatient("jose Lima");
        assign("Maria Souza", "Bia");

        ListaPacientes lista = start(ListaPacientes.class, "from", "ver");
        assertEquals("ESCOLHA UM PACIENTE", lista.getTitle().toString());
        // Only Maria Souza has an assignment, so only she is green. Lowercase "jose" is expected
        // ahead of "Maria", so plain code-point order would not meet this assertion.
        assertEquals("jose Lima:red Maria Souza:green", rows(lista));

        ((EditText) lista.findViewById(R.id.edtListaPacientesActivityProcurar)).setText("SOU");
        // Polls for up to 50 rounds of a 20 ms sleep plus idle, about one second, until the
        // adapter narrows to one row. If it never does, the next assertion fails. The uppercase
        // query "SOU" is expected to match "Souza".
        for (int i = 0; i < 50 && ((ListView) lista.findViewById(R.id.viewListViewListaPacientes)).getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Maria Souza:green", rows(lista));

        // Taps the background of the only row left and takes the first button of the three-button
        // dialog. The intent it starts must carry the patient's stored birth date, health plan and
        // address as extras.
        click(row(lista, R.id.viewListViewListaPacientes, 0), R.id.imgCellBackground);
        press(latest(), R.id.btnAlertDialog3Btn1);
        android.content.Intent editar = next(lista);
        assertEquals("05/03/1950", editar.getStringExtra("datanascimento"));
        assertEquals("UNIMED", editar.getStringExtra("convenio"));
        assertEquals("Rua A, 10", editar.getStringExtra("endereco"));
    }

    @Test
    public void employeesAndFreelancersListOnlyTheirAssignedPatients() {
        account("Ana", "ana@casa.com", "ADMINISTRATIVO", "ENFERMEIRO");
        account("Bia", "bia@casa.com", "FUNCIONARIO", "TECNICO DE ENFERMAGEM");
        account("Caio", "caio@casa.com", "AUTONOMO", "CUIDADOR DE IDOSOS");
        signIn("ana@casa.com");
        registerPatient("Maria Souza");
        registerPatient("Jose Lima");
        registerPatient("Rui Alves");
        assign("Maria Souza", "Bia");
        assign("Jose Lima", "Caio");
        assign("Rui Alves", "Caio");

        signIn("bia@casa.com");
        // Each non-admin opens the list from a different "from" value and sees only the patients
        // assigned to them. Every row is green because each shown patient has someone assigned.
        assertEquals("Maria Souza:green", rows(start(ListaPacientes.class, "from", "fazerCheckinFuncionario")));
        signIn("caio@casa.com");
        assertEquals("Jose Lima:green Rui Alves:green", rows(start(ListaPacientes.class, "from", "autonomoCalendario")));
    }
}
