/*
 * Runs the SDK start-up in onCreate in a fixed order: the contexts are registered first, because
 * SDK code such as SessionImpl and Logger reads them through ActivityManager, then the
 * configuration is loaded, narrowed by the rules, checked and printed.
 */
package com.zalvovan.unity;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

/**
 * The game's Unity activity connected to the SDK: it registers itself and the application context,
 * then loads and checks the SDK configuration.
 */
public class NMGUnityPlayerActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager activityManager = ActivityManager.getInstance();
        // The application context is stored besides the activity because it stays valid after this
        // activity is destroyed.
        activityManager.setApplicationContext(getApplicationContext());
        activityManager.setActivity(this);

        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        configuration.initWithXml();
        configuration.disableUseLogIfRealZone();
        configuration.disableUsePushIfNChina();
        // After the real-zone rule, so a stored useLog still applies in real zone.
        configuration.checkDynamicConfiguration();
        configuration.checkConfiguration();
        configuration.print();
    }
}
