/*
 * Empty marker annotation with source retention, so it leaves no trace at runtime.
 */
package com.taptap.instantgame.capability.openapis.internal.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;

@Retention(RetentionPolicy.SOURCE)
@ApiMarker
public @interface SceneInt {

}
