/*
 * Supplies device facts through DeviceInfoService, reading each one lazily with a small Reader
 * object and caching the result in a map guarded by a read-write lock. init must run first,
 * because it stores the context and controller and creates the cache that every getter uses. The
 * OAID comes either from the host's custom controller or later through the TGPA callback, and
 * saveOaid hashes it into the cache and shared preferences. Readers and callbacks reach back into
 * the package-visible fields.
 */
package com.tencent.klevin.deviceinfo;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.tencent.klevin.KlevinCustomController;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.service.DeviceInfoService;
import com.tencent.klevin.utils.Md5Utils;
import com.tencent.klevin.utils.SpUtils;
import com.tencent.tgpa.lite.InitConfig;
import com.tencent.tgpa.lite.TGPAManager;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DeviceInfoProvider implements DeviceInfoService {

  private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
  /**
   * The write lock is package-visible because UserAgentTask stores the user agent into the cache
   * itself.
   */
  final Lock writeLock = rwLock.writeLock();
  private final Lock readLock = rwLock.readLock();

  /**
   * Keys such as DeviceId and OAID_MD5 map to Strings, and Location maps to a Location; the map
   * stays null until init.
   */
  HashMap<String, Object> cache;
  Context context;
  KlevinCustomController customController;

  interface Reader<T> {
    T read();
  }

  @Override
  public String getOsType() {
    return "android";
  }

  @Override
  public String getDeviceId() {
    return getOrRead("DeviceId", new DeviceIdReader(this));
  }

  @Override
  public String getOsVersion() {
    return getOrRead("OsVersion", new OsVersionReader(this));
  }

  @Override
  public String getBrand() {
    return getOrRead("DeviceBrand", new BrandReader(this));
  }

  @Override
  public String getOaidMd5() {
    return getOrRead("OAID_MD5", new OaidReader(this));
  }

  @Override
  public String getModel() {
    return getOrRead("DeviceModel", new ModelReader(this));
  }

  @Override
  public Location getLocation() {
    return getOrRead("Location", new LocationReader(this));
  }

  @Override
  public String getUserAgent() {
    return getOrRead("UA", new UserAgentReader(this));
  }

  public String getManufacturer() {
    return getOrRead("Manufacturer", new ManufacturerReader(this));
  }

  @Override
  public void init(Context ctx, KlevinCustomController controller) {
    context = ctx;
    customController = controller;
    cache = new HashMap<>(16);
    initOaid(ctx);
  }

  @Override
  public void setCustomController(KlevinCustomController controller) {
    customController = controller;
  }

  private void initOaid(Context ctx) {
    if (customController != null && !TextUtils.isEmpty(customController.getDevOaid())) {
      saveOaid(customController.getDevOaid());
    } else {
      // Without a developer-supplied OAID, TGPA is started and reports the OAID later through
      // OaidCallback, and PrivacyDataProvider answers the device fields TGPA asks for.
      InitConfig initConfig = new InitConfig("YOUR_TGPA_APP_ID", ctx);
      initConfig.setCallback(new OaidCallback(this));
      initConfig.setPrivacyDataCallback(new PrivacyDataProvider(this));
      TGPAManager.init(initConfig);
    }
  }

  void saveOaid(String oaid) {
    Logger2.debug("KLEVINSDK_DeviceInfo", "OAID: " + oaid);
    if (!TextUtils.isEmpty(oaid)) {
      // Only OAIDs of at least 6 characters are hashed and cached; shorter ones are stored as is.
      if (oaid.length() >= 6) {
        oaid = Md5Utils.md5(oaid);
        try {
          writeLock.lock();
          cache.put("OAID_MD5", oaid);
        } finally {
          writeLock.unlock();
        }
      }
    } else {
      // A null or empty OAID is stored as -1, so OaidReader then finds a non-empty value and stops
      // asking TGPA.
      oaid = "-1";
    }
    SpUtils.putString(context, "OAID_MD5", oaid);
  }

  @Override
  public String getImei() {
    return getOrRead("IMEI", new ImeiReader(this));
  }

  /**
   * Any cached value, null or empty included, is returned without rereading; for example, a
   * Location read that gave null stays null. The read runs outside both locks, so two threads may
   * both read, and the later put wins.
   */
  private <T> T getOrRead(String key, Reader<T> reader) {
    try {
      readLock.lock();
      if (cache.containsKey(key)) {
        // Unchecked cast: the caller's type must match what was stored under this key.
        return (T) cache.get(key);
      }
    } finally {
      readLock.unlock();
    }
    T v = null;
    if (reader != null) {
      v = reader.read();
      try {
        writeLock.lock();
        cache.put(key, v);
      } finally {
        writeLock.unlock();
      }
    }
    return v;
  }
}
