/*
 * ApiClient posts one of these two methods to the main looper for each request.
 */
package api;

import com.dalrenex.sdk.SdkError;

/** 接口结果，在主线程回调。 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFailure(SdkError error);
}
