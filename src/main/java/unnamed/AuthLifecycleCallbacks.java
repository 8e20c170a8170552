package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.taptap.lite.host.AliyunOneClickLogin;

/**
 * Watches the activities while a one-click sign-in session waits for the carrier SDK: when the
 * activity that started it goes away, the session can get no answer any more, so it fails
 * (CodeSwitchRunnable kind 4, which checks that it is still the active session).
 */
public final class AuthLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final AliyunOneClickLogin login;
    public final AuthSession session;

    public AuthLifecycleCallbacks(AliyunOneClickLogin login, AuthSession session) {
        this.login = login;
        this.session = session;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (activity == login.activity) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            login.handler.post(new CodeSwitchRunnable(4, this, session));
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
