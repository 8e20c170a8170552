package unnamed;

/** The kinds of mini-game, each with the name of its own directory under the app's files and cache. */
public enum GameDirType {
    INSTANT_GAME("instantGame"),
    H5_GAME("h5Game"),
    SCE_GAME("sceGame");

    public final String dirName;

    GameDirType(String dirName) {
        this.dirName = dirName;
    }
}
