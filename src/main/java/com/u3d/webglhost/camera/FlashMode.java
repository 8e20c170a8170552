package com.u3d.webglhost.camera;

/**
 * The photo flash the game asks for.
 */
enum FlashMode {
    ON,
    AUTO,
    OFF
}
