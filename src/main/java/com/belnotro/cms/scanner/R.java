package com.belnotro.cms.scanner;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f09002c;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f050009;
    }
}
