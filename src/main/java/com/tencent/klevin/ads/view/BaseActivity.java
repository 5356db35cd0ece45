/*
 * Base for the SDK's full-screen ad activities. onCreate can switch the window to full screen,
 * then reads the AdInfo parcel under the "adInfo" extra. If the extra is absent the activity
 * finishes; otherwise position is filled and an impression tracker is created. Subclasses steer it
 * through overridable hooks for immersive mode, back handling and UI flags, and each lifecycle
 * step sends exceptions to KlevinManager instead of letting them escape.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ImpressionTracker;

public class BaseActivity extends Activity {

    public AdInfo adInfo;
    protected ImpressionTracker impressionTracker;
    protected Sspservice.Position position = new Sspservice.Position();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Window setup runs before loadAdInfo and before any subclass content, since
            // requestWindowFeature must come before setContentView.
            if (usesImmersiveMode()) {
                setupWindowFlags();
            }
            loadAdInfo();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back presses are swallowed unless a subclass overrides canGoBack to return true.
            if (canGoBack()) {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    protected void onFullScreenChanged(boolean isFullScreen) {
    }

    protected boolean canGoBack() {
        return false;
    }

    protected boolean usesImmersiveMode() {
        return false;
    }

    protected int getImmersiveUiFlags() {
        return 5894;
    }

    protected void applyImmersiveMode() {
        // The flag depends on API level: 12 to 18 get a fixed value, and 19 and above use
        // getImmersiveUiFlags, so subclasses can change only the newer case.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(getImmersiveUiFlags());
        }
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().findViewById(android.R.id.content).getRootView().setOnApplyWindowInsetsListener(new InsetsCallback(this));
        }
    }

    private void setupWindowFlags() {
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | 0x1406);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.layoutInDisplayCutoutMode = 1;
            getWindow().setAttributes(attrs);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().findViewById(android.R.id.content).getRootView().setOnApplyWindowInsetsListener(new InsetsListener(this));
        }
    }

    private void loadAdInfo() {
        this.adInfo = (AdInfo) getIntent().getParcelableExtra("adInfo");
        // Without the extra the activity finishes, and position and impressionTracker stay unset.
        if (this.adInfo == null) {
            finish();
            return;
        }
        this.position.adCount = 1;
        this.position.posId = this.adInfo.getPosId();
        this.impressionTracker = new ImpressionTracker(this.adInfo);
    }
}
