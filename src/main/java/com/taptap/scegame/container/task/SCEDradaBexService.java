/*
 * Service that refuses binding by returning a null binder; the nested subclass inherits this.
 */
package com.taptap.scegame.container.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SCEDradaBexService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public static final class SCEDradaBexService1 extends SCEDradaBexService {
    }

}
