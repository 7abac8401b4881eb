/*
 * Plain holder for the values of an SMS send: origen, destinoList, mensaje and cantidadIntentos.
 * They are set through the constructor or the setters and read back through the getters.
 */
package net.calbedex.sms;

import java.util.List;

public class SmsRequestObject {

    private String origen;
    private List<String> destinoList;
    private String mensaje;
    private int cantidadIntentos;

    /**
     * Leaves the strings and the list null and cantidadIntentos zero until the setters fill them.
     */
    public SmsRequestObject() {
    }

    /**
     * Keeps destinoList by reference, so later changes to the caller's list show through this
     * object.
     */
    public SmsRequestObject(String origen, List<String> destinoList, String mensaje, int cantidadIntentos) {
        this.origen = origen;
        this.destinoList = destinoList;
        this.mensaje = mensaje;
        this.cantidadIntentos = cantidadIntentos;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public List<String> getDestinoList() {
        return destinoList;
    }

    public void setDestinoList(List<String> destinoList) {
        this.destinoList = destinoList;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public int getCantidadIntentos() {
        return cantidadIntentos;
    }

    public void setCantidadIntentos(int cantidadIntentos) {
        this.cantidadIntentos = cantidadIntentos;
    }
}
