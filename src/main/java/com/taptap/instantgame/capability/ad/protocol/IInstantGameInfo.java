/*
 * Identifies a game to the ad factories by an id and a name.
 */
package com.taptap.instantgame.capability.ad.protocol;

public interface IInstantGameInfo {

    public String getInstantGameId();

    public String getInstantGameName();
}
