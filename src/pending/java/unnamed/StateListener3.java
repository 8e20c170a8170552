package unnamed;

import java.util.List;

public interface StateListener3 {
    /**
     * Receives the old and new state lists so the difference can be applied.
     */
    void applyDiff(List oldState, List newState);

    /**
     * Returns the name.
     *
     * @return the name
     */
    String getName();
}
