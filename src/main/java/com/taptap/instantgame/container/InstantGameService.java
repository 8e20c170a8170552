/*
 * An Android Service that can't be bound: onBind returns null and is final, so the empty
 * InstantGameService1 subclass inherits that.
 */
package com.taptap.instantgame.container;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstantGameService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public static final class InstantGameService1 extends InstantGameService {

    }
}
