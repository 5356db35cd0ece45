/*
 * Checks that setting a drawable resource after a bitmap rebuilds BycwCircleImageView's drawing
 * state: a shader exists and the bitmap field no longer holds the first bitmap.
 */
package com.dalrenex.sdk.internal.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;

import com.dalrenex.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BycwCircleImageViewTest {

    @Test
    public void aNewImageByResourceReplacesTheOneInTheCircle() {
        BycwCircleImageView view = new BycwCircleImageView(RuntimeEnvironment.getApplication());
        // A 4x4 ARGB bitmap goes in first, so the resource call has an image to replace.
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(first);

        view.setImageResource(R.drawable.bycw_sdk_ic_back);

        assertNotNull(view.shader);
        assertNotSame(first, view.bitmap);
    }
}
