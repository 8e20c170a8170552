/*
 * Mutable builder for AppConfig. The no-argument constructor fills the defaults, each setter
 * returns this for chaining, copyFrom loads every field from an existing AppConfig, and build
 * passes the builder to AppConfig's constructor.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public class LaunchOptionsBuilder {
    public int width;
    public int height;
    public int depth;
    public int duration;
    public int padding;
    public int margin;
    public boolean clickable;
    public boolean focusable;
    public ImmutableList2 valueI;
    public ImmutableList2 valueJ;
    public ImmutableList2 valueK;
    public ImmutableList2 valueL;
    public ImmutableList2 valueM;
    public int maxCount;
    public int minCount;
    public ImmutableList2 valueP;
    public Priority sourceQ;
    public ImmutableList2 valueR;
    public boolean flagT;
    public ImmutableList2 valueS;
    public boolean enabled;
    public boolean visible;
    /**
     * Keyed values copied to and from AppConfig. No setter for this map appears in this class.
     */
    public HashMap<Integer, Object> values;
    /**
     * Set of integer ids maintained by setItem.
     */
    public HashSet<Integer> items;

    public LaunchOptionsBuilder() {
        // All numeric fields start at Integer.MAX_VALUE, while reset restores only width and
        // height to it.
        this.width = Integer.MAX_VALUE;
        this.height = Integer.MAX_VALUE;
        this.depth = Integer.MAX_VALUE;
        this.duration = Integer.MAX_VALUE;
        this.padding = Integer.MAX_VALUE;
        this.margin = Integer.MAX_VALUE;
        this.clickable = true;
        this.focusable = true;
        this.valueI = DefaultValues2.DEFAULT;
        this.valueJ = DefaultValues2.DEFAULT;
        this.valueK = DefaultValues2.DEFAULT;
        this.valueL = DefaultValues2.DEFAULT;
        this.valueM = DefaultValues2.DEFAULT;
        this.maxCount = Integer.MAX_VALUE;
        this.minCount = Integer.MAX_VALUE;
        this.valueP = DefaultValues2.DEFAULT;
        this.sourceQ = Priority.DEFAULT;
        this.valueR = DefaultValues2.DEFAULT;
        this.flagT = true;
        this.valueS = DefaultValues2.DEFAULT;
        // Unlike clickable, focusable and flagT, which start true, these two flags start false.
        this.enabled = false;
        this.visible = false;
        this.values = new HashMap<>();
        this.items = new HashSet<>();
    }

    public AppConfig build() {
        return new AppConfig(this);
    }

    public final void copyFrom(AppConfig appConfig) {
        this.width = appConfig.width;
        this.height = appConfig.height;
        this.depth = appConfig.depth;
        this.duration = appConfig.duration;
        this.padding = appConfig.padding;
        this.margin = appConfig.margin;
        this.clickable = appConfig.clickable;
        this.focusable = appConfig.focusable;
        this.valueJ = appConfig.valueJ;
        this.valueI = appConfig.valueI;
        this.valueK = appConfig.valueK;
        this.valueL = appConfig.valueL;
        this.valueM = appConfig.valueM;
        this.maxCount = appConfig.maxCount;
        this.minCount = appConfig.minCount;
        this.valueP = appConfig.valueP;
        this.sourceQ = appConfig.sourceQ;
        this.valueR = appConfig.valueR;
        this.flagT = appConfig.flagT;
        this.valueS = appConfig.valueS;
        this.enabled = appConfig.enabled;
        this.visible = appConfig.visible;
        // New collections are made so that later setItem calls on this builder don't alter the
        // source AppConfig's set or map. The elements and map values themselves are shared.
        this.items = new HashSet<>(appConfig.items);
        this.values = new HashMap<>(appConfig.values);
    }

    /**
     * Passing true adds the id and false removes it. Adding an id already present or removing an
     * absent one leaves the set unchanged.
     */
    public LaunchOptionsBuilder setItem(int item, boolean include) {
        if (include) {
            this.items.add(Integer.valueOf(item));
            return this;
        }
        this.items.remove(Integer.valueOf(item));
        return this;
    }

    /**
     * Only width and height go back to Integer.MAX_VALUE, and every other field keeps its current
     * value.
     */
    public LaunchOptionsBuilder reset() {
        return setSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public LaunchOptionsBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public LaunchOptionsBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LaunchOptionsBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public LaunchOptionsBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    // Leaves every field at its Java default.
    public LaunchOptionsBuilder(int ignored) {
    }
}
