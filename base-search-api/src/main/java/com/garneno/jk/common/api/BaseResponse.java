/*
 * Generic serializable envelope holding a code, a message and a payload: success copies the code
 * and message of BaseResultCode.SUCCESS and attaches the data, while failure takes the caller's
 * code and message and leaves data null.
 */
package com.garneno.jk.common.api;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一返回结果，code 取自 BaseResultCode 或其它 ErrorResultCode。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseResponse<T> implements Serializable {

    private String code;

    private String msg;

    private T data;

    public static <T> BaseResponse<T> success(T data) {
        return new BaseResponse<>(BaseResultCode.SUCCESS.getCode(), BaseResultCode.SUCCESS.getMsg(), data);
    }

    public static <T> BaseResponse<T> failure(String code, String msg) {
        return new BaseResponse<>(code, msg, null);
    }
}
