package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * The application context of the process, stored once by the Application's onCreate.
 */
public final class AppContextHolder {

    public static volatile Context appContext;

    private AppContextHolder() {
    }

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }
}
