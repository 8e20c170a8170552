/*
 * Zero-argument Kotlin function whose mode picks one of two UI-side actions over two untyped
 * inputs. Mode 0 logs a JSON array and launches a coroutine on a new main-thread scope that hands
 * the array to a sender. Mode 3 inflates an action bar layout into a parent and returns a holder
 * for its back icon and title. Any other mode throws IllegalStateException.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.gson.JsonArray;
import com.taptap.lite.R;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

public final class UiActionLambda extends Lambda implements Function0 {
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
                LogChannel logger = AppLog.logger;
                JsonArray array = (JsonArray)this.first;
                logger.debug("recycling " + array);
                JsonSender target = (JsonSender)this.second;
                // MainScope creates a fresh scope on the main dispatcher that is not kept, so
                // nothing here can cancel the launched job, and invoke returns without waiting for
                // it.
                BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LaunchBridgeLambda(array, target, null));
                return Unit.INSTANCE;
            }
            case 3: {
                LayoutInflater inflater = LayoutInflater.from((Context)this.first);
                ViewGroup group = (ViewGroup)this.second;
                // Inflating with attachToRoot false still applies the parent's layout params; the
                // next line then adds the view itself.
                View view = inflater.inflate(R.layout.minisdk_layout_action_bar, group, false);
                group.addView(view);
                // missingId tracks the view being looked up, so the error names the first absent
                // one: no back icon reports iv_action_back, and a back icon without a title
                // reports tv_action_title.
                int missingId = R.id.iv_action_back;
                AppCompatImageView backView = (AppCompatImageView)ViewBindings.findChildViewById(view, R.id.iv_action_back);
                if(backView != null) {
                    missingId = R.id.tv_action_title;
                    AppCompatTextView titleView = (AppCompatTextView)ViewBindings.findChildViewById(view, R.id.tv_action_title);
                    if(titleView != null) {
                        // The root is cast to ConstraintLayout, so a layout with another root type
                        // throws ClassCastException here.
                        ConstraintLayout layout = (ConstraintLayout)view;
                        return new IconTextViewHolder(backView, titleView);
                    }
                }

                String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
                throw new NullPointerException(message);
            }
        }
        // Kinds 1, 2 and the default have no creator and are left out (DROPPED-CASES.md).
        throw new IllegalStateException("UiActionLambda mode " + mode);
    }
}
