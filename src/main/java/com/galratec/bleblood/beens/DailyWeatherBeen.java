/*
 * Gson maps the daily forecast reply onto these nested classes by field name: each entry of
 * results holds one location and a list of days.
 */
package com.galratec.bleblood.beens;

import java.util.List;

/**
 * Reply of /weather/daily.json, filled by Gson: {"results":[{"location":{"name":..},"daily":[{"date":..,
 * "text_day":..,"code_day":..,"high":..,"low":..,"wind_direction":..,"wind_scale":..}]}]}.
 */
public class DailyWeatherBeen {

    /**
     * Null when the reply has no results key, so callers should check before indexing.
     */
    private List<DailyResults> results;

    public List<DailyResults> getResults() {
        return results;
    }

    public static class DailyResults {
        private DailyLocation location;
        private List<Daily> daily;

        public DailyLocation getLocation() {
            return location;
        }

        public List<Daily> getDaily() {
            return daily;
        }
    }

    public static class DailyLocation {
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * The field names, underscores included, must stay equal to the JSON keys, because Gson
     * matches them by name and there are no setters or annotations here.
     */
    public static class Daily {
        private String date;
        private String text_day;
        private String code_day;
        /**
         * The temperatures and codes arrive as strings, so any arithmetic on them needs a parse
         * first.
         */
        private String high;
        private String low;
        private String wind_direction;
        private String wind_scale;

        public String getDate() {
            return date;
        }

        public String getText_day() {
            return text_day;
        }

        public String getCode_day() {
            return code_day;
        }

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        public String getWind_direction() {
            return wind_direction;
        }

        public String getWind_scale() {
            return wind_scale;
        }
    }
}
