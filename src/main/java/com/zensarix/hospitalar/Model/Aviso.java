/*
 * Holds one notice as a plain data object: its day, month and year as strings, the text, a photo
 * value, an id, two audience flags and a read flag. The public no-arg constructor and get/set
 * pairs are the shape that reflection-based mappers such as Firebase's or Gson need to build it.
 */
package com.zensarix.hospitalar.Model;

public class Aviso {

    /**
     * The date is kept as three separate strings, not as a date type.
     */
    private String ano;
    private String mes;
    private String dia;
    private String textoAviso;
    private String foto;
    private String id;
    /**
     * The flags are boxed Booleans, so an unset flag is null rather than false.
     */
    private Boolean funcionario;
    private Boolean autonomo;
    private Boolean lido;

    /**
     * Needed by reflection-based mappers, which create the object before calling the setters.
     */
    public Aviso() {
    }

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getTextoAviso() {
        return textoAviso;
    }

    public void setTextoAviso(String textoAviso) {
        this.textoAviso = textoAviso;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getFuncionario() {
        return funcionario;
    }

    public void setFuncionario(Boolean funcionario) {
        this.funcionario = funcionario;
    }

    public Boolean getAutonomo() {
        return autonomo;
    }

    public void setAutonomo(Boolean autonomo) {
        this.autonomo = autonomo;
    }

    public Boolean getLido() {
        return lido;
    }

    public void setLido(Boolean lido) {
        this.lido = lido;
    }
}
