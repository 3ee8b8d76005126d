/*
 * Holds a longer report form: the same type, patient, employee and date fields as Relatorio1, plus
 * the start of care, the medical diagnosis, the patient's situation and four numbered texts, with
 * an approval flag. It is a separate class rather than a subclass, so code that handles both
 * report kinds must read each one on its own terms.
 */
package com.zensarix.hospitalar.Model;

public class Relatorio2 {

    private String id;
    private String tipoRelatorio;
    private String nomePaciente;
    private String nomeFuncionario;
    private String funcaoFuncionario;
    /**
     * idFuncionario and nomeFuncionario are independent strings, and nothing here checks that they
     * describe the same employee.
     */
    private String idFuncionario;
    private String dia;
    private String mes;
    private String ano;
    /**
     * The start of care is a string with no fixed format, so comparing it with the report's day,
     * month and year needs parsing.
     */
    private String inicioAtendimento;
    private String diagnosticoMedico;
    private String situacaoPaciente;
    /**
     * The numbered texts begin at 2 and there is no texto field here, so code copying from
     * Relatorio1.getTexto has to choose which field receives it.
     */
    private String texto2;
    private String texto3;
    private String texto4;
    private String texto5;
    /**
     * Starts false, so a new form counts as unapproved until it is set.
     */
    private boolean approved;

    public Relatorio2() {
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

    public String getInicioAtendimento() {
        return inicioAtendimento;
    }

    public void setInicioAtendimento(String inicioAtendimento) {
        this.inicioAtendimento = inicioAtendimento;
    }

    public String getDiagnosticoMedico() {
        return diagnosticoMedico;
    }

    public void setDiagnosticoMedico(String diagnosticoMedico) {
        this.diagnosticoMedico = diagnosticoMedico;
    }

    public String getSituacaoPaciente() {
        return situacaoPaciente;
    }

    public void setSituacaoPaciente(String situacaoPaciente) {
        this.situacaoPaciente = situacaoPaciente;
    }

    public String getTexto2() {
        return texto2;
    }

    public void setTexto2(String texto2) {
        this.texto2 = texto2;
    }

    public String getTexto3() {
        return texto3;
    }

    public void setTexto3(String texto3) {
        this.texto3 = texto3;
    }

    public String getTexto4() {
        return texto4;
    }

    public void setTexto4(String texto4) {
        this.texto4 = texto4;
    }

    public String getTexto5() {
        return texto5;
    }

    public void setTexto5(String texto5) {
        this.texto5 = texto5;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }
}
