package com.taptap.instantgame.net.handler

/** The host's credentials that the net kit signs its requests with; empty when there are none. */
interface IObtainAuthorization {
    val authKeyId: String
    val authMacKey: String
    val authXUA: String
    val instantGameVersion: String
    val signSecretKey: String
}
