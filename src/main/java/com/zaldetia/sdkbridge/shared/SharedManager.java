/*
 * Forwards share calls through BaseCrossBridge under the module name "TapShare". Each public
 * method passes a method name and, where one is given, a callback object to call. showShareBoard
 * and setShareBoardHidden first store their inputs as fields on the callback and then pass it on.
 * The two nested callback classes carry those fields and route ResultObject replies through
 * IShareBoardHiddenCallbackInner.DefaultImpls.
 */
package com.zaldetia.sdkbridge.shared;

import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.BaseCrossBridge;
import com.zaldetia.sdkbridge.base.IJsonObject;

import unnamed.ObjectManager;
import unnamed.NativeBridgeCrossObject;

public final class SharedManager extends BaseCrossBridge {
    public SharedManager(ObjectManager crossObjectMgr, NativeBridgeCrossObject nativeBridge) {
        // Every call made by this manager goes to the "TapShare" module.
        super(crossObjectMgr, nativeBridge, "TapShare");
    }

    public final void onShareMessage(ISharedMessageCallback listener) {
        call("onShareMessage", listener);
    }

    public final void offShareMessage(ISharedMessageCallback listener) {
        call("offShareMessage", listener);
    }

    /**
     * The fields are written before call, so reusing one callback for a second call overwrites the
     * first call's template id and scene param.
     */
    public final void showShareBoard(String templateId, String sceneParam, IShowShareboardCallback callback) {
        callback.setTemplateId(templateId);
        callback.setSceneParam(sceneParam);
        call("showShareboard", callback);
    }

    public final void setShareBoardHidden(boolean isHidden, IShareboardHiddenCallback callback) {
        callback.setHidden(isHidden);
        call("setShareboardHidden", callback);
    }

    /**
     * Passes no callback, so the caller gets no result back.
     */
    public final void openFriendList() {
        call("openFriendList");
    }

    /**
     * Carries the template id and scene param for showShareboard. A reply on success calls
     * onSuccess(); an error calls onError(ErrorResult).
     */
    public static abstract class IShowShareboardCallback implements IShareBoardHiddenCallbackInner, IJsonObject {
        private String sceneParam;
        private String templateId;

        @Override
        public void onResult(ResultObject result) {
            IShareBoardHiddenCallbackInner.DefaultImpls.onResult(this, result);
        }

        @Override // com.zaldetia.sdkbridge.ICallResult
        public void onComplete(ResultObject result) {
            IShareBoardHiddenCallbackInner.DefaultImpls.onComplete(this, result);
        }

        @Override
        public void onError(ResultObject result) {
            IShareBoardHiddenCallbackInner.DefaultImpls.onError(this, result);
        }

        @Override
        public void onSuccess(ResultObject result) {
            IShareBoardHiddenCallbackInner.DefaultImpls.onSuccess(this, result);
        }

        public final String getTemplateId() {
            return this.templateId;
        }

        public final void setTemplateId(String templateId) {
            this.templateId = templateId;
        }

        public final String getSceneParam() {
            return this.sceneParam;
        }

        public final void setSceneParam(String sceneParam) {
            this.sceneParam = sceneParam;
        }

        /**
         * Returns this abstract class rather than the subclass's runtime class.
         */
        @Override
        public Class<?> getJsonClass() {
            return IShowShareboardCallback.class;
        }
    }

    /**
     * Carries the hidden flag for setShareboardHidden, with the same reply routing as
     * IShowShareboardCallback.
     */
    public static abstract class IShareboardHiddenCallback implements IShareBoardHiddenCallbackInner, IJsonObject {
        private boolean hidden;

        @Override
        public void onResult(ResultObject result) {
            IShareBoardHiddenCallbackInner.DefaultImpls.onResult(this, result);
        }

        @Override // com.zaldetia.sdkbridge.ICallResult
        public void onComplete(ResultObject result) {
            IShareBoardHiddenCallbackInner.DefaultImpls.onComplete(this, result);
        }

        @Override
        public void onError(ResultObject result) {
            IShareBoardHiddenCallbackInner.DefaultImpls.onError(this, result);
        }

        @Override
        public void onSuccess(ResultObject result) {
            IShareBoardHiddenCallbackInner.DefaultImpls.onSuccess(this, result);
        }

        public final boolean getHidden() {
            return this.hidden;
        }

        public final void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        /**
         * Returns this abstract class rather than the subclass's runtime class.
         */
        @Override
        public Class<?> getJsonClass() {
            return IShareboardHiddenCallback.class;
        }
    }
}
