/*
 * Member-less marker annotation kept only in source and absent at runtime.
 */
package com.taptap.instantgame.capability.openapis.internal.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import unnamed.ApiMarker;

@ApiMarker
@Retention(RetentionPolicy.SOURCE)
public @interface IntChatType {

}
