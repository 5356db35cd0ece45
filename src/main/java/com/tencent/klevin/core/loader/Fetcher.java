/*
 * Pluggable source of resource bytes; LoaderManager.fetch hands the URL to it whenever one is
 * configured.
 */
package com.tencent.klevin.core.loader;

import java.io.IOException;

/** 按地址取回图片等资源的字节。 */
public interface Fetcher {
    byte[] fetch(String url) throws IOException;
}
