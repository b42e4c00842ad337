/*
 * A plain holder for one blood-pressure reading; BluetoothLeService.decode fills it from the
 * monitor's record, and onReading stores it through DBManneger and reads user and bloodTime
 * straight from the public fields, which have no getters.
 */
package com.galratec.bleblood.beens;

/**
 * One row of the BloodDatas table (see MyDatabaseHelper); the fields follow its columns.
 */
public class BloodDatasBeen {

    public int id;
    public int user;
    public int groups;
    public int testLevel;
    /**
     * 1 when the monitor's status marks an irregular pulse; otherwise it keeps the default 0.
     */
    public int arrhythmiaLogo;
    /**
     * Built by decode as the four-digit year, then two-digit month, day, hour and minute, joined
     * by hyphens; onReading uses it to spot a reading that is already stored.
     */
    public String bloodTime;
    /**
     * decode stores the year modulo 100, so a four-digit year keeps only its last two digits.
     */
    public int year;
    /**
     * Month counted from 1, as decode adds 1 to Calendar.MONTH.
     */
    public int months;
    public int day;
    public int hours;
    public int minutes;
    /**
     * Systolic and diastolic in mmHg, rounded by decode even when the monitor reports kPa.
     */
    public int sys;
    public int Dia;
    /**
     * Pulse rate rounded to a whole number; it stays 0 when the record carries none.
     */
    public int PR;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getGroups() {
        return groups;
    }

    public void setGroups(int groups) {
        this.groups = groups;
    }

    public int getTestLevel() {
        return testLevel;
    }

    public void setTestLevel(int testLevel) {
        this.testLevel = testLevel;
    }

    public int getArrhythmiaLogo() {
        return arrhythmiaLogo;
    }

    public void setArrhythmiaLogo(int arrhythmiaLogo) {
        this.arrhythmiaLogo = arrhythmiaLogo;
    }

    public void setBloodTime(String bloodTime) {
        this.bloodTime = bloodTime;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getDia() {
        return Dia;
    }

    public void setDia(int dia) {
        Dia = dia;
    }

    public int getPR() {
        return PR;
    }

    public void setPR(int PR) {
        this.PR = PR;
    }
}
