package com.tapsdk.tapad.internal.ionia;

/**
 * Calls one operation of the loaded module: the op id and its encoded payload in, the encoded
 * result out (null or empty when the module gives nothing back).
 */
public interface ModuleInvoker {
    byte[] invoke(int op, byte[] payload);
}
