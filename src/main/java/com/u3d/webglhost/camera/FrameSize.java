package com.u3d.webglhost.camera;

/**
 * The frame size the game asks for.
 */
enum FrameSize {
    large,
    medium,
    small
}
