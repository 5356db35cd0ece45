/*
 * Runs on the main thread, builds a WebView and reads its user-agent string. It stores the result
 * under UA in the provider's cache, replacing the empty value cached when the reader ran off the
 * main thread.
 */
package com.tencent.klevin.deviceinfo;

import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.klevin.KlevinManager;

class UserAgentTask implements Runnable {
  final UserAgentReader owner;

  UserAgentTask(UserAgentReader owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    try {
      String userAgent = "";
      try {
        userAgent = new WebView(owner.owner.context).getSettings().getUserAgentString();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      // An empty result leaves the cache untouched, so the earlier empty UA stays.
      if (!TextUtils.isEmpty(userAgent)) {
        try {
          owner.owner.writeLock.lock();
          owner.owner.cache.put("UA", userAgent);
        } finally {
          owner.owner.writeLock.unlock();
        }
      }
    } catch (Throwable e) {
      // Any other failure is reported through KlevinManager instead of propagating on the UI
      // thread.
      KlevinManager.reportException(e);
    }
  }
}
