/*
 * Defines the fixed set of result codes, each holding a string code, a message for end users and a
 * separate internal error description, all read through the ErrorResultCode getters. Codes are
 * strings, so they are compared by text, and a range such as 301~399 is a naming convention rather
 * than something the code checks. Two constants mean success, and the rest are grouped by comments
 * into data, request, system and external-service errors.
 */
package com.garneno.jk.common.api;

public enum BaseResultCode implements  ErrorResultCode {

    /**
     * 错误码约定
     * <p>
     * 成功码为200、0, 错误码从300开始
     * <p>
     * 301~399 数据相关错误
     * ┣301 数据不存在
     * ┣302 数据已存在
     * ┗303 数据校验异常
     */

    //==========================================//
    //               成功/错误码                 //
    //==========================================//
    SUCCESS_ODY("0", "恭喜你，操作成功", "操作成功"),
    /**
     * Has the same two messages as SUCCESS_ODY and differs only in code, "200" against "0", so a
     * caller that tests for success by code has to accept both.
     */
    SUCCESS("200", "恭喜你，操作成功", "操作成功"),
    DATA_ERROR("300", "抱歉，出了点问题哦，我再试试", "数据异常"),
    // 数据相关错误码 301 ~ 399
    DATA_NOT_EXIST("301", "抱歉，出了点问题哦，我再试试", "数据不存在"),
    DATA_YET_EXIST("302", "抱歉，出了点问题哦，我再试试", "数据已存在"),
    DATA_VALID_ERROR("303", "抱歉，出了点问题哦，我再试试", "数据验证异常"),
    // 应用错误码起点 400 ~499
    FAILURE("400", "抱歉，出了点问题哦，我再试试", "业务异常"),
    UN_AUTHORIZED("401", "你没有登录，请重新登录~", "未授权的请求"),
    LOG_OFF("444", "账号已注销，如有疑问请联系客服", "用户已注销"),
    NOT_FOUND("402", "接口不存在，试试别的方法吧", "请求的接口不存在"),
    MSG_NOT_READABLE("403", "参数类型异常，试试别的方法吧", "请求参数类型不匹配"),
    METHOD_NOT_SUPPORTED("404", "接口异常，试试别的方法吧", "请求的方法不支持"),
    MEDIA_TYPE_NOT_SUPPORTED("405", "接口异常，试试别的方法吧", "请求的类型不支持"),
    REQ_REJECT("406", "还没有授权哦~", "请求被拒绝"),
    // 系统错误码起点 500
    INTERNAL_SERVER_ERROR("500", "抱歉，出了点问题哦，我再试试", "内部服务器错误"),
    PARAM_MISS("407", "抱歉，出了点问题哦，我再试试", "请求参数为空"),
    PARAM_TYPE_ERROR("408", "参数类型异常，试试别的方法吧", "请求参数类型不匹配"),
    PARAM_BIND_ERROR("409", "参数绑定失败，试试别的方法吧~", "请求参数绑定失败"),
    PARAM_VALID_ERROR("410", "验证失败，试试别的方法吧~", "请求参数验证失败"),
    REPETITIVE_OPERATION("411", "稍等一下，请勿重复提交", "请勿重复提交"),
    PAGE_SIZE_OVER("412", "请求条数超过限制，试试别的方法吧", "每页记录条数超出限制"),

    PARAM_ERROR("415", "抱歉，出了点问题哦，我再试试", "参数异常"),

    // 外部服务相关错误码
    EXTERNAL_ERROR("610", "抱歉，出了点问题哦，我再试试", "外部服务处理失败"),

    IGNORE_ERROR("700", "抱歉，出了点问题哦，我再试试", "可忽略异常");

    /**
     * Stored as text, so comparing a code needs equals, and a test like "between 301 and 399"
     * would first have to parse the string.
     */
    final String code;
    final String msg;
    /**
     * The internal description, kept apart from msg; for DATA_NOT_EXIST, msg is a generic apology
     * while errorMsg names the actual cause.
     */
    final String errorMsg;

    BaseResultCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
        this.errorMsg = msg;
    }

    /**
     * Every constant above passes all three values, and they are stored exactly as given, with no
     * checks.
     */
    BaseResultCode(String code, String msg, String errorMsg) {
        this.code = code;
        this.msg = msg;
        this.errorMsg = errorMsg;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public String getErrorMsg() {
        // Overrides the interface default, which would otherwise return msg in place of the
        // separate description.
        return errorMsg;
    }
}
