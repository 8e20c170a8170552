/*
 * Gson TypeToken subclass whose captured type argument is Object.
 */
package com.taptap.library.utils;

import com.google.gson.reflect.TypeToken;

public final class GsonKtFromJson1 extends TypeToken<Object> {}
