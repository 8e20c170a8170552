package com.taptap.instantgame.capability.dependency.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 环境版本
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EnvVersion {
}
