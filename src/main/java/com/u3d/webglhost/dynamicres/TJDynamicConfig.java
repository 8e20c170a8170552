package com.u3d.webglhost.dynamicres;

/**
 * Settings for dynamically delivered host libraries; this build ships them in the app, so
 * DynamicResManager takes none of them.
 */
public class TJDynamicConfig {
}
