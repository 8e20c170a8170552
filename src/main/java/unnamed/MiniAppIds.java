package unnamed;

/**
 * Mini-game ids. A packaged game's id is the server's numeric id; anything else (a local or test
 * entry) has no package to warm.
 */
public final class MiniAppIds {
    private MiniAppIds() {
    }

    public static boolean isPackaged(String miniAppId) {
        if (miniAppId == null || miniAppId.isEmpty()) {
            return false;
        }
        for (int i = 0; i < miniAppId.length(); i++) {
            if (!Character.isDigit(miniAppId.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
