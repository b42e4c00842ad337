/*
 * Gson maps the current-weather reply onto these classes by field name: each result pairs a
 * location with the present conditions.
 */
package com.galratec.bleblood.beens;

import java.util.List;

/**
 * Reply of /weather/now.json, filled by Gson: {"results":[{"location":{"name":..},"now":{"text":..,"code":..,"temperature":..}}]}.
 */
public class WeatherBeen {

    private List<Results> results;

    public List<Results> getResults() {
        return results;
    }

    public static class Results {
        private Location location;
        private Now now;

        public Location getLocation() {
            return location;
        }

        public Now getNow() {
            return now;
        }
    }

    public static class Location {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Every value stays a string as Gson reads it, temperature included, and a missing key leaves
     * its field null.
     */
    public static class Now {
        private String text;
        private String code;
        private String temperature;

        public String getText() {
            return text;
        }

        public String getCode() {
            return code;
        }

        public String getTemperature() {
            return temperature;
        }
    }
}
