/*
 * Handles the server reply to ConfigManager.requestConfig. For a reply with code 0 and a data
 * object, the conf field is Base64-decoded, written to the cloud config file and passed to
 * ConfigStore. The update broadcast is sent only if ConfigStore accepts the text. Network
 * failures, read errors and malformed JSON are only printed.
 */
package com.tencent.klevin.config.remote;

import android.text.TextUtils;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigResponseHandler implements Callback {
  final ConfigManager loader;

  ConfigResponseHandler(ConfigManager loader) {
    this.loader = loader;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    e.printStackTrace();
  }

  @Override
  public void onResponse(Call call, Response response) {
    try {
      String config = null;
      if (response != null && response.body() != null) {
        // string() reads the whole body and can throw IOException, which the outer catch handles.
        config = response.body().string();
      }
      Logger2.info("KLEVINSDK_config", "config: " + config);
      if (config != null) {
        JSONObject respJson = new JSONObject(config);
        // A missing code defaults to -1, so the reply is treated as an error and logged with its
        // msg.
        int code = respJson.optInt("code", -1);
        if (code == 0) {
          JSONObject data = respJson.optJSONObject("data");
          if (data != null) {
            // Both keys are required; getString throws if either is missing.
            data.getString("match_rule");
            data.getString("confName");
            // A missing conf also throws here and ends in the JSONException catch.
            config = data.getString("conf");
            // An empty conf skips decoding but is still written, leaving an empty cloud file that
            // loadConfig later rejects.
            if (!TextUtils.isEmpty(config)) {
              config = loader.decodeBase64(config);
            }
            File configFile = new File(
                SdkEnvironment.getInstance().getKlevinDataDir(), ".AdConfigCloud");
            // The file is written before applyConfig runs, so text that ConfigStore rejects still
            // replaces the previous cloud copy.
            FileUtils.writeBytes(config.getBytes("UTF-8"), configFile, false);
            if (ConfigStore.getInstance().applyConfig(config)) {
              loader.notifyConfigUpdated();
            }
          }
        } else {
          Logger2.error("KLEVINSDK_config", "code=" + code + ", msg=" + respJson.optString("msg"));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
