/*
 * Holds a parsed animation: its layers, frame range and rate, fonts, characters, images and
 * warnings. It gives the duration in milliseconds, finds characters by label, and both logs and
 * collects warnings.
 */
package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class AnimationComposition {
    public Rect bounds;
    public ArrayList characters;
    public FontCharacterMap fonts;
    public HashMap fontMap;
    public ImageAssetStore assetManager;
    public ArrayList layers;
    public HashMap charMap;
    public boolean performanceTracking;
    public float startFrame;
    public float endFrame;
    public float frameRate;
    public HashMap imageMap;
    public final PerformanceTracker performanceTracker = new PerformanceTracker();
    public final HashSet warnings = new HashSet();
    public int warningCount = 0;

    public final void addWarning(String warning) {
        Logger.warning(warning);
        // The set keeps each distinct warning once, but every call still logs it.
        this.warnings.add(warning);
    }

    public final float getDurationMs() {
        // Frames divided by frames per second give seconds, which are scaled to milliseconds and
        // truncated to a whole number by the long cast. For example, frames 0 to 90 at 30 fps give
        // 3000.
        return (long) ((this.endFrame - this.startFrame) / this.frameRate * 1000.0f);
    }

    public final TextSizeSpec findCharacter(String name) {
        int size = this.characters.size();
        for (int i = 0; i < size; i++) {
            TextSizeSpec character = (TextSizeSpec) this.characters.get(i);
            String label = character.label;
            // Matches the label without regard to case, and also accepts a label that has one
            // trailing carriage return. The first match in list order wins, and null means no
            // match.
            if (label.equalsIgnoreCase(name) || (label.endsWith("\r") && label.substring(0, label.length() - 1).equalsIgnoreCase(name))) {
                return character;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        // Each layer renders itself with a tab prefix below the header line.
        StringBuilder sb = new StringBuilder("LottieComposition:\n");
        Iterator<Layer> it = this.layers.iterator();
        while (it.hasNext()) {
            sb.append(it.next().toString("\t"));
        }
        return sb.toString();
    }
}
