/*
 * Receives either one page of items or an error; hasMore reports whether further items follow this
 * page.
 */
package api;

import com.dalrenex.sdk.SdkError;

import java.util.List;

/** 分页接口结果，在主线程回调。 */
public interface PageCallback<T> {
    void onSuccess(List<T> items, boolean hasMore);

    void onFailure(SdkError error);
}
