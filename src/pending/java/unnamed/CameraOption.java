/*
 * Value object naming a camera option by id, value class and an optional CaptureRequest key token.
 * The id and value class are required and the token may be null. equals, hashCode and toString all
 * cover the three fields.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

public final class CameraOption {
    public final String id;
   public final Object token;
    public final Class valueClass;

    public CameraOption(String id, Class valueClass, CaptureRequest.Key token) {
        // The checks run id first, so a null id is reported even when valueClass is also null.
        if (id == null) {
            throw new NullPointerException("Null id");
        } else {
            this.id = id;
            if (valueClass == null) {
                throw new NullPointerException("Null valueClass");
            } else {
                this.valueClass = valueClass;
                this.token = token;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else
            if (obj instanceof CameraOption) {
                CameraOption cameraOption = (CameraOption) obj;

                Object obj2 = cameraOption.token;
                if (this.id.equals(cameraOption.id) && this.valueClass.equals(cameraOption.valueClass)) {
                    Object obj3 = this.token;

                    // Tokens match when both are null or when they are equal by equals.
                    if (obj3 == null) {
                        if (obj2 == null) {
                            return true;
                        }
                    } else if (obj3.equals(obj2)) {
                        return true;
                    }
                }
            }
        return false;
    }

    @Override
    public final int hashCode() {
        // Multiplication binds tighter than XOR, so this is ((idHash ^ 1000003) * 1000003) ^
        // valueClassHash. The next step multiplies again and XORs in the token hash, where a null
        // token counts as 0.
        int i = (this.id.hashCode() ^ 1000003)
                * 1000003
                ^ this.valueClass.hashCode();
        return i * 1000003
                ^ ((this.token == null) ? 0 : this.token.hashCode());
    }

    @Override
    public final String toString() {
        // Prints the prefix "Option" rather than the class name.
        return "Option{id=" + this.id + ", valueClass=" + this.valueClass + ", token=" + this.token + "}";
    }
}
