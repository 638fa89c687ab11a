/*
 * Keeps the process-wide SDK configuration in two layers: base fields filled from defaults and
 * then from res/xml/nmconfiguration.xml by initWithXml, and a TopPriorityConfiguration whose
 * non-null fields override the base in every getter. The public setters and the device-stored
 * dynamic configuration write only that override layer. checkConfiguration validates gameCode,
 * zone, market and manifest permissions in order and stops at the first hard failure. Language
 * handling rewrites the JVM default locale and the current activity's resource configuration, then
 * persists the choice through ConfigurationDataManager. Context lookups go through
 * ActivityManager, so these calls depend on it already holding an application context.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Configuration.SDKType;
import com.zalvovan.Log;
import com.zalvovan.base.GameDetails;
import com.zalvovan.logger.Logger;
import com.zalvovan.storage.ConfigurationDataManager;
import com.zalvovan.util.Utils;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class ConfigurationImpl {
    public static final String TAG = ConfigurationImpl.class.getName();
	
	/**
	 * Base layer: these start at the defaults below and are replaced by loadXml (and, for market,
	 * by the fallback in checkConfiguration); getters read them only when the matching override
	 * field is null.
	 */
	private String gameCode;
	private String zone;

    @Deprecated
	private String gmc2Url;
	private boolean useLog = false;
	private boolean usePush = true;
	private String market = "googleplay";
	/**
	 * Timeout in seconds; loadXml replaces it only with a positive all-digit value, so otherwise
	 * it stays 15.
	 */
	private int httpTimeOutSec = 15;
	private String localizedLevel = "1";
	private SDKType sdkType = SDKType.Default;

	private TopPriorityConfiguration topPriorityConfiguration = new TopPriorityConfiguration();

    /**
     * Boxed types let null mean unset; setting a field here, even to the same value as the XML,
     * makes it outrank whatever loadXml reads, and setting it back to null restores the base
     * value.
     */
    private class TopPriorityConfiguration {
        private String gameCode;
        private String zone;

        @Deprecated
        private String gmc2Url;
        private Boolean useLog;
        private Boolean usePush;
        private String market;
        private Integer httpTimeOutSec;
        private String localizedLevel;
        private SDKType sdkType;
    }
	
	/**
	 * The instance is created once, when this holder class is first loaded, which the JVM does on
	 * the first getInstance call.
	 */
	private static class ConfigurationImplHolder {
		static final ConfigurationImpl instance = new ConfigurationImpl();
	}
	
	private ConfigurationImpl() { }

	//////////////////////////////////////////////////////////////////
	// ** Getter

	/**
	 * gameCode 값을 반환한다.
	 * @return gameCode 값
	 */
	public String getGameCode() {
        if(topPriorityConfiguration.gameCode != null) {
            return topPriorityConfiguration.gameCode;
        }
		return gameCode;
	}
	
	/**
	 * zone 값을 반환한다.
	 * @return zone 값
	 */
	public String getZone() {
        // Example: XML gives zone real and setZone("dev") was called, so this returns dev; after
        // setZone(null) it returns real again.
        if(topPriorityConfiguration.zone != null) {
            return topPriorityConfiguration.zone;
        }
		return zone;
	}

    /**
     * @deprecated
     *
     * gmc2Url 값을 반환한다.
     * @return gmc2Url 값
     */
    @Deprecated
    public String getGmc2Url() {
        if(topPriorityConfiguration.gmc2Url != null) {
            return topPriorityConfiguration.gmc2Url;
        }
        return gmc2Url;
    }
	
	/**
	 * useLog 값을 반환한다.
	 * @return useLog 값
	 */
	public boolean getUseLog() {
        if(topPriorityConfiguration.useLog != null) {
            return topPriorityConfiguration.useLog;
        }
		return useLog;
	}
	
	/**
	 * usePush 값을 반환한다.
	 * @return usePush 값
	 */
	public boolean getUsePush() {
        if(topPriorityConfiguration.usePush != null) {
            return topPriorityConfiguration.usePush;
        }
		return usePush;
	}
	
	/**
	 * market 값을 반환한다.
	 * @return market 값
	 */
	public String getMarket() {
        if(topPriorityConfiguration.market != null) {
            return topPriorityConfiguration.market;
        }
		return market;
	}

	/**
	 * httpTimeOutSec 값을 반환한다.
	 * @return httpTimeOutSec 값
	 */
	public int getHttpTimeOutSec() {
        if(topPriorityConfiguration.httpTimeOutSec != null) {
            return topPriorityConfiguration.httpTimeOutSec;
        }
		return httpTimeOutSec;
	}
	
	/**
	 * localizedLevel 값을 반환한다.
	 * @return localizedLevel 값
	 */
	public String getLocalizedLevel() {
        if(topPriorityConfiguration.localizedLevel != null) {
            return topPriorityConfiguration.localizedLevel;
        }
		return localizedLevel;
	}
	
	/**
	 * SDKType 값을 반환한다.
	 * @return SDKType 값
	 */
	public SDKType getSDKType() {
        if(topPriorityConfiguration.sdkType != null) {
            return topPriorityConfiguration.sdkType;
        }
		return sdkType;
	}

	//////////////////////////////////////////////////////////////////
	// ** Setter

	/**
	 * gameCode set
	 * @param gameCode 멀티 타이틀 식별코드
	 */
	public void setGameCode(String gameCode) {
        // Writes only the override layer, so the value outranks nmconfiguration.xml whether it is
        // set before or after initWithXml.
        topPriorityConfiguration.gameCode = gameCode;
	}
	
	/**
	 * zone set
	 * @param zone 서버 환경 구분( dev, alpha, beta, real )
	 */
	public void setZone(String zone) {
        topPriorityConfiguration.zone = zone;
	}

    /**
     * @deprecated
     *
     * gmc2Url set
     * @param gmc2Url 사용자의 GMC2 서비스 URL
     */
    @Deprecated
    public void setGmc2Url(String gmc2Url) {
        topPriorityConfiguration.gmc2Url = gmc2Url;
    }

	/**
	 * useLog set
	 * @param useLog 로그 사용 여부
	 */
	public void setUseLog(boolean useLog) {
		// Goes through the non-bypass path, so in the real zone this call is ignored.
		setUseLog(useLog, false);
	}
	
	/**
	 * zone이 real일 경우 isBypass가 true일 때만 useLog를 수정할 수 있다.
	 * 
	 * @param useLog 로그 사용 여부
	 * @param isBypass for reset configuration 
	 */
	private void setUseLog(boolean useLog, boolean isBypass) {
		// getZone includes the override layer, so a zone set by setZone or dynamic configuration
		// decides whether the real-zone block applies; the match ignores case, so REAL is blocked
		// too.
		String zone = getZone();
		if(!isBypass && !TextUtils.isEmpty(zone) && zone.equalsIgnoreCase("real")) {
			Log.w(TAG, "setUseLog not available in real zone");
			return;
		}
		
        // The Logger debug switch is changed alongside the override field, so both agree only when
        // changes go through this method.
        topPriorityConfiguration.useLog = useLog;
		Logger.getConfig().setDebug(useLog);
	}
	
	/**
	 * usePush set
	 * @param usePush push 사용여부
	 */
	public void setUsePush(boolean usePush) {
        topPriorityConfiguration.usePush = usePush;
	}
	
	/**
	 * market set
	 * @param market 사용할 인앱결제 플러그인
	 */
	public void setMarket(String market) {
        topPriorityConfiguration.market = market;
	}
	
	/**
	 * httpTimeOutSec set
	 * @param httpTimeOutSec connection시도 시 timeout 값(초)
	 */
	public void setHttpTimeOutSec(int httpTimeOutSec) {
        topPriorityConfiguration.httpTimeOutSec = httpTimeOutSec;
	}
	
	/**
	 * localizedLevel set
	 * @param localizedLevel 언어 종류
	 */
	public void setLocalizedLevel(String localizedLevel) {
        topPriorityConfiguration.localizedLevel = localizedLevel;
	}

	/**
	 * sdkType set
	 *
	 * @param sdkType NMG SDK type
	 */
	public void setSDKType(SDKType sdkType) {
        topPriorityConfiguration.sdkType = sdkType;
	}

	/**
	 * 언어 정보를 가져온다.
	 *
	 * @return Language String
	 */
	public String getLanguage() {
		return ConfigurationDataManager.getLanguage(ActivityManager.getInstance().getApplicationContext());
	}

	/**
	 * 언어 정보를 셋한다.
	 *
	 * @param language
	 */
	public void setLanguage(String language) {
		Log.d(TAG, "Save language : " + language);

		// changeApplicationLocale returns true only when it actually set a new default locale, so
		// ActivityManager is notified only then; the language is still persisted to both stores
		// when unchanged.
		if(changeApplicationLocale(language)) {
			ActivityManager.getInstance().onConfigurationChanged();
		}

		Context context = ActivityManager.getInstance().getApplicationContext();
		if(context != null) {
			GameDetails.INSTANCE.set(context, "language", language);
			ConfigurationDataManager.setLanguage(context, language);
		}
	}

	/**
	 * Device의 default language 정보 save
	 */
	public void setDefaultLanguage() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		// Stores the Locale.toString form such as en_US, which changeApplicationLocale uses as its
		// fallback when no language is stored.
		ConfigurationDataManager.setDefaultLanguage(context, Locale.getDefault().toString());
	}

	/**
	 * Device의 default language 정보를 가져온다.
	 *
	 * @return Language String
	 */
	public String getDefaultLanguage() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		return ConfigurationDataManager.getDefaultLanguage(context);
	}


	//////////////////////////////////////////////////////////////////
	// ** Language Setting
	/**
	 * language이 변경된 경우 Application Locale을 다시 설정한다.
	 */
	public boolean changeApplicationLocale() {
		// Applies the stored language; an empty stored value falls through to the saved device
		// default.
		return changeApplicationLocale(getLanguage());
	}

	/**
	 * language이 변경된 경우 Application Locale을 다시 설정한다.
	 */
	public boolean changeApplicationLocale(String dbLanguage) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		String language;
		
		// An empty argument means use the saved device default; if that is empty too, nothing
		// changes and false is returned.
		if(TextUtils.isEmpty(dbLanguage)) {
			language = ConfigurationDataManager.getDefaultLanguage(context);
		} else {
			language = dbLanguage;
		}

		if(TextUtils.isEmpty(language)) {
			Log.e(TAG, "language is null or empty");
			return false;
		} else {
			// Hyphens become underscores so ko-kr and ko_kr parse the same way.
			language = language.replace("-", "_");
		}

		Log.v(TAG, "language  : " + language);

		Locale locale = null;
		// Example: "ko_kr" splits into ko and kr and becomes Locale("ko", "KR"); "en" becomes
		// Locale("en"); a three-part value such as "zh_hant_tw" matches neither branch, is logged,
		// and the current default is used below.
		String[] split = language.split("_");
		if (1 == split.length) {
			locale = new Locale(split[0]);
		} else if (2 == split.length) {
			locale = new Locale(split[0],	split[1].toUpperCase(Locale.getDefault()));
		} else {
			Log.v(TAG, "split.length : " + split.length);
			Log.e(TAG, "error occured");
		}

		if (null == locale) {
			Log.d(TAG, "locale is null. set default.");
			locale = Locale.getDefault();
		}

		Log.v(TAG, "get Language : " + locale.getLanguage());
		Log.v(TAG, "get Country : " + locale.getCountry());

		// Compares the current default with the normalized string, ignoring case: with default
		// ko_KR and language ko_kr it returns false before touching resources. A three-part value
		// never matches, so it re-sets the unchanged default and returns true.
		if(Locale.getDefault().toString().equalsIgnoreCase(language)) {
			Log.v(TAG, "Equal locale return.");
			return false;
		} else {
			Locale.setDefault(locale);
		}
		
		// ActivityManager must hold a current activity, since it is dereferenced here; the
		// application configuration gets the new locale and is applied to the activity's
		// base-context resources with the activity's display metrics.
		ActivityManager am = ActivityManager.getInstance();
		Activity activity = am.getActivity(); 
		android.content.res.Configuration config;
		config = am.getApplicationContext().getResources().getConfiguration();
		config.locale = locale;
		activity.getBaseContext().getResources().updateConfiguration(	config, activity.getResources().getDisplayMetrics());
		Log.v(TAG, "Locale.getDefault().toString() : " + Locale.getDefault());

		return true;
	}

	/**
	 * Push icon 설정을 확인한다.
	 */
	private void checkPushIcon() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if(context == null) {
			Log.e(TAG, "context is null");
			return;
		}

		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			
			// Only apps targeting API 21 or higher are checked for a push_icon drawable, and a
			// missing one is only a warning that never fails the caller.
			if(ai.targetSdkVersion >= 21) {
				String iconName = "push_icon";
				if(0 == Utils.getDrawableId(context, iconName)) {
					Log.w(TAG, "\"" + iconName + "\" is not contations at res. please check your resources");
				} else {
					Log.v(TAG, "\"" + iconName + "\" founded");
				}		
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when ACCESS_NETWORK_STATE, INTERNET or VIBRATE is missing, logging one
	 * manifest snippet that lists every missing entry; the C2DM receive permission and the push
	 * icon only produce warnings.
	 */
	private boolean checkPermission() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if(context == null) {
			Log.e(TAG, "context is null");
			return false;
		}

		boolean isFinishError = false;

		if(!Utils.checkPermission(context, "com.google.android.c2dm.permission.RECEIVE")) {
			Log.w(TAG, "com.google.android.c2dm.permission.RECEIVE\" permission denied");
		}

		checkPushIcon();

		StringBuffer sb = new StringBuffer();
		sb.append("Check AndroidManifest.xml\n")
			.append("<manifest>\n")
			.append("   <application>\n");

		if(!Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
			isFinishError = true;
			sb.append("       <uses-permission android:name=\"").append("android.permission.ACCESS_NETWORK_STATE").append("\" />\n");
		}

		if(!Utils.checkPermission(context, "android.permission.INTERNET")) {
			isFinishError = true;
			sb.append("       <uses-permission android:name=\"").append("android.permission.INTERNET").append("\" />\n");
		}

		if(!Utils.checkPermission(context, "android.permission.VIBRATE")) {
			isFinishError = true;
			sb.append("       <uses-permission android:name=\"").append("android.permission.VIBRATE").append("\" />\n");
		}

		if(!isFinishError) {
			return true;
		} else {
			sb.append("   </application>\n")
				.append("</manifest>");
			Log.e(TAG, sb.toString());
			return false;
		}
	}

	/**
	 * Configuration 기본 값을 검사
	 * @return 기본 값 확인 결과
	 */
	public boolean checkConfiguration() {
		// Checks run in a fixed order and each hard failure logs a sample XML hint and returns
		// false at once, so the market fallback and the permission scan run only when gameCode and
		// zone pass.
		StringBuffer sb = null;
		
		// check gameCode
		if(TextUtils.isEmpty(getGameCode())) {
			sb = new StringBuffer();
			sb.append("gameCode is not setting.\n")
				.append("<!-- set your issued gameCode -->\n")
				.append("<gameCode>banana</gameCode>");
			Log.e(TAG, sb.toString());
			return false;
		}

		// check zone
		String zone = getZone();
		if(TextUtils.isEmpty(zone)) {
			sb = new StringBuffer();
			sb.append("zone is not setting.\n").append("<!-- dev, real -->\n").append("<zone>real</zone>");
			Log.e(TAG, sb.toString());
			return false;
		}

		Log.v(TAG, "check zone");
		// Zone must be dev, beta, alpha or real, ignoring case; for example Real passes and
		// staging fails.
		if(	false == zone.equalsIgnoreCase("dev") && false == zone.equalsIgnoreCase("beta") &&
			false == zone.equalsIgnoreCase("alpha") && false == zone.equalsIgnoreCase("real")) {
			Log.e(TAG, "zone is wrong : " + zone);
			return false;
		}

		// check market
		if(TextUtils.isEmpty(market)) {
			// An empty base market is not fatal: it is reset to googleplay in the base layer, and
			// a value given through setMarket still wins in getMarket.
			sb = new StringBuffer();
			sb.append("nmconfiguration.xml is wrong.\n")
				.append("market is not setting.\n")
				.append("<!-- googleplay, onestore, facebook, kakaomarket, marblestore, ljsdk -->\n")
				.append("<market>googleplay</market>");
			Log.w(TAG, sb.toString());
			market = "googleplay";
		}

		// check permissions
		return checkPermission();
	}

	/**
	 * Device에 저장된 dynamic configuration 정보를 셋한다.
	 */
	private void initDynamicConfigurationValue(String dynamicConfiguration) {
		android.util.Log.v(TAG, "initDynamicConfigurationValue : " + dynamicConfiguration);

		// The stored text holds key=value pairs joined by &, for example zone=dev&useLog=true.
		if(TextUtils.isEmpty(dynamicConfiguration)) {
			return;
		}

		String[] splitAnds = dynamicConfiguration.split("&");
		for (String split : splitAnds) {
			// Only the text between the first and second = is used: a=b=c gives value b, while a
			// pair with no = or an empty value such as zone= passes null, which
			// setDynamicConfiguration rejects.
			String[] splitEqual = split.split("=");
			setDynamicConfiguration(splitEqual[0], splitEqual.length > 1 ? splitEqual[1] : null);
		}
	}

	/**
	 * Dynamic configuration 설정한다.
	 */
	private void setDynamicConfiguration(String key, String value) {
		if(TextUtils.isEmpty(key)) {
			android.util.Log.w(TAG, "key is null or empty");
			return;
		}

		if(TextUtils.isEmpty(value)) {
			android.util.Log.w(TAG, "value is null or empty");
			return;
		}

		// Keys match ignoring case; zone goes to the override layer, useLog takes the bypass path
		// so it applies even in the real zone, and useTraceLog sets the static Log.useTraceLog
		// flag. parseBoolean turns anything but true, in any case, into false.
		if(key.equalsIgnoreCase("zone")) {
			setZone(value);
			android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
		} else if(key.equalsIgnoreCase("useLog")) {
			setUseLog(Boolean.parseBoolean(value), true);
			android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
		} else if(key.equalsIgnoreCase("useTraceLog")) {
			android.util.Log.d(TAG, "set " + key + " : " + value);
			Log.useTraceLog = Boolean.parseBoolean(value);
		} else {
			android.util.Log.w(TAG, "Wrong key name key : " + key + ", value : " + value);
		}

	}

	/**
	 * Device에 저장된 dynamic configuration 정보를 확인한다.
	 */
	public void checkDynamicConfiguration() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if(context == null) {
			Log.w(TAG, "context is null");
			return;
		}

		String dynamicConfiguration = ConfigurationDataManager.getCustomConfiguration(context);
		initDynamicConfigurationValue(dynamicConfiguration);
	}

	//////////////////////////////////////////////////////////////////
	// ** parsing nmconfiguration.xml
	
	/**
	 * xml파싱하고 기본정보를 셋한다
	 */
	public void initWithXml() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		if(context == null) {
			android.util.Log.e(TAG, "context is null");
			return;
		}
		// The resource is looked up by name at runtime, so a missing file yields id 0 and only an
		// error log, and the base fields keep their defaults.
		int resourceId = context.getResources().getIdentifier("nmconfiguration", "xml", context.getPackageName()); 
		
		if(0 == resourceId) {
			Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
		} else {
			loadXml(context.getResources().getXml(resourceId));
		}
	}
	
	/**
	 * res/xml/nmconfiguration.xml을 파싱하고 필드에 넣는다.
	 * @param xml XmlPullParser object
	 */
	private void loadXml(XmlPullParser xml) {        
		try {
            String name = null;
            // Remembers the most recent start-tag name and assigns each TEXT event to the field of
            // that name, matched ignoring case; unknown names are ignored.
            for(int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        name = xml.getName();
                        break;
                    case XmlPullParser.TEXT:
                        String text = null;
                        if(true == name.equalsIgnoreCase("gameCode")) {
                            gameCode = xml.getText();
                        } else if(true == name.equalsIgnoreCase("zone")) {
                            zone = xml.getText();
                        } else if(true == name.equalsIgnoreCase("market")) {
                            market = xml.getText();
                        } else if(true == name.equalsIgnoreCase("useLog")) {
                            useLog = Boolean.parseBoolean(xml.getText());
                        } else if(true == name.equalsIgnoreCase("httpTimeOutSec")) {
                            text = xml.getText();
                            // isDigitsOnly rejects values like -5 or 1.5; 0 passes it but fails
                            // the t > 0 check, so 15 stays. A digit string too large for int makes
                            // parseInt throw, which the outer catch logs, and the remaining
                            // elements are not read.
                            if(TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text)) {
                                Log.e(TAG, "httpTimeOutSec is null or empty or not digits");
                            } else {
                                int t = Integer.parseInt(text);
                                if(t > 0) {
                                    httpTimeOutSec = t;
                                } else {
                                    Log.e(TAG, "httpTimeOutSec <= 0");
                                }
                            }
                        } else if(true == name.equalsIgnoreCase("usePush")) {
                            usePush = Boolean.parseBoolean(xml.getText());
                        } else if(true == name.equalsIgnoreCase("gmc2Url")) {
                            gmc2Url = xml.getText();
                        } else if(true == name.equalsIgnoreCase("SDKType")) {
                            sdkType = SDKType.get(xml.getText());
                        }
                        break;
                    default:
                        break;
                }
            }
		} catch(Exception e) {
			Log.w(TAG, "nmconfiguration.xml file parsing fail.");
			e.printStackTrace();
		}
	}

	/**
	 * zone설정이 real일 경우 useLog를 false로 설정해준다.
	 *
	 * <p>TopPriorityConfiguration > nmconfiguration.xml > default 순으로 적용되므로
	 * setUseLog로 설정한 값이 이 호출로 덮어써질 수 있음
	 */
	public void disableUseLogIfRealZone() {

        // The bypass path forces the override useLog to false in the real zone, even after a
        // dynamic useLog=true, and also turns off the Logger debug switch.
        String zone = getZone();
        if(!TextUtils.isEmpty(zone) && zone.equalsIgnoreCase("real")) {
            setUseLog(false, true);
        }
	}

	/**
	 * sdkType이 NChina일 경우 usePush를 false로 설정해준다.
	 *
	 * <p>TopPriorityConfiguration > nmconfiguration.xml > default 순으로 적용되므로
	 * setUsePush로 설정한 값이 이 호출로 덮어써질 수 있음
	 */
	public void disableUsePushIfNChina() {
		// setUsePush writes the override layer, so this beats both the XML value and any earlier
		// setUsePush(true); a later setUsePush(true) turns push back on.
		if(getSDKType() == SDKType.NChina) {
            setUsePush(false);
		}
	}

	/**
	 * Configuration 정보를 출력한다.
	 */
	public void print() {
		// Prints effective values through the getters, so overrides show here.
		android.util.Log.i("ZalvovanS", "ZalvovanS SDK version " + Configuration.getSDKVersion());
		android.util.Log.i("ZalvovanS", new StringBuffer().append("<<< Configuration Start >>>\n")
			.append("    GameCode : ").append(getGameCode()).append("\n")
			.append("    Zone : ").append(getZone()).append("\n")
			.append("    Market : ").append(getMarket()).append("\n")
			.append("    UseLog : ").append(getUseLog()).append("\n")
			.append("<<< Configuration End >>>\n").toString());
	}
	
	@Override
	public String toString() {
		// Unlike print, reports only the base-layer fields, so values set through the setters or
		// dynamic configuration do not appear.
		return new StringBuilder()
			.append("ConfigurationImpl{")
			.append("GameCode=").append(this.gameCode)
			.append(", Zone=").append(this.zone)
			.append(", Market=").append(this.market)
			.append(", UseLog=").append(this.useLog)
			.append(", HttpTimeOutSec=").append(this.httpTimeOutSec)
			.append(", UsePush=").append(this.usePush)
			.append(", GMC2Url=").append(this.gmc2Url)
			.append(", sdkType=").append(this.sdkType.name())
			.append("}")
			.toString();
	}

	/**
	 * 인스턴스를 반환한다.
	 * @return ConfigurationImpl 객체
	 */
    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }
}
