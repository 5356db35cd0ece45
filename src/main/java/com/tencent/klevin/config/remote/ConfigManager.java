/*
 * Loads the ad configuration at start-up and fetches a fresh copy from the config server.
 * loadConfig prefers the cloud copy in the SDK data directory and falls back to a local copy
 * seeded from the bundled asset. It broadcasts an update only when ConfigStore accepts the text.
 * requestConfig sends an asynchronous GET whose reply ConfigResponseHandler writes to the cloud
 * file, so a later loadConfig picks it up. The handler also uses decodeBase64 and
 * notifyConfigUpdated from this class.
 */
package com.tencent.klevin.config.remote;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.SharedHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;

public class ConfigManager {

  /**
   * The asset-based file is consulted only when the cloud file is missing, empty or rejected by
   * applyConfig; if both fail, no broadcast is sent.
   */
  public void loadConfig(Context ctx) {
    File configFile = new File(SdkEnvironment.getInstance().getKlevinDataDir(), ".AdConfigCloud");
    if (isConfigValid(configFile)) {
      notifyConfigUpdated();
    } else {
      configFile = new File(SdkEnvironment.getInstance().getKlevinDataDir(), "AdConfig");
      // The asset is copied only when the file is absent, so an existing local file, even an
      // invalid one, is never overwritten here.
      if (!configFile.exists()) {
        copyAssetConfig(ctx, configFile);
      }
      if (isConfigValid(configFile)) {
        notifyConfigUpdated();
      }
    }
  }

  /**
   * The check itself calls applyConfig, so a file that passes has already been handed to
   * ConfigStore; empty or unreadable text returns false without touching ConfigStore.
   */
  private boolean isConfigValid(File file) {
    String config = FileUtils.readString(file);
    if (TextUtils.isEmpty(config)) {
      return false;
    }
    return ConfigStore.getInstance().applyConfig(config);
  }

  /**
   * On an IO error the partial file is deleted, so a later start copies the asset again.
   * isConfigValid decides afterwards whether the file is usable.
   */
  private void copyAssetConfig(Context ctx, File file) {
    InputStream in = null;
    FileOutputStream out = null;
    try {
      in = ctx.getResources().getAssets().open("klevin/AdConfig");
      // If the file cannot be created, nothing is written and only the asset stream is closed.
      if (FileUtils.createFile(file)) {
        out = new FileOutputStream(file);
        byte[] bytes = new byte[1024];
        int len;
        while ((len = in.read(bytes)) > 0) {
          out.write(bytes, 0, len);
        }
        out.flush();
      }
    } catch (IOException e) {
      file.delete();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }
  }

  public void requestConfig(KlevinConfig cfg) {
    String url = "https://";
    if (cfg.isTestEnv()) {
      url += "test.";
    }
    url += "api.config.example/";
    // The host app's setting, when given, points the request at its own config server.
    url = SdkEnvironment.getInstance().getSetting(SdkEnvironment.CONFIG_SERVER_KEY, url);
    // The path and query are appended after the override, so a custom server value must end with a
    // slash, like the default host does, to form a usable URL.
    url += "api/ad_conf/read?os=android&sdk_ver=2.9.1.5&media_app_id=" + cfg.getAppId();
    SharedHttpClient.newCall(new Request.Builder().url(url).get().build()).enqueue(new ConfigResponseHandler(this));
  }

  /**
   * Text that is not valid Base64 is returned unchanged, so a plain-text config passes through;
   * decoded bytes become a String in the platform default charset.
   */
  String decodeBase64(String source) {
    try {
      byte[] bytes = Base64.decode(source.getBytes(), Base64.DEFAULT);
      return new String(bytes);
    } catch (IllegalArgumentException e) {
      return source;
    }
  }

  /**
   * The broadcast goes through the local broadcast helper, so listeners in the same process hear
   * about both local loads and server replies.
   */
  final void notifyConfigUpdated() {
    LocalBroadcastHelper.getInstance(SdkEnvironment.getInstance().getContext())
        .sendBroadcast(new Intent("com.tencent.klevin.config.ACTION_CONFIG_UPDATE"));
  }
}
