/*
 * Reports a relation call's outcome: either an error code and message, or a RelationResult.
 */
package com.zaldetia.sdkbridge.relation;

public interface IRelationResultCallback {
    void onFailure(long code, String message);

    void onSuccess(RelationResult relationResult);
}
