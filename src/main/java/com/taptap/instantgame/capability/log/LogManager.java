/*
 * JS-bound object that declines every cross-method call by returning NOT_HANDLED, whatever the
 * payload.
 */
package com.taptap.instantgame.capability.log;

import unnamed.CrossResult;
import unnamed.CrossResults;
import unnamed.JsBoundObject;
import unnamed.RequestPayload;

public final class LogManager extends JsBoundObject {

    @Override
    public CrossResult onCrossMethod(RequestPayload param) {
        return CrossResults.NOT_HANDLED;
    }
}
