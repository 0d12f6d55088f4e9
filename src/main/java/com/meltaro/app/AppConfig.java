/*
 * Holds app-wide constants: a debug switch plus a preference file name and key.
 */
package com.meltaro.app;

public class AppConfig {

    // app的是否debug 配置文件
    public static final boolean ISDEBUG = false;

    public static final String LEGENDARY_PREFS = "legendar_prefs";

    public static final String KEY = "lege_key";

}
