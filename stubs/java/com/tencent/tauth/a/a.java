package com.tencent.tauth.a;

import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ Open SDK's action handler interface (com.tencent.tauth.a.a), not served by
 * any registry: AssistActivity hands the QQ app's answer to a handler of this type.
 */
public interface a {
    void handleAction(Intent intent, Bundle bundle);
}
