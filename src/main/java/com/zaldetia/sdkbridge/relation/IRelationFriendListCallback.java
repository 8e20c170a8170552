/*
 * Reports a friend-list outcome: either an error code and message, or the list.
 */
package com.zaldetia.sdkbridge.relation;

public interface IRelationFriendListCallback {
    void onFailure(long code, String message);

    void onSuccess(RelationFriendList relationFriendList);
}
