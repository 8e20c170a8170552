/*
 * Implements IUserInfoGetter from a stored Context, supplying the user id and a JSON string of
 * authorization keys, plus a screen-size bucket and an action bar height. The two interface
 * methods call AccountUtil and AuthorizeUtil in the style of Kotlin's runCatching and turn any
 * thrown error or empty value into null. context must be set, for example through create, before
 * any method that reads it is called.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.taptap.instantgame.capability.dependency.IUserInfoGetter;
import com.taptap.instantgame.capability.dependency.utils.AccountUtil;
import com.taptap.instantgame.capability.dependency.utils.AuthorizeUtil;
import com.taptap.lite.R;

import org.json.JSONObject;
import kotlin.Result.Failure;
import kotlin.ResultKt;

public final class UserInfoGetter implements IUserInfoGetter {
    public Context context;

    public static UserInfoGetter create(Context ctx) {
        UserInfoGetter userInfoGetter = new UserInfoGetter();
        userInfoGetter.context = ctx;
        return userInfoGetter;
    }

    /**
     * Returns 5 when the smallest width or the width is above 600 dp. Otherwise it returns 3 or 2
     * for widths up to 480 dp, and for 481 to 499 dp only when the height is at most 640 dp: 3
     * from 360 dp, 2 below. Every other case returns 4. For example, a 411x891 dp screen gives 3
     * and a 540 dp wide one gives 4.
     */
    public int getScreenBucket(){
        Configuration configuration = this.context.getResources().getConfiguration();
        int width_ok = configuration.screenWidthDp;
        int height_ok = configuration.screenHeightDp;
        if (configuration.smallestScreenWidthDp <= 600 && width_ok <= 600
                && (width_ok <= 960 || height_ok <= 720) && (width_ok <= 720 || height_ok <= 960)) {
            if (width_ok < 500 && (width_ok <= 640 || height_ok <= 480)
                    && (width_ok <= 480 || height_ok <= 640)) {
                if (width_ok >= 360) {
                    return 3;
                }
                return 2;
            }
            return 4;
        }
        return 5;
    }

    public int getActionBarHeight() {
        int result = 0;
        Context ctx = this.context;
        // Reads index 13 of the action bar style attributes as a layout dimension, defaulting to
        // 0.
        TypedArray actionBarSizeTypedArray = ctx.obtainStyledAttributes(null, StyleableAttrs.ATTRS_GROUP_0, R.attr.actionBarStyle, 0);
        result = actionBarSizeTypedArray.getLayoutDimension(13, 0);
        Resources resources = ctx.getResources();
        // Without embedded tabs, the height is capped at the stacked maximum height.
        if (!ctx.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs)) {
            result = Math.min(result, resources.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
        }
        // The TypedArray is recycled after both reads.
        actionBarSizeTypedArray.recycle();
        return result;
    }

    /**
     * Returns null when the key id is missing, empty or fails to load; otherwise it returns a JSON
     * object with authKeyId, authMacKey and authXUA, or null if building that object throws.
     */
    @Override
    public String getAuthorizeData() {
        Object authKeyIdObjR = null;
        String authKeyId = "";
        try {
            authKeyIdObjR = AuthorizeUtil.INSTANCE.getAuthKeyId();
        } catch (Throwable e) {
            authKeyIdObjR = ResultKt.createFailure((Throwable) e);
        }
        // An Failure result marks a failed call, and the key id then stays "".
        boolean failed = authKeyIdObjR instanceof Failure;
        if (!failed) {
            authKeyId = (String) authKeyIdObjR;
        }

        // A null key id is treated like an empty one.
        String authKeyIdValue = authKeyId == null ? "" : authKeyId;

        int dataLen = authKeyIdValue.length();
        if (dataLen == 0) {
            // Returning here skips the other two key lookups.
            return null;
        }

        Object authDataObjR = null;
        try {
            JSONObject authJson = new JSONObject();
            JSONObject jso2 = authJson.put("authKeyId", authKeyIdValue);
            AuthorizeUtil u2 = AuthorizeUtil.INSTANCE;
            JSONObject withMacKey = jso2.put("authMacKey", u2.getAuthMacKey());
            JSONObject withXua = withMacKey.put("authXUA", u2.getAuthXUA());
            authDataObjR = withXua.toString();
        } catch(Throwable e2) {
            authDataObjR = ResultKt.createFailure((Throwable)e2);
        }

        boolean authDataFailed = authDataObjR instanceof Failure;
        String toret = !authDataFailed ? (String) authDataObjR : null;
        return toret;
    }

    /**
     * Yields null when the lookup throws or returns null, an empty string or "default"; for
     * example "12345" comes back unchanged.
     */
    @Override
    public String getUserId() {
        String userId = null;
        Object fromQuest = null;
        try {
            fromQuest = AccountUtil.INSTANCE.getUserId(this.context);
        } catch (Throwable userIdObjR) {
            fromQuest = ResultKt.createFailure((Throwable) userIdObjR);
        }
        if (fromQuest instanceof Failure) {
            // userId is still null here, so a failure leaves fromQuest null and the cast below
            // never sees the Failure object.
            fromQuest = userId;
        }
        String stringUserId = (String) fromQuest;
        if (stringUserId != null) {
            if (stringUserId.length() > 0) {
                if (!stringUserId.equals("default")) {
                    userId = stringUserId;
                }
            }
        }
        return userId;
    }
}
