/*
 * Maps a game type string to a GameDirType: "h5" gives H5_GAME and "instant" gives INSTANT_GAME.
 * Null, "sce" and every other string give SCE_GAME.
 */
package com.taptap.instantgame.capability.menu.debug;

import unnamed.GameDirType;

public final class ToGameFolderTypeKt {
    public static final GameDirType toGameFolderType(String type) {
        if (type != null) {
            // Each hash match is confirmed with equals, so a string that only shares the hash code
            // falls through to SCE_GAME.
            int hashCode = type.hashCode();
            if (hashCode != 3277) {
                if (hashCode != 113685) {
                    if (hashCode == 1957570017 && type.equals("instant")) {
                        return GameDirType.INSTANT_GAME;
                    }
                    return GameDirType.SCE_GAME;
                } else if (type.equals("sce")) {
                    return GameDirType.SCE_GAME;
                } else {
                    return GameDirType.SCE_GAME;
                }
            } else if (type.equals("h5")) {
                return GameDirType.H5_GAME;
            } else {
                return GameDirType.SCE_GAME;
            }
        } else {
            return GameDirType.SCE_GAME;
        }
    }
}
