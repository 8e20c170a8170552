package com.u3d.webglhost.runtime.event;

/**
 * States of TJGameHandle. Every state after WAITING counts as a started game, so the order
 * matters.
 */
public enum HostState {
    UNAVAILABLE,
    WAITING,
    STARTING,
    RUNNING,
    PAUSING,
    RESUMING,
    PLAYING
}
