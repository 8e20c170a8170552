package unnamed;

import com.taptap.instantgame.capability.dependency.utils.AccountUtil;

import java.io.File;

/**
 * The H5 game's directories for the open APIs: the SDK data and user files under the files
 * directory (per game and account), temporary files in the game's temporary directory.
 * codeDirectory (the game's code, when known) is kept for its callers.
 */
public final class TempGameStorage implements FileHelper {
    public final H5TempDirectoryManager manager;
    public final String codeDirectory;

    public TempGameStorage(H5TempDirectoryManager manager, String codeDirectory) {
        this.manager = manager;
        this.codeDirectory = codeDirectory;
    }

    private String gameDir() {
        String account = AccountUtil.INSTANCE.getUserId(manager.activity);
        File dir = new File(new File(manager.activity.getFilesDir(), "h5_game"), manager.appId);
        return (account == null || account.isEmpty() ? dir : new File(dir, account)).getPath();
    }

    @Override
    public String getDataDir() {
        return gameDir() + "/data";
    }

    @Override
    public String getTargetDir() {
        return gameDir() + "/usr";
    }

    @Override
    public String getTempDir() {
        return manager.getDirectoryPath();
    }

    @Override
    public String resolvePath(String path) {
        // The H5 game names real paths; only those inside its own directories are handed back.
        try {
            String real = new File(path).getCanonicalPath();
            for (String dir : new String[] {getDataDir(), getTargetDir(), getTempDir()}) {
                String root = new File(dir).getCanonicalPath();
                if (real.equals(root) || real.startsWith(root + File.separator)) {
                    return real;
                }
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return null;
    }
}
