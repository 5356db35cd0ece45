/*
 * Protocol message types; Position pairs an ad slot ID with an ad count.
 */
package com.tencent.klevin.protocol.sspservice.nano;

/** 广告协议的消息类型。 */
public final class Sspservice {
    private Sspservice() {
    }

    /** 广告位。 */
    public static final class Position {
        public long posId;
        public int adCount;
    }
}
