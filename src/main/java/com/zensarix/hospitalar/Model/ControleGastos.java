/*
 * Holds one spending entry for a patient, giving the item, the amount, who applied it and the
 * date, plus an approval flag. Every field except the flag is a string, set and read through plain
 * getters and setters with no logic.
 */
package com.zensarix.hospitalar.Model;

public class ControleGastos {

    private String id;
    private String nomePaciente;
    private String itemGasto;
    /**
     * The amount is text, so summing or comparing amounts means parsing it in whatever format the
     * writer stored.
     */
    private String valorAplicacao;
    private String aplicadoPor;
    private String year;
    private String month;
    private String day;
    /**
     * A primitive boolean starts false, so a new entry, or one filled from data without this key,
     * counts as not approved.
     */
    private boolean approved;

    public ControleGastos() {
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

    public String getItemGasto() {
        return itemGasto;
    }

    public void setItemGasto(String itemGasto) {
        this.itemGasto = itemGasto;
    }

    public String getValorAplicacao() {
        return valorAplicacao;
    }

    public void setValorAplicacao(String valorAplicacao) {
        this.valorAplicacao = valorAplicacao;
    }

    public String getAplicadoPor() {
        return aplicadoPor;
    }

    public void setAplicadoPor(String aplicadoPor) {
        this.aplicadoPor = aplicadoPor;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }
}
