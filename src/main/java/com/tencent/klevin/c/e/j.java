package com.tencent.klevin.c.e;

import java.io.IOException;

/** 异步调用的结果。 */
public interface j {
    void onFailure(i call, IOException e);

    void onResponse(i call, P response);
}
