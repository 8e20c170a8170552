/*
 * Single-method callback receiving a ResultObject, extended by ICallResult.
 */
package com.zaldetia.sdkbridge;

public interface IHandleResult {
    void onResult(ResultObject result);
}
