/*
 * Defines the three string values for an environment version, develop, debug and release, as
 * constants with no instance state.
 */
package com.taptap.instantgame.capability.dependency.constant;

/**
 * 环境常量
 */
public final class EnvVersionConstant {
    private EnvVersionConstant() {}

    public static final EnvVersionConstant INSTANCE = new EnvVersionConstant();

    /**
     * 开发版
     */
    public static final String DEVELOP = "develop";
    /**
     * 调试版
     */
    public static final String DEBUG = "debug";
    /**
     * 正式版
     */
    public static final String RELEASE = "release";
}
