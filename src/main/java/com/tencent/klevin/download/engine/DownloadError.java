/*
 * Failure reason attached to a download task: a code, such as one of the constants below, plus a
 * readable message.
 */
package com.tencent.klevin.download.engine;

/** 下载失败的原因。 */
public class DownloadError {
    /** 存储空间不足。 */
    public static final int NO_SPACE = -300010;
    /** 网络或服务器错误。 */
    public static final int NETWORK = -300001;
    /** 写文件失败。 */
    public static final int IO = -300002;

    public final int code;
    public final String message;

    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
