package com.taptap.scegame.container;

/**
 * The members of a fuller SCE activity that its lambdas ActivityCloseAction and ActivitySceneTask
 * call: reporting an activity result (and finishing), switching to a scene. The container's
 * SCEDradaBexActivity in this build is of another shape and has neither, so this type has its
 * own name.
 */
public interface SceneActivityActions {
    void handleActivityResult(int requestCode, boolean flag);

    void switchScene(int index, boolean flag);

    void finish();
}
