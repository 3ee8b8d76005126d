/*
 * Holds one report: its type, the patient, the employee's name, role and id, the date as separate
 * day, month and year strings, a free text and an approval flag. It is a plain data holder whose
 * getters and setters do no checking or conversion.
 */
package com.zensarix.hospitalar.Model;

public class Relatorio1 {

    private String id;
    /**
     * tipoRelatorio is free text, and nothing in this class ties its value to the set of fields it
     * carries.
     */
    private String tipoRelatorio;
    private String nomePaciente;
    private String nomeFuncionario;
    private String funcaoFuncionario;
    /**
     * The employee's name and id are separate copies, and nothing here keeps them consistent.
     */
    private String idFuncionario;
    private String dia;
    private String mes;
    private String ano;
    private String texto;
    /**
     * Primitive boolean, false on a new object, so the report counts as unapproved until
     * setApproved(true) is called.
     */
    private boolean approved;

    public Relatorio1() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTipoRelatorio() {
        return tipoRelatorio;
    }

    public void setTipoRelatorio(String tipoRelatorio) {
        this.tipoRelatorio = tipoRelatorio;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
    }

    public String getNomeFuncionario() {
        return nomeFuncionario;
    }

    public void setNomeFuncionario(String nomeFuncionario) {
        this.nomeFuncionario = nomeFuncionario;
    }

    public String getFuncaoFuncionario() {
        return funcaoFuncionario;
    }

    public void setFuncaoFuncionario(String funcaoFuncionario) {
        this.funcaoFuncionario = funcaoFuncionario;
    }

    public String getIdFuncionario() {
        return idFuncionario;
    }

    public void setIdFuncionario(String idFuncionario) {
        this.idFuncionario = idFuncionario;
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

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }
}
