/*
 * Declares the native login and exit result callbacks and the abstract login, logout and uninit
 * operations that launcher subclasses implement.
 */
package xd.dradabex.game;

public abstract class SDKAdaptor extends CELauncher {
    public native void nativeLoginResult(int result, String userInfoJson, String token);

    public native void nativeExitResult(int code);

    public abstract void loginSDK();

    public abstract void logoutSDK();

    public abstract void uninitSDK();
}
