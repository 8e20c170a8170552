package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.dependency.enteroptions.EnterOptionManager;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.openinterface.MenuButtonRectListener;

import java.util.Map;

/**
 * Host-side access that a running game uses to reach its Activity, menu button bounds, launch
 * session, toolbar and scene reporting.
 */
public interface GameHost {
    void addMenuButtonRectListener(MenuButtonRectListener listener);

    /** Null drops the listener that addMenuButtonRectListener set. */
    void setMenuButtonRectChangeListener(MenuButtonRectListener listener);

    void dismissMenu();

    LayerView dispatchEvent(LayerType event);

    Activity getActivity();

    /** The running game's info (app id, version, develop build, offline mode). */
    IRunningGameInfo getAppInfo();

    Context getContext();

    EnterOptionManager getEnterOptionManager();

    Map getExtras2();

    /** The page's share state (share-result listener, share board shown or hidden). */
    AuthPageStyle getLaunchSession();

    /**
     * Gives the same menu button bounds as getMenuButtonBoundingRect, but in JSON form.
     */
    JsonObject getMenuButtonBoundingClientRect();

    Integer getMenuStyle();

    Rect getMenuButtonBoundingRect();

    GameInfoParcelable getNavigation();

    FileHelper getToolbar();

    void onReportScene(int scene);

    void refresh();
}
