/*
 * Plain data holder for a user's profile, read and written through getters and setters with no
 * validation or logic. The fields are package-private, so code in the same package can also read
 * and change them directly.
 */
package com.zensarix.hospitalar.Model;

import java.util.List;

public class Usuario {

    String id,nome,telefone,nroconselho,datanascimento,funcao,tipousuario,versao,email;
    /**
     * Boxed Boolean that starts at false; the setter accepts null, and the getter then returns
     * null.
     */
    Boolean isAlreadyAtribuidoAoPaciente = false;
    /**
     * Stays null until setListPacientesAtribuidos is called; the list passed in is stored as it
     * is, not copied.
     */
    List<Paciente> listPacientesAtribuidos;

    public List<Paciente> getListPacientesAtribuidos() {
        return listPacientesAtribuidos;
    }

    public void setListPacientesAtribuidos(List<Paciente> listPacientesAtribuidos) {
        this.listPacientesAtribuidos = listPacientesAtribuidos;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getAlreadyAtribuidoAoPaciente() {
        return isAlreadyAtribuidoAoPaciente;
    }

    public void setAlreadyAtribuidoAoPaciente(Boolean alreadyAtribuidoAoPaciente) {
        isAlreadyAtribuidoAoPaciente = alreadyAtribuidoAoPaciente;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getNroconselho() {
        return nroconselho;
    }

    public void setNroconselho(String nroconselho) {
        this.nroconselho = nroconselho;
    }

    public String getDatanascimento() {
        return datanascimento;
    }

    public void setDatanascimento(String datanascimento) {
        this.datanascimento = datanascimento;
    }

    public String getFuncao() {
        return funcao;
    }

    public void setFuncao(String funcao) {
        this.funcao = funcao;
    }

    public String getTipousuario() {
        return tipousuario;
    }

    public void setTipousuario(String tipousuario) {
        this.tipousuario = tipousuario;
    }
}
