/*
 * Defines string keys for a scan result, its type, error information and scan modes, each equal to
 * its name.
 */
package com.belnotro.cms.scanner;

public interface ZBarConstants {
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    public static final String ERROR_INFO = "ERROR_INFO";
    public static final String SCAN_MODES = "SCAN_MODES";
}
