/*
 * Holds one frame of sync data: a frame id and the list of PlayerInput entries for that frame,
 * both read-only. toString prints the list using each PlayerInput's own format.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.data;

import java.util.List;

import unnamed.ApiMarker;

@ApiMarker
public final class FrameSynchronization {
    private Integer id;
    private List<PlayerInput> inputs;

    public final Integer getId() {
        return id;
    }

    public final List<PlayerInput> getInputs() {
        return inputs;
    }

    @Override
    public String toString() {
        Integer id = this.id;
        List<PlayerInput> list = this.inputs;
        return "[id=" + id + ", inputs=" + list + "]";
    }
}
