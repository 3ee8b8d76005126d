/*
 * Holds one patient-calendar entry as plain strings plus one boolean flag, with a getter and
 * setter per field and no logic, so callers fill and read it field by field while nothing here
 * checks or converts a value.
 */
package com.zensarix.hospitalar.Model;

public class CalendarioPacienteItem {

    private String id;
    private String nomeFuncionario;
    private String texto;
    /**
     * Day, month and year are three separate strings rather than a date, so sorting or comparing
     * entries means parsing them first; filled from Constant's getters they read like "07", "03"
     * and "2024".
     */
    private String dia;
    private String mes;
    private String ano;
    private String horario;
    private boolean atendimento;

    public CalendarioPacienteItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNomeFuncionario() {
        return nomeFuncionario;
    }

    public void setNomeFuncionario(String nomeFuncionario) {
        this.nomeFuncionario = nomeFuncionario;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public boolean isAtendimento() {
        return atendimento;
    }

    public void setAtendimento(boolean atendimento) {
        this.atendimento = atendimento;
    }
}
