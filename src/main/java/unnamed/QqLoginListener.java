/*
 * Receives the result of a QQ login UI flow and hands either a token or an error to a waiting
 * thread through a one-shot latch. All three callbacks go through finish. finish acts only while
 * the owner's pendingLogin still points to this listener, so a replaced or already finished
 * listener changes nothing.
 */
package unnamed;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class QqLoginListener implements IUiListener {
    public String accessToken;
    public ApiException2 error;
    public final FpsMonitor owner;
    public final CountDownLatch latch = new CountDownLatch(1);
    public final String appId;

    public QqLoginListener(FpsMonitor owner, String appId) {
        this.owner = owner;
        this.appId = appId;
    }

    public final void finish(String token, ApiException2 failure) {
        // Locking on the owner makes the check and clearing of pendingLogin atomic with other code
        // that locks it. Clearing it turns any later callback into a no-op, so the latch counts
        // down at most once.
        synchronized (this.owner) {
            if (((QqLoginListener) this.owner.pendingLogin) != this) {
                return;
            }
            this.owner.pendingLogin = null;
            this.accessToken = token;
            this.error = failure;
            this.latch.countDown();
        }
    }

    @Override // com.tencent.tauth.IUiListener
    public final void onCancel() {
        // Cancel sets neither a token nor an error, so waiters see both as null.
        finish(null, null);
    }

    @Override // com.tencent.tauth.IUiListener
    public final void onComplete(Object response) {
        String token = response instanceof JSONObject ? ((JSONObject) response).optString("access_token") : "";
        // A non-JSON response, a missing token, or a token longer than 16384 characters is
        // reported as an error instead of a token.
        if (token.isEmpty() || token.length() > 16384) {
            finish(null, new ApiException2("未取得 QQ 登录凭证，请重试"));
        } else {
            finish(token, null);
        }
    }

    @Override // com.tencent.tauth.IUiListener
    public final void onError(UiError uiError) {
        finish(null, new ApiException2("QQ 授权失败，请重试"));
    }
}
