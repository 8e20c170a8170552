package com.taptap.instantgame.net.handler

/** Holds the credentials that GameEngineNetKit.init hands over; null until then. */
object ObtainAuthorization {
    @Volatile
    var oAuthKey: IObtainAuthorization? = null
}
