package com.tencent.klevin.service;

import android.content.Context;

import com.tencent.klevin.KlevinConfig;

/** 云端配置。 */
public interface ConfigService {
    /** 读取本地配置，并向配置服务请求最新配置。 */
    void init(Context context, KlevinConfig config);

    /** 切换配置（如测试与正式环境）后重新请求。 */
    void updateConfig(KlevinConfig config);

    /** 没有该项时为 0。 */
    int getInt(String key);

    /** 没有该项时为 false。 */
    boolean getBoolean(String key);

    /** 模板的项；该模板没有时取全局项，都没有时为 0。 */
    int getInt(String key, long template);

    /** 模板的项；该模板没有时取全局项，都没有时为空串。 */
    String getString(String key, long template);
}
