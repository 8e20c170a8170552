/*
 * Immutable snapshot of body and html display state, viewport size, scroll height and first child,
 * with value equality. equals, hashCode and toString each cover all sixteen fields, so two
 * snapshots are equal only when every value matches.
 */
package unnamed;

public final class DomInfo {
    public final boolean bodyExists;
    public final int bodyChildrenCount;
    public final int bodyTextLength;
    /**
     * hashCode dereferences all ten String fields, and equals dereferences them on the receiving
     * side, so these must be non-null. A null field causes a NullPointerException.
     */
    public final String bodyDisplay;
    public final String bodyVisibility;
    public final String bodyOpacity;
    public final String bodyWidth;
    public final String bodyHeight;
    public final String bodyBackgroundColor;
    public final String htmlDisplay;
    public final String htmlVisibility;
    public final int viewportWidth;
    public final int viewportHeight;
    public final int scrollHeight;
    public final String firstChildTag;
    public final String firstChildDisplay;

    public DomInfo(boolean bodyExists, int bodyChildrenCount, int bodyTextLength, String bodyDisplay, String bodyVisibility, String bodyOpacity, String bodyWidth, String bodyHeight, String bodyBackgroundColor, String htmlDisplay, String htmlVisibility, int viewportWidth, int viewportHeight, int scrollHeight, String firstChildTag, String firstChildDisplay) {
        this.bodyExists = bodyExists;
        this.bodyChildrenCount = bodyChildrenCount;
        this.bodyTextLength = bodyTextLength;
        this.bodyDisplay = bodyDisplay;
        this.bodyVisibility = bodyVisibility;
        this.bodyOpacity = bodyOpacity;
        this.bodyWidth = bodyWidth;
        this.bodyHeight = bodyHeight;
        this.bodyBackgroundColor = bodyBackgroundColor;
        this.htmlDisplay = htmlDisplay;
        this.htmlVisibility = htmlVisibility;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.scrollHeight = scrollHeight;
        this.firstChildTag = firstChildTag;
        this.firstChildDisplay = firstChildDisplay;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DomInfo)) {
            return false;
        }
        DomInfo domInfo = (DomInfo) obj;
        // Primitive fields are compared first with ==, so cheap mismatches return false before any
        // string comparison.
        return this.bodyExists == domInfo.bodyExists && this.bodyChildrenCount == domInfo.bodyChildrenCount && this.bodyTextLength == domInfo.bodyTextLength && this.bodyDisplay.equals(domInfo.bodyDisplay) && this.bodyVisibility.equals(domInfo.bodyVisibility) && this.bodyOpacity.equals(domInfo.bodyOpacity) && this.bodyWidth.equals(domInfo.bodyWidth) && this.bodyHeight.equals(domInfo.bodyHeight) && this.bodyBackgroundColor.equals(domInfo.bodyBackgroundColor) && this.htmlDisplay.equals(domInfo.htmlDisplay) && this.htmlVisibility.equals(domInfo.htmlVisibility) && this.viewportWidth == domInfo.viewportWidth && this.viewportHeight == domInfo.viewportHeight && this.scrollHeight == domInfo.scrollHeight && this.firstChildTag.equals(domInfo.firstChildTag) && this.firstChildDisplay.equals(domInfo.firstChildDisplay);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, starting from bodyExists, and combines the
        // running value with 31 at each step. firstChildDisplay's hash is added last without a
        // multiplier. Snapshots that are equal therefore always hash equally, as equals requires.
        return this.firstChildDisplay.hashCode() + MiscUtils.hashMix(this.firstChildTag, CommonUtils.hashWithInt(this.scrollHeight, CommonUtils.hashWithInt(this.viewportHeight, CommonUtils.hashWithInt(this.viewportWidth, MiscUtils.hashMix(this.htmlVisibility, MiscUtils.hashMix(this.htmlDisplay, MiscUtils.hashMix(this.bodyBackgroundColor, MiscUtils.hashMix(this.bodyHeight, MiscUtils.hashMix(this.bodyWidth, MiscUtils.hashMix(this.bodyOpacity, MiscUtils.hashMix(this.bodyVisibility, MiscUtils.hashMix(this.bodyDisplay, CommonUtils.hashWithInt(this.bodyTextLength, CommonUtils.hashWithInt(this.bodyChildrenCount, Boolean.hashCode(this.bodyExists) * 31, 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        // The readyState=null label is fixed text with no backing field, so it prints the same for
        // every instance.
        StringBuilder sb = new StringBuilder("DOMInfo(readyState=null, bodyExists=");
        sb.append(this.bodyExists);
        sb.append(", bodyChildrenCount=");
        sb.append(this.bodyChildrenCount);
        sb.append(", bodyTextLength=");
        sb.append(this.bodyTextLength);
        sb.append(", bodyDisplay=");
        sb.append(this.bodyDisplay);
        sb.append(", bodyVisibility=");
        // Each helper call takes a value, the next label, another value and the label after that.
        // This keeps the fields in order through to the closing parenthesis.
        CasKind.appendFour(sb, this.bodyVisibility, ", bodyOpacity=", this.bodyOpacity, ", bodyWidth=");
        CasKind.appendFour(sb, this.bodyWidth, ", bodyHeight=", this.bodyHeight, ", bodyBackgroundColor=");
        CasKind.appendFour(sb, this.bodyBackgroundColor, ", htmlDisplay=", this.htmlDisplay, ", htmlVisibility=");
        CodeUtils.appendQuad(sb, this.htmlVisibility, ", viewportWidth=", this.viewportWidth, ", viewportHeight=");
        MiscUtils.appendIntPairs(sb, this.viewportHeight, ", scrollHeight=", this.scrollHeight, ", firstChildTag=");
        CasKind.appendFour(sb, this.firstChildTag, ", firstChildDisplay=", this.firstChildDisplay, ")");
        return sb.toString();
    }
}
