package com.tencent.klevin.ads;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.server.KlevinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The load path's answers, which every format shares. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {
    private KlevinServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        KlevinTestSupport.reset();
        server = new KlevinServer();
        KlevinTestSupport.pointAt(server.url());
        assertEquals("success", KlevinTestSupport.init(app, new KlevinConfig.Builder().appId("30008").build()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String load(long posId) throws InterruptedException {
        List<String> answers = new ArrayList<>();
        InterstitialAd.load(new AdRequest.Builder().setPosId(posId).build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                answers.add("loaded");
            }

            @Override
            public void onAdLoadError(int code, String message) {
                answers.add(String.valueOf(code));
            }
        });
        KlevinTestSupport.await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void loadAnswersOnceWithTheErrorOfWhatFailed() throws Exception {
        assertEquals(String.valueOf(ExpressErrorCode.AD_NO_AD.code), load(9001));

        server.addAd(9002, KlevinTestSupport.ad(server, 100, "gone.png", null).put("creative_url", server.url() + "files/none.png"));
        assertEquals(String.valueOf(ExpressErrorCode.AD_IMAGE_DOWNLOAD_ERROR.code), load(9002));

        // The ad server's address set to a host that answers with a file that is no JSON.
        server.addFile("v2/ssp/get_ads_comp", "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        KlevinTestSupport.pointAt(server.url() + "files/");
        assertEquals(String.valueOf(ExpressErrorCode.AD_REQUEST_PARSEDATA_FAIL.code), load(9003));

        server.close();
        assertEquals(String.valueOf(ExpressErrorCode.AD_REQUEST_NETWORK_ERROR.code), load(9004));
    }
}
