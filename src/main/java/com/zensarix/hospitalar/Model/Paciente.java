/*
 * Holds a patient's registration data as strings plus an assignment flag, with getters and setters
 * and no logic. It has no id field, so a record's key is kept outside the object.
 */
package com.zensarix.hospitalar.Model;

public class Paciente {

    private String nome;
    /**
     * The birth date is a plain string, so working out an age or comparing dates means parsing it
     * in whatever format was saved.
     */
    private String datanascimento;
    private String nrocarteirinha;
    private String complexidade;
    private String convenio;
    private String endereco;
    private String telefone;
    /**
     * atribuido is a Boolean wrapper: it stays null until set, and unboxing a null into a boolean
     * throws NullPointerException.
     */
    private Boolean atribuido;

    public Paciente() {
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getDatanascimento() {
        return datanascimento;
    }

    public void setDatanascimento(String datanascimento) {
        this.datanascimento = datanascimento;
    }

    public String getNrocarteirinha() {
        return nrocarteirinha;
    }

    public void setNrocarteirinha(String nrocarteirinha) {
        this.nrocarteirinha = nrocarteirinha;
    }

    public String getComplexidade() {
        return complexidade;
    }

    public void setComplexidade(String complexidade) {
        this.complexidade = complexidade;
    }

    public String getConvenio() {
        return convenio;
    }

    public void setConvenio(String convenio) {
        this.convenio = convenio;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public Boolean getAtribuido() {
        return atribuido;
    }

    public void setAtribuido(Boolean atribuido) {
        this.atribuido = atribuido;
    }
}
