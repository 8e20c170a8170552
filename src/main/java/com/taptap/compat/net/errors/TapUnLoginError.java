package com.taptap.compat.net.errors;

import unnamed.KeepName;

/**
 * 未登录
 */
@KeepName
public final class TapUnLoginError extends TapError {
}
