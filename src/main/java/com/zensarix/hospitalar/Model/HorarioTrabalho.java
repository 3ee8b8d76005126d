/*
 * Pairs a weekday with a start time, both free strings with no checks; there is no end time, so a
 * work period's length cannot be derived from this class alone.
 */
package com.zensarix.hospitalar.Model;

public class HorarioTrabalho {

    private String diaDaSemana;
    private String horarioInicio;

    public HorarioTrabalho() {
    }

    public String getDiaDaSemana() {
        return diaDaSemana;
    }

    public void setDiaDaSemana(String diaDaSemana) {
        this.diaDaSemana = diaDaSemana;
    }

    public String getHorarioInicio() {
        return horarioInicio;
    }

    public void setHorarioInicio(String horarioInicio) {
        this.horarioInicio = horarioInicio;
    }
}
