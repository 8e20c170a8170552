package unnamed;

import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.dependency.ui.menu.IMenuChangeListener;

import kotlin.jvm.functions.Function1;

/** Hands the menu button's new bounding rect to the game's listener (a Function1 of JsonObject). */
public final class MenuChangeListenerAdapter implements IMenuChangeListener {
    public final Function1 listener;
    public final int kind;

    public MenuChangeListenerAdapter(Function1 listener) {
        this(listener, 0);
    }

    public MenuChangeListenerAdapter(Function1 listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onChange(JsonObject menuInfo) {
        listener.invoke(menuInfo);
    }
}
