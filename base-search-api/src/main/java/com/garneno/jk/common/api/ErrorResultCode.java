/*
 * Contract for result codes, where the error message falls back to the user message.
 */
package com.garneno.jk.common.api;

public interface ErrorResultCode {

    String getCode();

    String getMsg();

    default String getErrorMsg() {
        return getMsg();
    }

}
