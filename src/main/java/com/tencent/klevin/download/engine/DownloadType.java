/*
 * Kind of content a task downloads; requests default to APK.
 */
package com.tencent.klevin.download.engine;

/** 下载内容的种类。 */
public enum DownloadType {
    APK, CREATIVE
}
