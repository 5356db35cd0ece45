package com.tencent.klevin.c.e;

/** 请求的附加设置。 */
public final class O {
    private O() {
    }

    /** 给请求记上优先级标记。 */
    public static void a(L request, int priority) {
        request.priority = priority;
    }
}
