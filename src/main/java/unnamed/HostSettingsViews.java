package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taptap.instantgame.capability.dependency.ui.settings.IPermissionSettingsView;
import com.taptap.instantgame.capability.dependency.ui.settings.ISettingsItemView;
import com.taptap.instantgame.capability.dependency.ui.settings.ISettingsTitleView;
import com.taptap.instantgame.capability.dependency.ui.settings.SettingsPageViewFactory;

/**
 * The host's views of a game's permission page (SettingsPageViewFactory leaves them to the host):
 * the page is its title over the list, a row is a scope's title beside its switch.
 */
public final class HostSettingsViews implements IPermissionSettingsView, ISettingsItemView, ISettingsTitleView {
    public final LinearLayout root;
    public final TextView title;
    /** The list on a page, the switch on a row; a title view has none. */
    public final View body;

    private HostSettingsViews(Context context, int kind) {
        root = new LinearLayout(context);
        root.setOrientation(kind == 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        title = new TextView(context);
        root.addView(title, new LinearLayout.LayoutParams(kind == 0 ? -1 : 0, -2, kind == 0 ? 0f : 1f));
        body = kind == 0 ? new RecyclerView(context) : kind == 1 ? new Switch(context) : null;
        if (body != null) {
            root.addView(body, new LinearLayout.LayoutParams(kind == 0 ? -1 : -2, kind == 0 ? 0 : -2, kind == 0 ? 1f : 0f));
        }
    }

    /** Kinds 0, 1 and 2: the page, a row and a title. */
    public static void install() {
        SettingsPageViewFactory factory = SettingsPageViewFactory.INSTANCE;
        factory.setPageViewFactory(context -> new HostSettingsViews((Context) context, 0));
        factory.setItemViewFactory(context -> new HostSettingsViews((Context) context, 1));
        factory.setTitleViewFactory(context -> new HostSettingsViews((Context) context, 2));
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    @Override
    public View getPageRoot() {
        return root;
    }

    @Override
    public View getRecyclerView() {
        return body;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        root.setPadding(left, top, right, bottom);
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    public void setChecked(boolean isChecked) {
        ((CompoundButton) body).setChecked(isChecked);
    }

    @Override
    public void setOnCheckedChangeListener(kotlin.jvm.functions.Function1 listener) {
        ((CompoundButton) body).setOnCheckedChangeListener(listener == null ? null
                : (button, checked) -> listener.invoke(checked));
    }
}
