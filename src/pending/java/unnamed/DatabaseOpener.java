package unnamed;

public final class DatabaseOpener implements NoArgFunction {
    public final int mode;
    public final CameraManagerBase opener;
    public final String path;

    public DatabaseOpener(CameraManagerBase opener, String path, int mode) {
        this.mode = mode;
        this.opener = opener;
        this.path = path;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                SessionFactory2 connection = this.opener.open(this.path);
                SqlUtils.execSql("PRAGMA query_only = 1", connection);
                return connection;
            default:
                return this.opener.open(this.path);
        }
    }
}
