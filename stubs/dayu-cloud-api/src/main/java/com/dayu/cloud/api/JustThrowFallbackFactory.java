package com.dayu.cloud.api;

import org.springframework.cloud.openfeign.FallbackFactory;

/**
 * 替身：外部组件 com.dayu.cloud.api 中供所有 Feign 客户端共用的降级工厂，不做降级，直接抛出调用失败的原因。
 */
public class JustThrowFallbackFactory<T> implements FallbackFactory<T> {

    @Override
    public T create(Throwable cause) {
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        throw new IllegalStateException(cause);
    }
}
