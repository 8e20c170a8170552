package unnamed;

import com.zaldetia.sdkbridge.IHandleResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.relation.IRelationEventListener;

/** A relation listener's pooled handle: each event the script sends goes to the listener. */
public final class RelationResultHandler implements IHandleResult {
    public final IRelationEventListener listener;
    public final int kind;

    public RelationResultHandler(IRelationEventListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onResult(ResultObject result) {
        IRelationEventListener.dispatchRelationEvent(listener, result);
    }
}
