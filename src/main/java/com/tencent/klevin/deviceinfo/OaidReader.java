/*
 * Returns the OAID value kept in shared preferences, asking TGPA through saveOaid when nothing is
 * stored yet.
 */
package com.tencent.klevin.deviceinfo;

import android.text.TextUtils;

import com.tencent.klevin.utils.SpUtils;
import com.tencent.tgpa.lite.TGPAManager;

class OaidReader implements DeviceInfoProvider.Reader<String> {
  final DeviceInfoProvider owner;

  OaidReader(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  public String read() {
    String oaid = SpUtils.getString(owner.context, "OAID_MD5", "");
    if (TextUtils.isEmpty(oaid)) {
      owner.saveOaid(TGPAManager.getOAID());
    }
    // Preferences are read again after saveOaid, so an OAID that TGPA could not supply comes back
    // as -1.
    return SpUtils.getString(owner.context, "OAID_MD5", "");
  }
}
