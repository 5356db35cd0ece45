/*
 * Flags a request may combine to skip the memory cache.
 */
package com.tencent.klevin.lib.image;

/** 图片请求的内存缓存策略：NO_CACHE 不读缓存，NO_STORE 不写缓存。 */
public enum CacheControl {
    NO_CACHE,
    NO_STORE
}
