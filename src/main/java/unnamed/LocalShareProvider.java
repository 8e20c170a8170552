/*
 * Serves as both the share provider and the custom-menu provider for the instant-game capability
 * layer. register hands the one shared instance to ShareUtils for both roles. After that, every
 * share request ends in an empty or failed result, while the menu dialog and its two extra menu
 * items still work. No state is kept, so after registration the calls may come in any order.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.taptap.instantgame.capability.dependency.host.IHostCustomMenu;
import com.taptap.instantgame.capability.dependency.share.IIShareManager;
import com.taptap.instantgame.capability.dependency.share.IShareProvider;
import com.taptap.instantgame.capability.dependency.share.ShareContent;
import com.taptap.instantgame.capability.dependency.share.ShareType;
import com.taptap.instantgame.capability.dependency.share.ShareUtils;
import com.taptap.instantgame.capability.menu.AutoHideNavigationItem;
import com.taptap.instantgame.capability.menu.RestartItem;
import com.taptap.instantgame.capability.share.MenuDialog;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

/**
 * 本地分享提供者——同时实现 IShareProvider 与 IHostCustomMenu。
 * <p>
 * 注册到 ShareUtils 全局单例；分享相关功能均返回空结果或“不可用”，
 * 并提供自定义菜单项（游戏重启、自动隐藏导航栏）。
 */
public final
class LocalShareProvider implements IShareProvider, IHostCustomMenu
{
	public static final LocalShareProvider INSTANCE = new LocalShareProvider();

	/**
	 * This must run before ShareUtils can use the provider, because it passes this object as both
	 * the menu source and the share implementation.
	 */
	public final void register()
	{
		ShareUtils utils = ShareUtils.INSTANCE;
		utils.initMenu(this);
		utils.initShare(this);
	}

	@Override
	public final String generateLandingUrl(ShareType type, String templateCode, String uid, String miniAppID, String
			shareJsonInfo)
	{
		// shareJsonInfo is not checked, so it is the only argument that may be null. The empty
		// string is returned whatever the arguments are.
		Intrinsics.checkNotNullParameter(type, "type");
		Intrinsics.checkNotNullParameter(templateCode, "templateCode");
		Intrinsics.checkNotNullParameter(uid, "uid");
		Intrinsics.checkNotNullParameter(miniAppID, "miniAppID");
		return "";
	}

	@Override
	public final ShareLinkResult generateShareLink(String appId, ShareType type)
	{
		Intrinsics.checkNotNullParameter(appId, "appId");
		Intrinsics.checkNotNullParameter(type, "type");
		// Both fields of the link result are empty strings, so callers get a result object but no
		// usable link.
		return new ShareLinkResult("", "");
	}

	@Override
	public final List getCustomMenuItems(String engineType)
	{
		Intrinsics.checkNotNullParameter(engineType, "engineType");
		// Classes are returned, not instances: RestartItem and then AutoHideNavigationItem, for
		// any engine type.
		return ArraysKt.asList(new Class[]{RestartItem.class, AutoHideNavigationItem.class});
	}

	@Override
	public final void getShareUserList(int page, Function1 onSuccess)
	{
		Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
		// Success is always reported with an empty list. The page number is ignored.
		onSuccess.invoke(CollectionsKt.emptyList());
	}

	@Override
	public final void getShareableTypes(Function1 onSuccess)
	{
		Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
		// Success with an empty list reports that no share type is offered, rather than reporting
		// a failure.
		onSuccess.invoke(CollectionsKt.emptyList());
	}

	@Override
	public final void share(Context context, ShareType type, ShareContent content, Function0 onSuccess, Function1 onFailure)
	{
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(type, "type");
		Intrinsics.checkNotNullParameter(content, "content");
		Intrinsics.checkNotNullParameter(onSuccess, "onSuccess");
		Intrinsics.checkNotNullParameter(onFailure, "onFailure");
		// Every share attempt fails at once with the code share_unavailable, and onSuccess is
		// never invoked.
		onFailure.invoke("share_unavailable");
	}

	@Override
	public final void shareGameToFriends(List selectedUsers, String contents, String shareJsonInfo, Function2 onResultAction)
	{
		Intrinsics.checkNotNullParameter(selectedUsers, "selectedUsers");
		Intrinsics.checkNotNullParameter(contents, "contents");
		Intrinsics.checkNotNullParameter(shareJsonInfo, "shareJsonInfo");
		Intrinsics.checkNotNullParameter(onResultAction, "onResultAction");
		// Reports false plus share_unavailable through the single result callback, whatever users
		// or contents are passed.
		onResultAction.invoke(Boolean.FALSE, "share_unavailable");
	}

	@Override
	public final Dialog showMenuDialog(Activity activity, Function0 getGameInfo, IIShareManager manager)
	{
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(getGameInfo, "getGameInfo");
		// manager is not null-checked and goes straight to MenuDialog. The dialog is shown before
		// it is returned, so the caller gets a dialog that is already on screen.
		Dialog miniAppMenuDialog = new MenuDialog(activity, getGameInfo, manager);
		miniAppMenuDialog.show();
		return miniAppMenuDialog;
	}
}
