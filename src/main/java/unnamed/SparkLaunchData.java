package unnamed;

/**
 * What a dradabex game is started with, from the launch dossier's sparkLaunchData: the test type
 * (0 or 1), the game's identifier, its launch parameters, the collection type and the engine type.
 */
public final class SparkLaunchData {
    public final int testType;
    public final String identifier;
    public final String launchParams;
    public final String collectionType;
    public final String sceEngineType;

    public SparkLaunchData(int testType, String identifier, String launchParams, String collectionType,
            String sceEngineType) {
        this.testType = testType;
        this.identifier = identifier;
        this.launchParams = launchParams;
        this.collectionType = collectionType;
        this.sceEngineType = sceEngineType;
    }
}
