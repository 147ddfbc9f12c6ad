/*
 * Pairs each failure case with a string code and a Chinese message, which callers read through
 * getCode and getMessage.
 */
package com.garneno.search.enums;

/**
 * 查询失败时的错误代码
 */
public enum ResponseCode {
    /**
     * 服务器内部异常
     */
    serverException("500", "查询出现异常"),
    templateNotExits("501", "查询模版不存在"),
    parameterException("502", "参数不能为空"),
    parameterValueException("503", "参数值不能为空"),
    esQueryError("504", "参数不能为空"),
    templateRenderFail("505", "模版渲染失败"),
    queryEsTemplateFail("506", "查询es模版失败"),

    handlerNotExsits("600", "处理者不存在");

    /**
     * Each constant gets its code and message once, when the enum class loads.
     */
    ResponseCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    private String code;

    public String getCode() {
        return code;
    }

    /**
     * Each enum constant is one shared instance, so a new code set here is seen by every user of
     * that constant.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Like setCode, this changes the message for every user of the constant.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    private String message;
}
