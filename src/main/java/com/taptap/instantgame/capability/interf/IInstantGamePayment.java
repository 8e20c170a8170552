/*
 * Declares the payment and real-name verification calls a mini game makes and the host implements;
 * outcomes reach the caller only through the passed callbacks.
 */
package com.taptap.instantgame.capability.interf;

import android.app.Activity;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

/**
 * 小游戏支付/实名相关能力实现供小游戏调用，由host完成具体实现
 */
public interface IInstantGamePayment {

    /**
     * Pays using a host-defined parameter map; the callback receives an Integer and a String.
     */
    void directPay(Activity activity, Map<String, ?> params, Function2<? super Integer, ? super String, Unit> callback);

    /**
     * 实名
     * @param onError 实名出错
     * @param onCancel 用户未实名主动取消
     */
    void realNameAuth(Function0 onSuccess,
                      Function0 onError,
                      Function0 onCancel);
}
