/*
 * Stand-in for the mediation host's callback for an ad network's initialisation.
 */
package com.bytedance.msdk.adapter.config;

import com.bytedance.msdk.api.AdError;

public interface IGMInitAdnResult {

    void success();

    void fail(AdError error);
}
