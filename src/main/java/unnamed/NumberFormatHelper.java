/*
 * Static helpers that each apply one setting to an ICU LocalizedNumberFormatter, four choosing a
 * unit width and one a rounding mode. Because ICU formatters are immutable, each helper returns a
 * new formatter and leaves its argument unchanged.
 */
package unnamed;

import android.icu.number.LocalizedNumberFormatter;
import android.icu.number.NumberFormatter;
import android.icu.number.NumberFormatterSettings;

import java.math.RoundingMode;

public abstract class NumberFormatHelper {
    /**
     * The result is typed as NumberFormatterSettings, so a caller must cast it back to
     * LocalizedNumberFormatter before calling format.
     */
    public static NumberFormatterSettings withFullNameUnit(LocalizedNumberFormatter formatter) {
        return formatter.unitWidth(NumberFormatter.UnitWidth.FULL_NAME);
    }

    public static NumberFormatterSettings withShortUnit(LocalizedNumberFormatter formatter) {
        return formatter.unitWidth(NumberFormatter.UnitWidth.SHORT);
    }

    /**
     * HALF_UP sends ties away from zero, so 2.5 becomes 3 where ICU's default HALF_EVEN gives 2.
     */
    public static NumberFormatterSettings withHalfUpRounding(LocalizedNumberFormatter formatter) {
        return formatter.roundingMode(RoundingMode.HALF_UP);
    }

    public static NumberFormatterSettings withIsoCodeUnit(LocalizedNumberFormatter formatter) {
        return formatter.unitWidth(NumberFormatter.UnitWidth.ISO_CODE);
    }

    public static NumberFormatterSettings withNarrowUnit(LocalizedNumberFormatter formatter) {
        return formatter.unitWidth(NumberFormatter.UnitWidth.NARROW);
    }
}
