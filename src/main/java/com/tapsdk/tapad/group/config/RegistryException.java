/*
 * A checked exception carrying an AdapterRegistry status code for failPending to report; wrapping
 * another throwable always gives status -9502.
 */
package com.tapsdk.tapad.group.config;

import unnamed.CodeUtils;

public final class RegistryException extends Exception {
    public final int statusCode;

    public RegistryException(int status) {
        super(CodeUtils.concatInt("AdapterRegistry status=", status));
        this.statusCode = status;
    }

    public RegistryException(Throwable cause) {
        super("AdapterRegistry status=-9502", cause);
        this.statusCode = -9502;
    }
}
