package com.tapsdk.tapad.oaid;

/**
 * One vendor's way to the OAID: supported() throws OaidException when the device lacks it, and
 * doGet reports the id or the error to the getter.
 */
public interface IOAID {
    void supported();

    void doGet(IGetter getter);

    String getName();
}
