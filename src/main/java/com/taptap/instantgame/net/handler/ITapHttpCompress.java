package com.taptap.instantgame.net.handler;

/** Turns a request body into the bytes that go on the wire. */
public interface ITapHttpCompress {

    byte[] handle(byte[] content);

    /** Sends the body as it is. */
    ITapHttpCompress NONE = content -> content;
}
