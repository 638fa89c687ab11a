/*
 * Tests the shared ConfigurationImpl singleton under Robolectric. Tests feed it substitute
 * nmconfiguration.xml text, call its setters and launch MainActivity, then read results back
 * through getters, toString, the ShadowLog capture and shared preferences. The instance and
 * ActivityManager's application context outlive each test, so reset clears the overrides before
 * every test. restore reloads a small XML afterward, so later tests start from a timeout of 15 and
 * the Default SDK type. loadXml swaps the context that ActivityManager hands out, so initWithXml
 * reads the test's text instead of the app's resource.
 */
package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.btsw.MainActivity;
import com.zalvovan.logger.Logger;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance the app uses, so values set here would carry into other tests without
     * reset and restore.
     */
    private final ConfigurationImpl config = ConfigurationImpl.getInstance();

    @Before
    public void reset() {
        // Puts the real application back as the context, undoing any wrapper that loadXml
        // installed.
        ActivityManager.getInstance().setApplicationContext(app);
        // Null drops each override; the tests then expect the getters to report values from the
        // XML or the launch, such as game code btsw.
        config.setGameCode(null);
        config.setZone(null);
        config.setMarket(null);
        config.setSDKType(null);
        config.setUseLog(true);
    }

    @After
    public void restore() {
        // Overwrites values a test loaded, such as SDKType nchina or a timeout of 30. reset then
        // restores the real context, and initWithXml reads the app's own resources again.
        loadXml("<configuration><httpTimeOutSec>15</httpTimeOutSec><SDKType>Default</SDKType></configuration>");
        reset();
        config.initWithXml();
        config.setUsePush(true);
        // A static flag that a stored custom configuration can switch on, as
        // storedCustomConfigurationAppliesAtLaunch shows.
        Log.useTraceLog = false;
    }

    private Activity launch() {
        // Builds MainActivity from the package's launch intent and drives it through setup, so the
        // app's own startup runs as on a real launch.
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Plays a different res/xml/nmconfiguration.xml: the app's resources answer getXml with this text. */
    private void loadXml(String text) {
        Resources real = app.getResources();
        // A Resources over the real assets, display metrics and configuration that differs only in
        // getXml: any id returns a parser over the given text.
        Resources res = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                // A new parser on each call, so every read starts at the beginning of the text.
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(new StringReader(text));
                } catch (Exception e) {
                    // setInput's checked exception becomes a test failure.
                    throw new AssertionError(e);
                }
                // The pull parser is not an XmlResourceParser, so a dynamic proxy implements that
                // interface and forwards each call to the parser by reflection.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {XmlResourceParser.class}, (p, m, args) -> m.invoke(parser, args));
            }
        };
        // Only getResources is replaced; every other call on the wrapper goes to the real
        // application.
        ActivityManager.getInstance().setApplicationContext(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        });
        // Applies the text at once, so each loadXml call both installs a configuration and loads
        // it.
        config.initWithXml();
    }

    /**
     * Searches every message ShadowLog captured so far in this test, so a line logged by an
     * earlier step can satisfy a later check.
     */
    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(part)) return true;
        }
        return false;
    }

    private void removePermission(String permission) {
        // Edits the package info the shadow PackageManager reports, so later permission checks no
        // longer see the permission; removing one that isn't listed leaves the array as it was.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        permissions.remove(permission);
        info.requestedPermissions = permissions.toArray(new String[0]);
    }

    @Test
    public void launchLoadsAndChecksTheAppsConfiguration() {
        // The XML asks for none, beta and onestore, yet after launch the test expects btsw, dev
        // and googleplay, so the launch path replaces these values.
        loadXml("<configuration><gameCode>none</gameCode><zone>beta</zone><market>onestore</market></configuration>");
        launch();
        assertEquals("btsw", Configuration.getGameCode());
        assertEquals("dev", Configuration.getZone());
        assertEquals("googleplay", config.getMarket());
        assertTrue(config.getUsePush());
        assertTrue(config.checkConfiguration());
        assertTrue(logged("GameCode : btsw"));
    }

    @Test
    public void badFileFailsTheCheckWithItsHint() {
        // Zone staging fails the check with its own message. SDKType nchina appears as NChina in
        // toString, and market, absent from the XML, reads googleplay.
        loadXml("<configuration><gameCode>g2</gameCode><zone>staging</zone><useLog>true</useLog>"
                + "<httpTimeOutSec>30</httpTimeOutSec><usePush>false</usePush><SDKType>nchina</SDKType></configuration>");
        assertFalse(config.checkConfiguration());
        assertTrue(logged("zone is wrong : staging"));
        assertEquals("ConfigurationImpl{GameCode=g2, Zone=staging, Market=googleplay, UseLog=true, HttpTimeOutSec=30,"
                + " UsePush=false, GMC2Url=null, sdkType=NChina}", config.toString());

        // A timeout of 0 logs the <= 0 message, while -5 logs the not-digits message. Neither
        // replaces the earlier 30, but SDKType other turns into Default.
        loadXml("<configuration><httpTimeOutSec>0</httpTimeOutSec><SDKType>other</SDKType></configuration>");
        assertTrue(logged("httpTimeOutSec <= 0"));
        loadXml("<configuration><httpTimeOutSec>-5</httpTimeOutSec></configuration>");
        assertTrue(logged("httpTimeOutSec is null or empty or not digits"));
        assertTrue(config.toString().contains("HttpTimeOutSec=30,"));
        assertTrue(config.toString().endsWith("sdkType=Default}"));
    }

    @Test
    public void checkFailsForMissingGameCodeZoneOrPermission() {
        // Reloads the app's own file after reset cleared the overrides.
        config.initWithXml();
        config.setZone("dev");
        config.setUseLog(true);
        // An empty game code override fails the check. Null then drops the override, and the check
        // fails next on an empty zone. Upper-case ALPHA passes.
        config.setGameCode("");
        assertFalse(config.checkConfiguration());
        assertTrue(logged("gameCode is not setting."));
        config.setGameCode(null);
        config.setZone("");
        assertFalse(config.checkConfiguration());
        assertTrue(logged("zone is not setting."));
        config.setZone("ALPHA");
        assertTrue(config.checkConfiguration());

        // Without the push RECEIVE permission the check only logs a denial and still passes;
        // without INTERNET it fails and logs the manifest line to add.
        removePermission("com.google.android.c2dm.permission.RECEIVE");
        assertTrue(config.checkConfiguration());
        assertTrue(logged("c2dm.permission.RECEIVE\" permission denied"));
        removePermission("android.permission.INTERNET");
        assertFalse(config.checkConfiguration());
        assertTrue(logged("<uses-permission android:name=\"android.permission.INTERNET\" />"));
    }

    @Test
    public void settersOverrideTheXmlAndRealZoneGuardsTheLog() {
        launch();
        // Overrides change what print logs, while toString keeps btsw and googleplay from launch.
        // Clearing the override makes getGameCode report btsw again.
        config.setGameCode("other");
        config.setMarket("onestore");
        config.print();
        assertTrue(logged("GameCode : other"));
        assertTrue(logged("Market : onestore"));
        assertTrue(config.toString().startsWith("ConfigurationImpl{GameCode=btsw, Zone=dev, Market=googleplay"));
        config.setGameCode(null);
        assertEquals("btsw", Configuration.getGameCode());

        // Once the zone is real, setUseLog(false) leaves useLog true. Only disableUseLogIfRealZone
        // turns it off, and that also clears the Logger's debug flag.
        config.setUseLog(true);
        config.setZone("real");
        config.setUseLog(false);
        assertTrue(config.getUseLog());
        config.disableUseLogIfRealZone();
        assertFalse(config.getUseLog());
        assertFalse(Logger.getConfig().getDebug());
    }

    @Test
    public void nChinaTurnsPushOff() {
        // Push starts on; with SDK type NChina loaded, disableUsePushIfNChina turns it off.
        loadXml("<configuration><SDKType>NChina</SDKType></configuration>");
        config.setUsePush(true);
        config.disableUsePushIfNChina();
        assertFalse(config.getUsePush());
    }

    private void storeCustomConfiguration(String value) {
        // Writes the &-separated key=value string that launch reads from these preferences; commit
        // makes it visible before the activity starts.
        app.getSharedPreferences("ZalvovanConfiguration", Context.MODE_PRIVATE).edit()
                .putString("customConfiguration", value).commit();
    }

    @Test
    public void storedCustomConfigurationAppliesAtLaunch() {
        // zone, useLog and useTraceLog apply at launch and override the earlier setUseLog(false);
        // the unknown color is only logged. The last check expects a log line prefixed with the
        // checkConfiguration method in brackets.
        storeCustomConfiguration("zone=real&useLog=true&useTraceLog=true&color=red");
        config.setUseLog(false);
        launch();
        assertEquals("real", Configuration.getZone());
        assertTrue(config.getUseLog());
        assertTrue(Log.useTraceLog);
        assertTrue(logged("Wrong key name key : color"));
        assertTrue(logged("[com.zalvovan.core.ConfigurationImpl.checkConfiguration:"));
    }

    @Test
    public void customConfigurationSkipsEntriesWithoutKeyOrValue() {
        // useLog= has no value and =dev has no key, so each is logged and skipped, while zone=beta
        // still applies.
        storeCustomConfiguration("useLog=&=dev&&zone=beta");
        launch();
        assertEquals("beta", Configuration.getZone());
        assertTrue(logged("value is null or empty"));
        assertTrue(logged("key is null or empty"));
    }

    @Test
    public void setLanguageChangesLocaleAndStoresIt() {
        Activity activity = launch();
        // ko-kr becomes Locale.KOREA for both the default locale and the activity's resources, and
        // the string is kept as given in getLanguage and the ZalvovanGameDetails preferences.
        config.setLanguage("ko-kr");
        assertEquals(Locale.KOREA, Locale.getDefault());
        assertEquals(Locale.KOREA, activity.getResources().getConfiguration().locale);
        assertEquals("ko-kr", config.getLanguage());
        assertEquals("ko-kr", app.getSharedPreferences("ZalvovanGameDetails", Context.MODE_PRIVATE).getString("language", null));
    }

    @Test
    public void sameLanguageChangesNothingAndEmptyFallsBackToDefault() {
        launch();
        // Returns false when nothing changes: first for empty, and later for "FR" once French is
        // set, so case is ignored. After French, empty returns true and restores Locale.US,
        // matching the default en_US.
        assertFalse(config.changeApplicationLocale(""));
        config.setDefaultLanguage();
        assertEquals("en_US", config.getDefaultLanguage());
        config.setLanguage("fr");
        assertEquals(Locale.FRENCH, Locale.getDefault());
        assertFalse(config.changeApplicationLocale("FR"));
        assertTrue(config.changeApplicationLocale(""));
        assertEquals(Locale.US, Locale.getDefault());
    }
}
