package com.u3d.webglhost.runtime.privacy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a HostManager method the game may call only after the host's PrivacyChecker passes the
 * key in value().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PrivacyGuard {
    String value();
}
