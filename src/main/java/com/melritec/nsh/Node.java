package com.melritec.nsh;

/**
 * A view that the mounter made for one node of the app's render tree. Touch routing and hit tests
 * walk the Android views and map each one back to its node through this id.
 */
interface Node {
    int nodeId();
}
