/*
 * Static wrappers over PrecomputedText and Typeface calls that build text-measuring params and a
 * semi-bold default typeface.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextCompat {
   public static float getTextWidth(PrecomputedText text, int end) {
      return text.getWidth(0, end);
   }

   public static Typeface createBoldTypeface() {
      Typeface typeface = Typeface.DEFAULT;
      // Weight 600 on the default family, not italic.
      typeface = Typeface.create(typeface, 600, false);
      return typeface;
   }

   public static PrecomputedText.Params.Builder withBreakStrategySimple(PrecomputedText.Params.Builder builder) {
      // 0 selects the simple break strategy.
      return builder.setBreakStrategy(0);
   }

   public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
      return new PrecomputedText.Params.Builder(paint);
   }

   public static PrecomputedText.Params.Builder withHyphenationDisabled(PrecomputedText.Params.Builder builder) {
      // 0 turns hyphenation off.
      return builder.setHyphenationFrequency(0);
   }
}
