/*
 * Packs the error kinds of one injection run into a single int as bit flags and tests them back
 * out.
 */
package com.zalnevo.sandra.ibu;

/**
 * Return codes are inclusive: each error kind sets its own bit.
 */
public class ReturnCodeHelper {

    public static final int PARSER_ERROR_CODE = 1;

    /**
     * Parser is 1, injector 2, general 4, so getReturnCode(true, true) gives 3.
     */
    public static final int INJECTOR_ERROR_CODE = 1 << 1;

    public static final int GENERAL_ERROR_CODE = 1 << 2;

    /**
     * Never sets the general bit; no errors gives 0.
     */
    public static int getReturnCode(boolean hasParserError, boolean hasInjectorError) {
        int returnCode = 0;
        if (hasParserError) {
            returnCode |= PARSER_ERROR_CODE;
        }
        if (hasInjectorError) {
            returnCode |= INJECTOR_ERROR_CODE;
        }
        return returnCode;
    }

    /**
     * Each test masks one bit, so 3 reports parser and injector errors but no general one.
     */
    public static boolean hasParserError(int returnCode) {
        return (returnCode & PARSER_ERROR_CODE) == PARSER_ERROR_CODE;
    }

    public static boolean hasInjectorError(int returnCode) {
        return (returnCode & INJECTOR_ERROR_CODE) == INJECTOR_ERROR_CODE;
    }

    public static boolean hasGeneralError(int returnCode) {
        return (returnCode & GENERAL_ERROR_CODE) == GENERAL_ERROR_CODE;
    }
}
