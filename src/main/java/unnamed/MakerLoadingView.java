/*
 * Android loading view that inflates a layout holding an icon, title, progress bar, percent text,
 * bottom tips and an age-limit image, and updates those parts. Progress only rises through
 * updateProgress until resetProgress sets it back to zero. A coroutine scope from createMainScope
 * is made at construction, cancelled on detach and recreated on attach if it is no longer active.
 * setLoadingState launches its work in whichever scope is current.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;
import com.taptap.instantgame.sdk.runtime.view.MakerProgressBar;
import com.taptap.lite.R;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

public final class MakerLoadingView extends ConstraintLayout implements ILoadingView {
    public final AppCompatImageView ageLimitView;
    public final AppCompatTextView bottomTipsView;
    public final CharSequence defaultBottomTips;
    public final AppCompatImageView iconView;
    /**
     * Not final, because onAttachedToWindow replaces it after a detach has cancelled it.
     */
    public CoroutineScope scope;
    public final MakerProgressBar progressBar;
    public final AppCompatTextView progressText;
    /**
     * Last percent shown, 0 initially and after reset; updateProgress compares against it.
     */
    public int progress;
    public final AppCompatTextView titleView;

    public MakerLoadingView(Context context) {
        super(context, null);
        this.scope = ThemisSdkUtils.createMainScope();
        // Inflation must come before the lookups. Each cast fails if a layout id refers to another
        // view type.
        View.inflate(context, R.layout.minisdk_layout_maker_loader, this);
        View findViewById = findViewById(R.id.maker_loader_icon);
        this.iconView = (AppCompatImageView) findViewById;
        View findViewById2 = findViewById(R.id.maker_loader_title);
        this.titleView = (AppCompatTextView) findViewById2;
        View findViewById3 = findViewById(R.id.maker_loader_progress);
        this.progressBar = (MakerProgressBar) findViewById3;
        View findViewById4 = findViewById(R.id.maker_loader_progress_text);
        this.progressText = (AppCompatTextView) findViewById4;
        View findViewById5 = findViewById(R.id.maker_loader_bottom_tips);
        this.bottomTipsView = (AppCompatTextView) findViewById5;
        View findViewById6 = findViewById(R.id.maker_loader_age_limit);
        this.ageLimitView = (AppCompatImageView) findViewById6;
        // Captures the layout's original tip text, so updateBottomTips rebuilds from it each time
        // instead of stacking lines.
        CharSequence text = this.bottomTipsView.getText();
        this.defaultBottomTips = text;
        // Setting a listener makes the view clickable, so it consumes touches instead of letting
        // them reach views behind it.
        setOnClickListener(new ClickNoOpListener(0));
    }

    /** Shows the given percentage, clamped to 0..100; never moves the progress backwards. */
    public static final void updateProgress(MakerLoadingView view, int value) {
        // For example, 150 becomes 100 and -5 becomes 0. A value not above the stored progress is
        // ignored, so a call with 0 never sets any text.
        int clamped = kotlin.ranges.RangesKt.coerceIn(value, 0, 100);
        if (clamped <= view.progress) {
            return;
        }
        view.progress = clamped;
        view.progressText.setText(clamped + "%");
        // The bar takes a fraction, so 75 becomes 0.75F.
        view.progressBar.setProgress(clamped / 100.0F);
    }

    public static final void resetProgress(MakerLoadingView view) {
        view.progress = 0;
        MakerProgressBar bar = view.progressBar;
        // Stops any running animator first, then zeroes both current and target progress and
        // redraws.
        ValueAnimator animator = bar.progressAnimator;
        if (animator != null) {
            animator.cancel();
        }
        bar.currentProgress = 0.0F;
        bar.targetProgress = 0.0F;
        bar.invalidate();
        // The text stays empty until the next updateProgress above 0.
        view.progressText.setText("");
    }

    /** Appends the ICP filing entity and number to the default tips when shown. */
    public static final void updateBottomTips(MakerLoadingView view, String icpNumber, String icpEntity, boolean visible) {
        AppCompatTextView tipsView = view.bottomTipsView;
        // The number is kept only when its trimmed text is non-empty and visible is true. For
        // example, "  " leaves just the default tips.
        String number = null;
        if (icpNumber != null) {
            String trimmed = StringsKt.trim((CharSequence) icpNumber).toString();
            if (trimmed.length() > 0 && visible) {
                number = trimmed;
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append(view.defaultBottomTips);
        if (number != null) {
            // The entity line is added only alongside a number and only when its trimmed text is
            // non-empty. It always comes before the number line.
            if (icpEntity != null) {
                String entity = StringsKt.trim((CharSequence) icpEntity).toString();
                if (entity.length() > 0) {
                    builder.append("\n\u5907\u6848\u4e3b\u4f53\uff1a");
                    builder.append(entity);
                }
            }
            builder.append("\nICP\u5907\u6848\u53f7\uff1a");
            builder.append(number);
        }
        tipsView.setText(builder.toString());
        // GONE also removes the tips from the layout, not just from sight.
        tipsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        CoroutineScope currentScope = this.scope;
        // A cancelled scope cannot host new work, so a reattach after a detach needs a fresh one.
        if (!ThemisSdkUtils.isScopeActive(currentScope)) {
            this.scope = ThemisSdkUtils.createMainScope();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here also stops any work that setLoadingState launched while attached.
        ThemisSdkUtils.cancelScope(this.scope);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setLoadingState(LoadingUIBean uiBean) {
        // Each call launches a separate coroutine; earlier ones are not cancelled.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadingStateBlock(uiBean, this, null));
    }

}
