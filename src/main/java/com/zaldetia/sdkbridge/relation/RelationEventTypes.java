/*
 * Event type strings to compare against the eventType that IRelationEventListener.onRelationEvent
 * receives.
 */
package com.zaldetia.sdkbridge.relation;

public final class RelationEventTypes {
    public static final String GAME_INVITE_RECEIVED = "gameInviteReceived";
    public static final RelationEventTypes INSTANCE = new RelationEventTypes();
    public static final String TEAM_INVITE_RECEIVED = "teamInviteReceived";

    private RelationEventTypes() {
    }
}
