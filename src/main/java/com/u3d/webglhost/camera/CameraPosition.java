/*
 * Front or back lens, parsed by CameraOptions and mapped to selectors.
 */
package com.u3d.webglhost.camera;

enum CameraPosition {
    FRONT,
    BACK
}
