/*
 * Holds the fields of a suspended call made through service, plus the result it resumes with.
 * invokeSuspend stores that result, sets the top bit of stateFlags, and calls service.f again. It
 * passes null for the first three arguments and this object as the continuation.
 */
package unnamed;

import com.taptap.instantgame.capability.openapis.internal.bean.WxPrivacyBean;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function3;

/**
 * 协程续体
 */
public final class PrivacyCheckContinuation extends ContinuationImpl {
    public String appId;
    public String scene;
    public Function3 config;
    public WxPrivacyBean privacyBean;
    public boolean resumed;
    public vv2 cachedService;
    public final vv2 service;
    public Object result;
    public int stateFlags;

    public PrivacyCheckContinuation(vv2 service, ContinuationImpl completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateFlags = this.stateFlags | 0x80000000;
        return this.service.f(
                null, null, null, this);
    }
}
