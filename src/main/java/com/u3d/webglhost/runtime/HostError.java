package com.u3d.webglhost.runtime;

public enum HostError {
    HOST_NULL_ERROR(1001, "The host is null, call initHost first"),
    HOST_ALREADY_CREATED(1002, "The game has already been started"),
    PLAY_ERROR(1003, "The host failed to play"),
    GAME_HANDLE_CREATE_ERROR(1004, "Timed out waiting for the previous game handle to be destroyed"),
    GAME_PACKAGE_NOT_EXIST(1005, "The game package does not exist");

    private final int code;
    private final String message;

    HostError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
