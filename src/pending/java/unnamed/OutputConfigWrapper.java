package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

import java.util.Objects;

/**
 * Wrapper around a single output configuration whose state is held in a {@link ConfigState}.
 */
public class OutputConfigWrapper {

    /**
     * State of the configuration.
     */
    public final Object state;

    /**
     * configState is stored unchecked. Most methods below cast it to ConfigState and throw
     * ClassCastException if it is any other type.
     */
    public OutputConfigWrapper(Object configState) {
        state = configState;
    }

    /**
     * Adds a surface.
     *
     * @throws IllegalArgumentException if this exceeds the maximum number of surfaces.
     * @throws IllegalStateException if the surface is already added or if the sharing status is not
     * enabled.
     */
    public void addSurface(Surface surface) {
        // This method never adds anything, and every path throws. A surface identical to the
        // current one throws IllegalStateException first. Otherwise the sharing flag only chooses
        // which exception is thrown.
        if (getSurface2() == surface) {
            throw new IllegalStateException("Surface is already added!");
        }

        if (isSharing()) {
            throw new IllegalArgumentException(
                    "Exceeds maximum number of surfaces");
        } else {
            throw new IllegalStateException(
                    "Cannot have 2 surfaces"
                            + " for a non-sharing configuration");
        }
    }

    /**
     * Enables sharing.
     */
    public void enableSharing() {
        ((ConfigState) state).sharing = true;
    }

    /**
     * Gets the raw camera2 configuration this is backed by.
     */
    public Object getRawConfig() {
        // The instanceof check runs before the cast, so a state of another type fails in this
        // precondition rather than in the cast.
        Preconditions.checkArgumentArray(state instanceof ConfigState);
        return ((ConfigState) state).rawConfig;
    }

    /**
     * Physical camera id that will be used for initializing an output configuration.
     */
    public String getPhysicalCameraId() {
        return ((ConfigState) state).physicalCameraId;
    }

    /**
     * Gets the surface of the backing configuration.
     */
    public final Surface getSurface2() {
        // The raw config must be an OutputConfiguration, or this cast throws ClassCastException.
        return ((OutputConfiguration) getRawConfig()).getSurface();
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof OutputConfigWrapper)) {
            return false;
        }

        OutputConfigWrapper that = (OutputConfigWrapper) o;
        // Equality is decided by state alone. Two wrappers around the same state are equal, and
        // hashCode below must agree with this.
        return Objects.equals(state, that.state);
    }

    @Override
    public final int hashCode() {
        // Throws NullPointerException when state is null, while equals still accepts a null state.
        return state.hashCode();
    }

    public boolean isSharing() {
        return ((ConfigState) state).sharing;
    }

    /**
     * Sets the physical camera id that will be used for initializing an output configuration.
     */
    public void setPhysicalCameraId(String id) {
        ((ConfigState) state).physicalCameraId = id;
    }

    /**
     * Sets the stream use case.
     */
    public void setStreamUseCase(long useCase) {
        ((ConfigState) state).streamUseCase = useCase;
    }

    /** Does nothing. */
    public void setMirrorMode(int mirrorMode) {
    }

    /** Does nothing. */
    public void setTimestampBase(long timestampBase) {
    }
}
