/*
 * Static pass-throughs to PrecomputedText, ICU DecimalFormatSymbols and TextView methods, with no
 * state of their own. asCharSequence only widens the static type, since PrecomputedText is already
 * a CharSequence.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

public abstract class TextViewMetrics {
   public static CharSequence asCharSequence(PrecomputedText text) {
      return text;
   }

   public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
      return symbols.getDigitStrings();
   }

   public static PrecomputedText.Params getTextMetricsParams(TextView textView) {
      return textView.getTextMetricsParams();
   }

   public static void setFirstBaselineToTopHeight(TextView textView, int firstBaselineToTopHeight) {
      textView.setFirstBaselineToTopHeight(firstBaselineToTopHeight);
   }
}
