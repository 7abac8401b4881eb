/*
 * Keeps two mutable int counts, cantidadSms and cantidadSucc, and builds a map that gives each
 * destination in a list its own counter, starting at the given cantidadSms and zero cantidadSucc.
 */
package net.calbedex.sms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsStateCounter {

    private int cantidadSms;
    private int cantidadSucc;

    public SmsStateCounter(int cantidadSms, int cantidadSucc) {
        this.cantidadSms = cantidadSms;
        this.cantidadSucc = cantidadSucc;
    }

    public int getCantidadSms() {
        return cantidadSms;
    }

    public void setCantidadSms(int cantidadSms) {
        this.cantidadSms = cantidadSms;
    }

    public int getCantidadSucc() {
        return cantidadSucc;
    }

    public void setCantidadSucc(int cantidadSucc) {
        this.cantidadSucc = cantidadSucc;
    }

    /**
     * Creates one counter per destination, starting at (cantSms, 0). A repeated destination
     * replaces the earlier entry: ["a","b","a"] with 3 gives two entries, each (3, 0).
     */
    public static Map<String, SmsStateCounter> initializeObject(List<String> destinoList, int cantSms) {
        Map<String, SmsStateCounter> mapStateCounter = new HashMap<String, SmsStateCounter>();
        // Each destination gets a separate instance, so changing one entry's counts leaves the
        // others as they are. A HashMap keeps no list order.
        destinoList.forEach(d -> mapStateCounter.put(d, new SmsStateCounter(cantSms, 0)));
        return mapStateCounter;
    }
}
