package unnamed;

import com.taptap.game.launcher.bean.MiniAppPackageInfo;

/**
 * A mini-app package is installed; packageInfo says where its files are.
 */
public final class InstallSuccess extends BaseErrorState {
    public final MiniAppPackageInfo packageInfo;

    public InstallSuccess(VersionIdentifier identity, MiniAppPackageInfo packageInfo) {
        super(identity);
        this.packageInfo = packageInfo;
    }
}
