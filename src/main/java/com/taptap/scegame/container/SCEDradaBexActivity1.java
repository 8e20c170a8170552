package com.taptap.scegame.container;

/**
 * Adds nothing to SCEDradaBexActivity. All behaviour is inherited.
 */
public class SCEDradaBexActivity1 extends SCEDradaBexActivity {

    public SCEDradaBexActivity1() throws IllegalAccessException, InstantiationException {
    }

}
