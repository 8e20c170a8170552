/*
 * Supplies the user's id and authorization data, both as strings.
 */
package com.taptap.instantgame.capability.dependency;

public interface IUserInfoGetter {
     String getAuthorizeData();
     String getUserId();
}
