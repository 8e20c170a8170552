/*
 * Holds the suspended state of AuthoritativeRegistry.startRuntime as a Kotlin coroutine
 * continuation. Its fields keep that call's locals across suspension, and label records where to
 * resume. On resume, invokeSuspend stores the result, sets the sign bit of label and calls
 * startRuntime again with this object.
 */
package unnamed;

import android.app.Activity;

import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RuntimeStartContinuation3 extends ContinuationImpl
{
    public Activity activity;
    public String appId;
    public TapMiniAppInfo miniAppInfo;
    public Object result;
    public RuntimeStartV2Response startResponse;
    public String sourceUrl;
    public ReportCallback session;
    public int label;
    public final AuthoritativeRegistry host;

    public RuntimeStartContinuation3(AuthoritativeRegistry host, DeleteFullPackageContinuation suspendcontinuation5)
    {
        super(suspendcontinuation5);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object obj)
    {
        result = obj;
        // The sign bit marks a resumed call apart from the resume point kept in the lower bits of
        // label.
        label |= 0x80000000;
        return host.startRuntime(null, null, null, this);
    }
}
