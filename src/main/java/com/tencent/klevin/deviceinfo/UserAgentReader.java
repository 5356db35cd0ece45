package com.tencent.klevin.deviceinfo;

import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.klevin.utils.ThreadUtils;

class UserAgentReader implements DeviceInfoProvider.Reader<String> {
  final DeviceInfoProvider owner;

  UserAgentReader(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  public String read() {
    String ua = "";
    if (Looper.myLooper() == Looper.getMainLooper()) {
      try {
        ua = new WebView(owner.context).getSettings().getUserAgentString();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    } else {
      // A WebView must be created on the main thread; the task caches the UA later.
      ThreadUtils.runOnUiThread(new UserAgentTask(this));
    }
    // Off the main thread this returns "". getOrRead caches that until UserAgentTask replaces it.
    return TextUtils.isEmpty(ua) ? "" : ua;
  }
}
