/*
 * Mutable state passed around the app through MyApplication. It holds two separate sets of year,
 * month, day and hour strings, a keep-in-result flag, a device error flag with its message, an
 * update-alert flag, a user number, and units, contact and language strings. The class has no
 * logic: every value changes only through its setter.
 */
package com.galratec.bleblood.beens;

public class DataShowBeen {

    private String mYear;
    private String mMonths;
    private String mDay;
    private String mHours;

    /**
     * The mm-prefixed fields form a second date set that no setter links to the m-prefixed set, so
     * each set must be written on its own.
     */
    private String mmYear;
    private String mmMonths;
    private String mmDay;
    private String mmHours;


    /**
     * This is a primitive boolean, so it reads false before any set; the getter uses the is prefix
     * for that reason.
     */
    private boolean isKeepInresult = false;

    /**
     * This is a boxed Boolean that is null until set, so code that unboxes getBleError directly,
     * for example in an if test, throws before setBleError has been called.
     */
    private Boolean bleError;   //判断蓝牙连接设备是否异常
    private String errorMessege;


    /**
     * Like bleError, this is null until setAlartUpdata runs, so unboxing it early throws.
     */
    private Boolean isAlartUpdata; //更新提示框

    /**
     * Is 0 until setUser is called.
     */
    private int user;
    private String units;
    private String contact;

    private String language;

    public String getmYear() {
        return mYear;
    }

    public void setmYear(String mYear) {
        this.mYear = mYear;
    }

    public String getmMonths() {
        return mMonths;
    }

    public void setmMonths(String mMonths) {
        this.mMonths = mMonths;
    }

    public String getmDay() {
        return mDay;
    }

    public void setmDay(String mDay) {
        this.mDay = mDay;
    }

    public String getmHours() {
        return mHours;
    }

    public void setmHours(String mHours) {
        this.mHours = mHours;
    }


    public String getMmYear() {
        return mmYear;
    }

    public void setMmYear(String mmYear) {
        this.mmYear = mmYear;
    }


    public String getMmMonths() {
        return mmMonths;
    }

    public void setMmMonths(String mmMonths) {
        this.mmMonths = mmMonths;
    }

    public String getMmDay() {
        return mmDay;
    }

    public void setMmDay(String mmDay) {
        this.mmDay = mmDay;
    }

    public String getMmHours() {
        return mmHours;
    }

    public void setMmHours(String mmHours) {
        this.mmHours = mmHours;
    }



    public Boolean getBleError() {
        return bleError;
    }

    public void setBleError(Boolean bleError) {
        this.bleError = bleError;
    }

    public String getErrorMessege() {
        return errorMessege;
    }

    public void setErrorMessege(String errorMessege) {
        this.errorMessege = errorMessege;
    }


    public Boolean getAlartUpdata() {
        return isAlartUpdata;
    }

    public void setAlartUpdata(Boolean alartUpdata) {
        isAlartUpdata = alartUpdata;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isKeepInresult() {
        return isKeepInresult;
    }

    public void setKeepInresult(boolean keepInresult) {
        isKeepInresult = keepInresult;
    }

}
