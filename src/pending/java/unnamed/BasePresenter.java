/*
 * Abstract base that stores the hosting activity under two fields, along with a Handler and a
 * fresh AppFragment for subclasses.
 */
package unnamed;

import android.os.Handler;

public abstract class BasePresenter extends ViewSource {
    public final androidx.fragment.app.o host;
    public final androidx.fragment.app.o activity;
    public final Handler handler;
    public final AppFragment stateHelper;

    public BasePresenter(androidx.fragment.app.o activity) {
        super();
        this.stateHelper = new AppFragment();
        // Bound to the Looper of the constructing thread, which must have one.
        Handler handler = new Handler();
        this.activity = activity;
        this.host = activity;
        this.handler = handler;
    }
}
