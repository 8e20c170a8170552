/*
 * Gson TypeToken subclass whose getType() reports Object as captured.
 */
package com.taptap.library.utils;

import com.google.gson.reflect.TypeToken;

public final class GsonKtFromJsonWithCatchType extends TypeToken<Object> {}
