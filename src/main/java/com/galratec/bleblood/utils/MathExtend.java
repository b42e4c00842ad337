package com.galratec.bleblood.utils;

import java.math.BigDecimal;

/**
 * Decimal rounding for the shown values.
 */
public class MathExtend {

    /**
     * Rounds half up to the given number of decimals: round(16.66, 1) gives 16.7.
     */
    public static double round(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
