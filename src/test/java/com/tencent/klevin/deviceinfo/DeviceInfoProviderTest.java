/*
 * Checks the values DeviceInfoService reports, with and without an app-supplied
 * KlevinCustomController and under a config that disables privacy reporting. setUp resets the SDK
 * and starts the configuration and device-info modules so that ModuleRouter can return the
 * service. The service helper then initialises it with the given controller before any getter is
 * called.
 */
package com.tencent.klevin.deviceinfo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import com.tencent.klevin.KlevinCustomController;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.config.ConfigurationLike;
import com.tencent.klevin.config.remote.ConfigStore;
import com.tencent.klevin.service.DeviceInfoService;
import com.tencent.klevin.utils.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        KlevinTestSupport.reset();
        new ConfigurationLike().onStart();
        new DeviceInfoLike().onStart();
    }

    /**
     * The service is fetched and initialised anew per test, so the controller passed here decides
     * every later answer.
     */
    private DeviceInfoService service(KlevinCustomController controller) {
        DeviceInfoService service = ModuleRouter.getInstance().getService(DeviceInfoService.class);
        service.init(app, controller);
        return service;
    }

    @Test
    public void gettersAnswerFromTheDevice() {
        DeviceInfoService info = service(null);

        assertEquals("android", info.getOsType());
        assertEquals(Build.BRAND, info.getBrand());
        assertEquals(Build.MODEL, info.getModel());
        assertEquals(Build.VERSION.RELEASE, info.getOsVersion());
        // With no controller and nothing readable, the OAID hash and device id both come back as
        // -1.
        assertEquals("-1", info.getOaidMd5());
        assertEquals("-1", info.getDeviceId());
    }

    @Test
    public void theAppsControllerSuppliesWhatTheSdkMayNotRead() {
        // Phone-state access is refused, so the IMEI and OAID can only come from the controller's
        // values.
        DeviceInfoService info = service(new KlevinCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public String getDevImei() {
                return "860000000000001";
            }

            @Override
            public String getDevOaid() {
                return "oaid-from-the-app";
            }
        });

        // Values from the controller are returned as MD5 hashes, and the device id is the hashed
        // IMEI.
        assertEquals(Md5Utils.md5("860000000000001"), info.getImei());
        assertEquals(Md5Utils.md5("860000000000001"), info.getDeviceId());
        assertEquals(Md5Utils.md5("oaid-from-the-app"), info.getOaidMd5());
    }

    @Test
    public void theConfigCanForbidReportingTheImei() {
        // The config is applied before the service is initialised, so the flag is in force when
        // the IMEI is asked for.
        ConfigStore.getInstance().applyConfig("{\"disable_report_privacy\": true}");
        DeviceInfoService info = service(new KlevinCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public String getDevImei() {
                return "860000000000001";
            }
        });

        // With the flag set, the IMEI is empty even though the controller supplies one, and the
        // device id falls back to -1.
        assertEquals("", info.getImei());
        assertEquals("-1", info.getDeviceId());
    }
}
