/*
 * A minimal handle to a menu dialog that can be shown and closed.
 */
package com.taptap.instantgame.capability.dependency.menu;

public interface IMenuDialog {

    void close();

    void show();
}
