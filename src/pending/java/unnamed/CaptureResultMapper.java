/*
 * Picks one of eight mappings by caseIndex: a constant, whether a list contains true, or, for any
 * index outside 0 to 6, encoder info built from an encoder config.
 */
package unnamed;

import java.util.List;

public final class CaptureResultMapper implements ObjectFunction {
    public final int caseIndex;

    public CaptureResultMapper(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public Object apply(Object input) {
        return switch (this.caseIndex) {
            case 0 -> {
                yield true;
            }
            case 1 -> {
                yield null;
            }
            // Throws ClassCastException unless the input is a List; the result is true only if
            // some element equals Boolean.TRUE.
            case 2 -> ((List) input).contains(true);
            case 3 -> {
                // The static field reads in cases 3 to 5 do not affect the value returned.
                int i = at.g;
                yield false;
            }
            case 4 -> {
                int i = ct.h;
                yield false;
            }
            case 5 -> {
                qi1 value = vi1.z;
                yield null;
            }
            case 6 -> {
                yield null;
            }
            default -> {
                jj encoderConfig = (jj) input;
                q64 encoderInfo = null;

                // A vm1 failure is logged and yields null instead of propagating.
                try {
                    encoderInfo = s64.j(VideoEncoderCapabilities.create(encoderConfig), null);
                } catch (vm1 e) {
                    j04.n0("VideoEncoderInfoImpl", "Unable to find a VideoEncoderInfoImpl", e);
                }

                yield encoderInfo;
            }
        };
    }
}
