/*
 * Gson maps the life-suggestion reply onto these nested classes by field name, from results down
 * to the dressing and sport advice.
 */
package com.galratec.bleblood.beens;

import java.util.List;

/**
 * Reply of /life/suggestion.json, filled by Gson: {"results":[{"suggestion":{"dressing":{"brief":..,"details":..},
 * "sport":{"brief":..,"details":..}}}]}.
 */
public class LifeSuggestionBeen {

    /**
     * Null when the reply lacks the key; Gson leaves absent fields unset.
     */
    private List<LifeResults> results;

    public List<LifeResults> getResults() {
        return results;
    }

    public static class LifeResults {
        private Suggestion suggestion;

        public Suggestion getSuggestion() {
            return suggestion;
        }
    }

    public static class Suggestion {
        private Dressing dressing;
        private Sport sport;

        public Dressing getDressing() {
            return dressing;
        }

        public Sport getSport() {
            return sport;
        }
    }

    public static class Dressing {
        private String brief;
        private String details;

        public String getBrief() {
            return brief;
        }

        public String getDetails() {
            return details;
        }
    }

    /** Same fields as Dressing: brief and details. */
    public static class Sport extends Dressing {
    }
}
