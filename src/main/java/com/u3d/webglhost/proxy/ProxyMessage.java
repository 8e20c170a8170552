package com.u3d.webglhost.proxy;

/**
 * One chunk relayed between the IDE socket and the web debugger: its running number, its length
 * and its bytes.
 */
public class ProxyMessage {
    private final int index;
    private final int length;
    private final byte[] data;

    public ProxyMessage(int index, int length, byte[] data) {
        this.index = index;
        this.length = length;
        this.data = java.util.Arrays.copyOf(data, length);
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }
}
