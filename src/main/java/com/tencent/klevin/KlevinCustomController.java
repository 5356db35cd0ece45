/*
 * Abstract only so that it must be subclassed. Every hook has a default, so a subclass overrides
 * just the ones it needs.
 */
package com.tencent.klevin;

import android.location.Location;

/**
 * 接入方对隐私数据的控制：不允许 SDK 自行读取时，由接入方提供对应的值。默认都允许读取，提供的值为 null。
 */
public abstract class KlevinCustomController {
    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public Location getLocation() {
        return null;
    }

    /** 接入方自行获取的 OAID；为空时由 SDK 获取。 */
    public String getDevOaid() {
        return null;
    }
}
