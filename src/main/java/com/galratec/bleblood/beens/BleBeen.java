/*
 * Mutable holder for one device link: a connection flag, a navigation flag, a battery value, the
 * device address and the sys, dia, pr and arrhythmiaLogo values kept as strings. MyApplication
 * keeps one shared instance, which other code reads and updates through its getters and setters.
 */
package com.galratec.bleblood.beens;

public class BleBeen {

    /**
     * This is a boxed Boolean with no initial value, so getConnected returns null until
     * setConnected is called.
     */
    private Boolean isConnected;
    /**
     * Starts as true, unlike isConnected, which starts as null.
     */
    private Boolean isGotoPreActy = true;
    /**
     * Is 0 until setBatterySig is called.
     */
    private int batterySig;
    private String mDeviceAddress; //设备地址
    private String sys;
    private String dia;
    private String pr;
    private String arrhythmiaLogo;


    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        mDeviceAddress = deviceAddress;
    }

    public Boolean getConnected() {
        return isConnected;
    }

    public void setConnected(Boolean connected) {
        isConnected = connected;
    }


    public Boolean getGotoPreActy() {
        return isGotoPreActy;
    }

    public void setGotoPreActy(Boolean gotoPreActy) {
        isGotoPreActy = gotoPreActy;
    }


    public int getBatterySig() {
        return batterySig;
    }

    public void setBatterySig(int batterySig) {
        this.batterySig = batterySig;
    }


    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getPr() {
        return pr;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public String getArrhythmiaLogo() {
        return arrhythmiaLogo;
    }

    public void setArrhythmiaLogo(String arrhythmiaLogo) {
        this.arrhythmiaLogo = arrhythmiaLogo;
    }
}
