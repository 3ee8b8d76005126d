/*
 * Describes one shift through its date, its start and end times split into hour and minute
 * strings, a location, a user type and an assignment flag, all behind plain getters and setters
 * with no logic.
 */
package com.zensarix.hospitalar.Model;

public class Plantao {

    private String id;
    private String dia;
    private String mes;
    private String ano;
    /**
     * Start and end are four separate strings, and nothing here checks that the end comes after
     * the start, so a shift such as 22:00 to 06:00 is stored exactly as given.
     */
    private String horaInicio;
    private String minutoInicio;
    private String horaFim;
    private String minutoFim;
    private String local;
    private String tipoUsuario;
    /**
     * As a Boolean wrapper this stays null until set; test for null before unboxing it, or a
     * NullPointerException follows.
     */
    private Boolean atribuido;

    public Plantao() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getMinutoInicio() {
        return minutoInicio;
    }

    public void setMinutoInicio(String minutoInicio) {
        this.minutoInicio = minutoInicio;
    }

    public String getHoraFim() {
        return horaFim;
    }

    public void setHoraFim(String horaFim) {
        this.horaFim = horaFim;
    }

    public String getMinutoFim() {
        return minutoFim;
    }

    public void setMinutoFim(String minutoFim) {
        this.minutoFim = minutoFim;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getTipoUsuario() {
        return tipoUsuario;
    }

    public void setTipoUsuario(String tipoUsuario) {
        this.tipoUsuario = tipoUsuario;
    }

    public Boolean getAtribuido() {
        return atribuido;
    }

    public void setAtribuido(Boolean atribuido) {
        this.atribuido = atribuido;
    }
}
