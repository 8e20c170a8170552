/*
 * Immutable value grouping a game list, a map of runtime types, a list of pending groups and a
 * flag marking the game scan as unavailable, with field-based equals, hashCode and toString.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class InventorySnapshot {
    /**
     * Declared as Object but assigned only from the constructor's List parameter; getGames casts
     * it back, as getRuntimeTypes does for the Map.
     */
    public final Object games;

    public final Object runtimeTypes;

    public final List pendingGroups;

    public final boolean gameScanUnavailable;

    public InventorySnapshot(List games, Map runtimeTypes, List pendingGroups, boolean gameScanUnavailable) {
        this.games = games;
        this.runtimeTypes = runtimeTypes;
        this.pendingGroups = pendingGroups;
        this.gameScanUnavailable = gameScanUnavailable;
    }

    public final List getGames() {
        return (List) games;
    }

    public final Map getRuntimeTypes() {
        return (Map) runtimeTypes;
    }

    /**
     * Calls equals on each collection field of this instance, so games, runtimeTypes and
     * pendingGroups must be non-null or a NullPointerException is thrown; hashCode has the same
     * requirement.
     */
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InventorySnapshot)) return false;
        InventorySnapshot that = (InventorySnapshot) obj;
        if (!this.games.equals(that.games)) return false;
        if (!this.runtimeTypes.equals(that.runtimeTypes)) return false;
        if (!this.pendingGroups.equals(that.pendingGroups)) return false;
        return this.gameScanUnavailable == that.gameScanUnavailable;
    }

    public final int hashCode() {
        int h = games.hashCode() * 31;
        h = (h + runtimeTypes.hashCode()) * 31;
        h = (h + pendingGroups.hashCode()) * 31;
        return h + Boolean.hashCode(this.gameScanUnavailable);
    }

    public final String toString() {
        return "InventorySnapshot(games=" + games
                + ", runtimeTypes=" + runtimeTypes
                + ", pendingGroups=" + pendingGroups
                + ", gameScanUnavailable=" + gameScanUnavailable + ")";
    }
}
