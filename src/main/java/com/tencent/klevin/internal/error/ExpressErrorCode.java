/*
 * Fixed code and message pairs reported to the integrating app: codes in the 1000s cover SDK
 * initialization, 2000s fetching and preparing ads, 3000s showing them.
 */
package com.tencent.klevin.internal.error;

/** 回调给接入方的错误码。 */
public enum ExpressErrorCode {
    SDK_INIT_ERROR(1000, "SDK 初始化失败：请在主线程调用并传入 context 与 config"),
    SDK_INIT_CONFIG_ERROR(1001, "SDK 初始化配置错误：请检查 appId 与 FileProvider 声明"),
    SDK_INIT_EXCEPTION(1002, "SDK 初始化异常"),
    AD_REQUEST_NETWORK_ERROR(2001, "广告请求失败：网络错误"),
    AD_NO_AD(2002, "广告位没有广告"),
    AD_REQUEST_PARSEDATA_FAIL(2003, "广告数据解析失败"),
    AD_IMAGE_DOWNLOAD_ERROR(2004, "图片素材下载失败"),
    AD_VIDEO_DOWNLOAD_ERROR(2005, "视频素材下载失败"),
    AD_EXPIRED(2006, "广告已过期"),
    AD_FILE_NOT_EXIST(2007, "素材文件不存在"),
    AD_IMG_SHOW_ERROR(3001, "图片展示失败"),
    AD_VIDEO_PLAY_ERROR(3002, "视频播放失败"),
    AD_CREATE_WEBVIEW_FAILED(3003, "WebView 创建失败"),
    AD_WEB_RENDER_TIMEOUT(3004, "网页模板渲染超时");

    /**
     * The number passed back to the app; message is the human-readable text that goes with it.
     */
    public final int code;
    public final String message;

    ExpressErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
