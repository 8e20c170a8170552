/*
 * Supplies method-to-callback name pairs for an object that has been placed in the pool.
 */
package com.zaldetia.sdkbridge.base;

import java.util.Map;

public interface IOnPoolMethods {
    Map<String, String> subCallbacks(PoolObject poolObject);
}
