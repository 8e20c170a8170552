/*
 * Saves loadDbInfo's locals across suspension for MiniAppRepository; invokeSuspend keeps the
 * outcome in result, sets bit 31 of label and re-enters loadDbInfo with null arguments and itself.
 */
package unnamed;

import com.taptap.game.launcher.database.TapMiniAppDbInfo;

public final class RepositoryContinuation extends BaseContinuation {

    public String appId;

    public String packageName;

    public TapMiniAppDbInfo dbInfo;

    public int label;

    public Object result;

    public final MiniAppRepository owner;

    public RepositoryContinuation(MiniAppRepository repository, BaseContinuation completion) {
        super(completion);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        result = outcome;
        label |= 0x80000000;
        return owner.loadDbInfo(null, null, this);
    }
}
