/*
 * Mutable bean for one received message; the tests show its fields written and read as the JSON
 * keys "origen" and "mensaje", for example through HttpUtils.getObjectFromResponse.
 */
package net.calbedex.sms;

/**
 * Bean for one received message: its sender and its text.
 */
public class ReceivedSms {

    private String origen;
    private String mensaje;

    public ReceivedSms() {
    }

    public ReceivedSms(String origen, String mensaje) {
        this.origen = origen;
        this.mensaje = mensaje;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
