/*
 * Value object holding four camera feature settings, with equality and hashing taken field by
 * field.
 */
package unnamed;

public final class FeatureSettings {
    public final int cameraMode;
    public final int requiredMaxBitDepth;
    public final boolean previewStabilizationOn;
    public final boolean ultraHdrOn;

    public FeatureSettings(int i, int i2, boolean z, boolean z2) {
        this.cameraMode = i;
        this.requiredMaxBitDepth = i2;
        this.previewStabilizationOn = z;
        this.ultraHdrOn = z2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof FeatureSettings) {
            FeatureSettings featureSettings = (FeatureSettings) obj;
            // Equal only to another FeatureSettings whose four fields are all identical; the class
            // is final, so no subclass can be compared.
            if (this.cameraMode == featureSettings.cameraMode && this.requiredMaxBitDepth == featureSettings.requiredMaxBitDepth && this.previewStabilizationOn == featureSettings.previewStabilizationOn && this.ultraHdrOn == featureSettings.ultraHdrOn) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Folds in each field in turn: it XORs the running value with the field and multiplies by
        // 1000003, starting from cameraMode ^ 1000003. Booleans contribute 1231 or 1237, as
        // Boolean.hashCode does. Because the fields are mixed in order, swapping cameraMode and
        // requiredMaxBitDepth changes the hash, and equal objects always hash alike.
        return ((((((this.cameraMode ^ 1000003) * 1000003) ^ this.requiredMaxBitDepth) * 1000003) ^ (this.previewStabilizationOn ? 1231 : 1237)) * 1000003) ^ (this.ultraHdrOn ? 1231 : 1237);
    }

    public final String toString() {
        return "FeatureSettings{cameraMode=" + this.cameraMode + ", requiredMaxBitDepth=" + this.requiredMaxBitDepth + ", previewStabilizationOn=" + this.previewStabilizationOn + ", ultraHdrOn=" + this.ultraHdrOn + "}";
    }
}
