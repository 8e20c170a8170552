package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.ui.error.IErrorView;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;
import com.taptap.instantgame.sdk.runtime.view.MiniAppActionBar;
import com.taptap.lite.R;

import java.io.File;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * mode selects the action. first and second are cast per case and must match it.
 */
public final class UiActionLambda extends FunctionLambda implements Function0 {
    public UiActionLambda(int mode, Object first, Object second) {
        super(0);
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    public final int mode;
    public final Object first;
    public final Object second;

    @Override
    public final Object invoke() {
        int mode = this.mode;
        switch(mode) {
            case 0: {
                Logger2 logger = AppLog.logger;
                JsonArray array = (JsonArray)this.first;
                logger.debug("recycling " + array);
                JsonSender target = (JsonSender)this.second;
                MediaUtils.launch(AppScope.scope, null, new LaunchBridgeCoroutine(array, target, null), 3);
                return Unit.INSTANCE;
            }
            case 1: {
                Context context = (Context)this.first;
                IErrorView errorView = ThemisSdkUtils.uiProviderA.createErrorView(context);
                ((ContainerView)this.second).addView(errorView.getView(), 0, new ViewGroup.LayoutParams(-1, -1));
                return errorView;
            }
            case 2: {
                LoadingViewController controller = (LoadingViewController)this.first;
                LoadingUIBean bean = (LoadingUIBean)this.second;
                // The state is recorded even when no view shows it.
                controller.currentState = bean;
                ILoadingView customView = controller.customView;
                // A custom view receives every state. The default view receives all states until
                // shown. After that, Requesting and Requested are ignored, and nothing applies
                // once finished.
                if(customView != null) {
                    customView.setLoadingState(bean);
                } else if(!controller.shown) {
                    controller.defaultView().setLoadingState(bean);
                } else if(!controller.finished && !(bean instanceof LoadingUIBean.Requesting)
                        && !(bean instanceof LoadingUIBean.Requested)) {
                    // Drops a queued pendingUpdate so it cannot overwrite this state later.
                    controller.handler.removeCallbacks(controller.pendingUpdate);
                    controller.defaultView().setLoadingState(bean);
                }

                return Unit.INSTANCE;
            }
            case 3: {
                LayoutInflater inflater = LayoutInflater.from((Context)this.first);
                ViewGroup group = (MiniAppActionBar)this.second;
                // Inflated without attaching, then added explicitly.
                View view = inflater.inflate(R.layout.minisdk_layout_action_bar, group, false);
                group.addView(view);
                // Tracks the lookup under way, so the exception names the first missing view.
                int missingId = R.id.iv_action_back;
                AppCompatImageView backView = (AppCompatImageView)ViewFinder.findChildViewById(R.id.iv_action_back, view);
                if(backView != null) {
                    missingId = R.id.tv_action_title;
                    AppCompatTextView titleView = (AppCompatTextView)ViewFinder.findChildViewById(R.id.tv_action_title, view);
                    if(titleView != null) {
                        ConstraintLayout layout = (ConstraintLayout)view;
                        return new IconTextViewHolder(backView, titleView);
                    }
                }

                String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
                throw new NullPointerException(message);
            }
            default: {
                File target = (File)this.first;
                // Any existing target is removed first. When renameTo fails, for example across
                // file systems, the file is copied instead.
                target.delete();
                File source = (File)this.second;
                if(!source.renameTo(target)) {
                    FileIo.copyFile(source, target);
                }

                boolean valid;
                // True only when target ends up a non-empty regular file; an empty source gives
                // false.
                if(target.isFile() && target.length() > 0L) {
                    valid = true;
                } else {
                    valid = false;
                }

                return valid;
            }
        }
    }
}
