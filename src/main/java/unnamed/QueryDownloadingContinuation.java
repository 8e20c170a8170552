package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueryDownloadingContinuation extends ContinuationImpl {
    public String L$0;
    public Object result;
    public int label;
    public final InstantOfflineManager this$0;

    public QueryDownloadingContinuation(InstantOfflineManager instantOfflineManager, ContinuationImpl suspendContinuation10) {
        super(suspendContinuation10);
        this.this$0 = instantOfflineManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this as a resumed call, so queryDownloading continues from
        // the saved label instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this$0.queryDownloading(null, this);
    }
}
