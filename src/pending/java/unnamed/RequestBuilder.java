/*
 * Mutable builder whose setters each overwrite one field. build passes the builder itself to
 * ImmutableConfig, so the config sees the values at that moment. The setters return void, so calls
 * cannot be chained, and one builder can be reused or changed between builds.
 */
package unnamed;

public final class RequestBuilder {
    public int primaryValue;
    public int secondaryValue;
    public int tertiaryValue;
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public int extraValue;
    public boolean tertiaryFlag;
    public boolean extraFlag;
    public AdSourcePolicy policy;
    public int level;
    public int index;

    /**
     * Defaults are policy CLOSE, level 0 and index -1. The other ints start at 0 and every flag
     * starts false.
     */
    public RequestBuilder() {
        this.policy = AdSourcePolicy.CLOSE;
        this.level = 0;
        this.index = -1;
    }

    /**
     * Each call makes a new ImmutableConfig from the current field values.
     */
    public final ImmutableConfig build() {
        return new ImmutableConfig(this);
    }

    public final void setPolicy(AdSourcePolicy adSourcePolicy) {
        this.policy = adSourcePolicy;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setExtraValue(int extraValue) {
        this.extraValue = extraValue;
    }

    public final void setTertiaryValue(int tertiaryValue) {
        this.tertiaryValue = tertiaryValue;
    }

    public final void setPrimaryValue(int primaryValue) {
        this.primaryValue = primaryValue;
    }

    public final void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
    }

    public final void setPrimaryFlag(boolean primaryFlag) {
        this.primaryFlag = primaryFlag;
    }

    public final void setSecondaryValue(int secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    public final void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public final void setTertiaryFlag(boolean tertiaryFlag) {
        this.tertiaryFlag = tertiaryFlag;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Sets nothing, so policy stays null and index is 0, unlike the defaults of the no-argument
     * constructor.
     */
    public RequestBuilder(int i) {
    }
}
