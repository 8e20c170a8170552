/*
 * Adapts a RatingTextView to the component prop system. setProp normalizes text, color and size
 * values and writes each into the view only when it differs from what the view already holds.
 * destroy clears the shown text. The static warnedMessages set is shared by all instances, so each
 * distinct warning is logged once.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

import java.util.HashSet;

public final class LiteRatingTextComponent implements NshComponent {
    public static final HashSet<String> warnedMessages = new HashSet<>();
    public final RatingTextView view;

    public LiteRatingTextComponent(Context context, NshComponentContext nshContext) {
        this.view = new RatingTextView(context, nshContext);
    }

    @Override
    public final View view() {
        return this.view;
    }

    @Override
    public final void setProp(String name, Object value) {
        switch (name) {
            case "text": {
                // A non-string value falls back to "--", which matches its filtered form and so
                // never warns.
                String ratingText = "--";
                String filtered = "--";
                if (value instanceof String) {
                    ratingText = (String) value;
                }
                StringBuilder sb = new StringBuilder(8);
                int i = 0;
                // Keeps only digits, '.' and '-', and stops once 8 are kept: "4.5 stars" becomes
                // "4.5" and "123456789" becomes "12345678".
                while (i < ratingText.length() && sb.length() < 8) {
                    char c = ratingText.charAt(i);
                    if ("0123456789.-".indexOf(c) >= 0) {
                        sb.append(c);
                    }
                    i++;
                }
                String filteredText = sb.toString();
                // The warning fires only when filtering changed the input, and add returns false
                // after the first time.
                if (!filteredText.equals(ratingText) && warnedMessages.add("text is limited to 0123456789.- and 8 characters")) {
                    Log.w("LiteRatingText", "text is limited to 0123456789.- and 8 characters");
                }
                // If nothing survives filtering, as with "abc", the placeholder "--" is shown
                // instead.
                if (!filteredText.isEmpty()) {
                    filtered = filteredText;
                }
                // Comparing first skips updateText when the value has not changed.
                if (!filtered.equals(this.view.ratingText)) {
                    this.view.ratingText = filtered;
                    this.view.updateText();
                    return;
                }
                return;
            }
            case "color": {
                // A non-string value is passed as null, together with the default text color taken
                // from the view's context.
                String colorStr = value instanceof String ? (String) value : null;
                int color = CommonUtils3.parseColor(ContextFactory.defaultTextColor(this.view.getContext()), colorStr);
                if (color != this.view.textColor) {
                    this.view.textColor = color;
                    this.view.setTextColor(color);
                    this.view.invalidate();
                    return;
                }
                return;
            }
            case "size": {
                // 12 is the fallback handed to toFloat.
                float ratingSize = CommonUtils3.toFloat(value, 12.0f);
                // Clamp to 8..48; NaN is passed through unchanged.
                if (ratingSize < 8.0f) {
                    ratingSize = 8.0f;
                } else if (ratingSize > 48.0f) {
                    ratingSize = 48.0f;
                }
                if (ratingSize != this.view.textSizeDp) {
                    this.view.textSizeDp = ratingSize;
                    this.view.updateText();
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void destroy() {
        // Only the shown text is cleared, while the stored ratingText, textColor and textSizeDp
        // fields keep their values.
        this.view.setText(null);
    }
}
