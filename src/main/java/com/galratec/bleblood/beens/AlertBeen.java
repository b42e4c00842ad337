/*
 * A plain holder for one alarm's settings, filled from the AlarmDatas table and handed to the
 * alarm list and to AlarmManagerUtil.setAlarm, whose arguments the fields match.
 */
package com.galratec.bleblood.beens;

/**
 * One alarm row of AlarmDatas: ison 0 = on, 1 = off; tips "服药" or "血压测量";
 * soundOrVibrator 0 vibrate, 1 sound, 2 both.
 */
public class AlertBeen {

    /**
     * AlarmManagerUtil uses this id as the PendingIntent request code, so each alarm needs its own
     * id, and cancelling by it removes only that alarm.
     */
    private int id;
    /**
     * Passed as setAlarm's flag: 0 repeats daily or weekly, any other value rings once.
     */
    private int flag;
    /**
     * Hour as Calendar.HOUR_OF_DAY takes it, 0 to 23.
     */
    private int hour;
    private int minute;
    /**
     * 0 for any day, or 1 to 7 as Calendar.DAY_OF_WEEK counts, which makes setAlarm move the first
     * ring to that weekday.
     */
    private int week;
    private int isOn;
    private int soundOrVibrator;
    private String tips;
    private String other;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getIsOn() {
        return isOn;
    }

    public void setIsOn(int isOn) {
        this.isOn = isOn;
    }

    public int getSoundOrVibrator() {
        return soundOrVibrator;
    }

    public void setSoundOrVibrator(int soundOrVibrator) {
        this.soundOrVibrator = soundOrVibrator;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
