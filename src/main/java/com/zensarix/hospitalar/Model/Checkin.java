/*
 * Records one check-in or check-out event for a patient as separate date, time and coordinate
 * strings, two status flags, an int and a sort key, exposed through getters and setters with no
 * logic. Nothing links the fields: each one is set by the caller, and the class never validates or
 * derives a value.
 */
package com.zensarix.hospitalar.Model;

public class Checkin {

    private String id;
    private String nomePaciente;
    private String dia;
    private String mes;
    private String ano;
    /**
     * Hour and minute are separate strings, so a time such as 14:05 is held as "14" and "05" when
     * taken from Constant.getCurrentHour and getCurrentMinute.
     */
    private String hora;
    private String minuto;
    /**
     * Coordinates are kept as text, so any distance or map use must parse them first.
     */
    private String latitude;
    private String longitude;
    private boolean checkIn;
    private boolean checkoutCorrect;
    private int bg;
    /**
     * sortID has a setter but no getter, so it can be set on an instance but not read back through
     * this class.
     */
    private String sortID;

    public Checkin() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNomePaciente() {
        return nomePaciente;
    }

    public void setNomePaciente(String nomePaciente) {
        this.nomePaciente = nomePaciente;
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

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getMinuto() {
        return minuto;
    }

    public void setMinuto(String minuto) {
        this.minuto = minuto;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public boolean isCheckoutCorrect() {
        return checkoutCorrect;
    }

    public void setCheckoutCorrect(boolean checkoutCorrect) {
        this.checkoutCorrect = checkoutCorrect;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public void setSortID(String sortID) {
        this.sortID = sortID;
    }
}
