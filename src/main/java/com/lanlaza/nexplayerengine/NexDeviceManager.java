/*
 * Reports device and network facts to the player engine: the Wi-Fi IPv4 address, Wi-Fi link speed,
 * DNS lookups, a UUID-shaped device identifier, platform and player version strings, the active
 * connection kind, and Wi-Fi or cellular signal strength. The constructor caches the context and
 * the telephony and connectivity services, and most queries start from the active NetworkInfo,
 * fetching WifiManager again on each Wi-Fi call. Where a method reads network or telephony state,
 * a SecurityException is logged and the method returns its fallback: null, "unknown", a -1 link
 * speed, or one of the negative sentinels WIFI_DISCONNECTED, MOBILE_DISCONNECTED and UNKNOWN.
 * Signal strengths are fractions of full scale, so the negative sentinels cannot be mistaken for a
 * reading.
 */
package com.lanlaza.nexplayerengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

@SuppressLint({"InlinedApi", "NewApi"})
class NexDeviceManager{
    private final String TAG = "NexDeviceManager";
    private Context mContext;
    private ConnectivityManager mConnectivityManager;
    private TelephonyManager mTelephonyManager;

    // Sentinels returned in place of a strength; they are negative so callers can tell them apart
    // from a real fraction, which starts at zero.
    protected final static int WIFI_DISCONNECTED = -1;
    protected final static int MOBILE_DISCONNECTED = -2;
    protected final static int UNKNOWN = -3;
    // Private selectors passed to changeAsuLevelToPercentage to choose which ASU scale divides the
    // level.
    private final int MOBILE_NETWORK_TYPE_LTE = 0;
    private final int MOBILE_NETWORK_TYPE_CDMA = 1;
    private final int MOBILE_NETWORK_TYPE_WCDMA = 2;
    private final int MOBILE_NETWORK_TYPE_GSM = 3;

    // The service handles are fetched once here and reused, while mContext is kept because the
    // Wi-Fi service and the content resolver are looked up on each call.
    public NexDeviceManager(Context context) {
        mContext = context;
        mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // Returns the Wi-Fi IPv4 address as dotted text, or null when no network is active, the active
    // network is not Wi-Fi, or the permission check fails.
    protected String getIPAddr(){
        String localIPAddr = null;

        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int nType = networkInfo.getType();

                if (nType == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            // the address is stored little-endian, lowest byte first
                            int wifiip = wifiInfo.getIpAddress();
                            localIPAddr = ((wifiip) & 0xFF) + "." + ((wifiip >> 8) & 0xFF) + "." + ((wifiip >> 16) & 0xFF) + "." + ((wifiip >> 24) & 0xFF);
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            NexLog.e(TAG, "Error : Has No Permission : " + e.getMessage());
        }

        return localIPAddr;
    }

    protected int getWifiLinkSpeedKbps()
    {
        // 0xFFFFFFFF is -1 as an int and is returned whenever the speed cannot be read.
        int linkSpeed = 0xFFFFFFFF;

        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int nType = networkInfo.getType();

                if (nType == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            // getLinkSpeed reports Mbps, so 54 Mbps becomes 54000 kbps.
                            linkSpeed = wifiInfo.getLinkSpeed() * 1000;
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            NexLog.e(TAG, "Error : Has No Permission : " + e.getMessage());
        }

        return linkSpeed;
    }

    protected String getHostIpAddr(String hostName)
    {
        String ipAddress = null;
        try{
            ipAddress = InetAddress.getByName(hostName).getHostAddress();
        }
        catch(UnknownHostException e) {
            NexLog.e(TAG, "Error : UnknownHost : " + hostName);
        }

        return ipAddress;
    }

    // Builds an identifier only while a network is active: platform codes 48 and up use
    // Settings.Secure.ANDROID_ID, and lower codes use the Wi-Fi MAC without colons, or the
    // telephony device ID when the network is not Wi-Fi.
    protected String getDeviceUUID()
    {
        String deviceId = null;

        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if ((networkInfo != null) && (mContext != null)) {
                if(NexSystemInfo.getPlatformInfo() >= 48){
                    deviceId = Settings.Secure.getString(mContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }else {
                    if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null)
                        {
                            deviceId = wifiManager.getConnectionInfo().getMacAddress();
                            // With the colons removed, a MAC leaves 12 hex characters.
                            deviceId = deviceId.replaceAll(":", "");
                        }
                    } else {
                        deviceId = mTelephonyManager.getDeviceId();
                    }
                }

                if (deviceId != null) {
                    // doubled, left-padded with zeros to 32 chars and split into UUID-style groups
                    StringBuilder sb = new StringBuilder();

                    // Example: a 12-character MAC doubles to 24, gains 8 leading zeros to reach
                    // 32, and dashes at 8, 13, 18 and 23 then give 8-4-4-4-12 groups, each index
                    // already counting the dashes inserted before it; a doubled id longer than 32
                    // is not cut, so its last group grows past 12.
                    sb.append(deviceId);
                    sb.append(deviceId);

                    while (sb.length() < 32) sb.insert(0, "0");

                    sb.insert(8, "-").insert(13, "-").insert(18, "-").insert(23, "-");
                    deviceId = sb.toString();
                }
            }
        } catch (SecurityException e) {
            NexLog.e(TAG, "Error : Has No Permission : " + e.getMessage());
        }

        return deviceId;
    }

    // Maps the NexSystemInfo platform code to a release name and appends Build.VERSION.RELEASE;
    // codes not listed, such as 96, keep the PLATFORM_UNDEFINED label set before the switch.
    protected String getPlatformVersion()
    {
        String platformVersion = "PLATFORM_UNDEFINED (" + Build.VERSION.RELEASE + ")";

        switch(NexSystemInfo.getPlatformInfo())
        {
            case 0:                                                 platformVersion = "PLATFORM_UNDEFINED (" + Build.VERSION.RELEASE + ")";                     break;
            case 21:				                                platformVersion = "PLATFORM_CUPCAKE (" + Build.VERSION.RELEASE + ")";					    break;
            case 22:					                            platformVersion = "PLATFORM_DONUT (" + Build.VERSION.RELEASE + ")";					        break;
            case 33:					                            platformVersion = "PLATFORM_ECLAIR (" + Build.VERSION.RELEASE + ")";					    break;
            case 34:					                            platformVersion = "PLATFORM_FROYO (" + Build.VERSION.RELEASE + ")";					        break;
            case 48:			                                    platformVersion = "PLATFORM_GINGERBREAD (" + Build.VERSION.RELEASE + ")";		            break;
            case 49:				                                platformVersion = "PLATFORM_HONEYCOMB (" + Build.VERSION.RELEASE + ")";				        break;
            case 64:		                                        platformVersion = "PLATFORM_ICECREAM_SANDWICH (" + Build.VERSION.RELEASE + ")";			    break;
            case 65:				                                platformVersion = "PLATFORM_JELLYBEAN (" + Build.VERSION.RELEASE + ")";				        break;
            case 67:				                                platformVersion = "PLATFORM_JELLYBEAN3 (" + Build.VERSION.RELEASE + ")";				    break;
            case 68:				                                platformVersion = "PLATFORM_KITKAT (" + Build.VERSION.RELEASE + ")";				            break;
            case 80:				                                platformVersion = "PLATFORM_LOLLIPOP (" + Build.VERSION.RELEASE + ")";				        break;

        }

        return platformVersion;
    }

    // Creates a new NexPlayer on each call and joins its getVersion results for indexes 0 to 3
    // with dots, giving the form "a.b.c.d".
    protected String getPlayerVersion()
    {
        NexPlayer nexPlayer = new NexPlayer();
        StringBuilder sbVersion = new StringBuilder();

        sbVersion.append(nexPlayer.getVersion(0));
        sbVersion.append(".");
        sbVersion.append(nexPlayer.getVersion(1));
        sbVersion.append(".");
        sbVersion.append(nexPlayer.getVersion(2));
        sbVersion.append(".");
        sbVersion.append(nexPlayer.getVersion(3));
        return sbVersion.toString();
    }

    // Classifies the active connection as "wlan" for Wi-Fi or WiMAX, "mobile" for any mobile
    // subtype, or "ethernet"; any other type, no active network, or a permission failure leaves
    // "unknown".
    protected String getDataConnectionName()
    {
        String result = "unknown";

        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                        result = "wlan";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        result = "mobile";
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        result = "ethernet";
                        break;
                }
            }
        } catch (SecurityException e) {
            NexLog.e(TAG, "Error : Has No Permission : " + e.getMessage());
        }

        return result;
    }

    // calculateSignalLevel with 100 levels yields 0 to 99, so the result runs from 0.0 to 0.99
    // (level 70 gives 0.7), and when the device is not on Wi-Fi it returns -1.0.
    protected double getWifiStrength()
    {
        int rssi = getWifiStrengthRssi();

        if (rssi != WIFI_DISCONNECTED) {
            return WifiManager.calculateSignalLevel(rssi, 100) * 0.01;
        } else {
            return WIFI_DISCONNECTED;
        }
    }

    // Returns the strength of a registered cell whose technology fits the device: LTE and CDMA
    // cells need a matching network type, and WCDMA and GSM cells need a GSM phone type. It
    // returns MOBILE_DISCONNECTED when data is not connected, and UNKNOWN on SDK levels up to
    // JELLY_BEAN_MR1, when the cell list is null, when no cell qualifies, or on a permission
    // failure.
    protected double getMobileStrength()
    {
        double result = UNKNOWN;

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (mTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
                    int networkType = mTelephonyManager.getNetworkType();
                    int phoneType = mTelephonyManager.getPhoneType();

                    List<CellInfo> cellInfoList = mTelephonyManager.getAllCellInfo();
                    if (cellInfoList != null) {
                        // The loop returns on the first qualifying cell, so list order decides
                        // which cell is reported when several qualify.
                        for (CellInfo cellInfo : cellInfoList) {
                            if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {  // LTE CellInfo
                                if (networkType == TelephonyManager.NETWORK_TYPE_LTE)          // network type is LTE
                                    return changeAsuLevelToPercentage(((CellInfoLte) cellInfo).getCellSignalStrength().getAsuLevel(), MOBILE_NETWORK_TYPE_LTE);
                            } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {   // CDMA CellInfo
                                if (networkType == TelephonyManager.NETWORK_TYPE_CDMA)                  // network type is CDMA
                                    return changeAsuLevelToPercentage(((CellInfoCdma) cellInfo).getCellSignalStrength().getAsuLevel(), MOBILE_NETWORK_TYPE_CDMA);
                            } else if (cellInfo instanceof CellInfoWcdma && cellInfo.isRegistered()) {   // WCDMA CellInfo
                                if (phoneType == TelephonyManager.PHONE_TYPE_GSM)                       // phone type is GSM
                                    return changeAsuLevelToPercentage(((CellInfoWcdma) cellInfo).getCellSignalStrength().getAsuLevel(), MOBILE_NETWORK_TYPE_WCDMA);
                            } else if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {     // GSM CellInfo
                                if (phoneType == TelephonyManager.PHONE_TYPE_GSM)                       // phone type is GSM
                                    return changeAsuLevelToPercentage(((CellInfoGsm) cellInfo).getCellSignalStrength().getAsuLevel(), MOBILE_NETWORK_TYPE_GSM);
                            }
                        }
                    }
                }else{
                    NexLog.e(TAG, "getMobileStrength : getMobileStrength-4");
                    return MOBILE_DISCONNECTED;
                }
            }
        } catch (SecurityException e) {
            NexLog.e(TAG, "Error : Has No Permission : " + e.getMessage());
        }

        return result;
    }

    // Reads the RSSI in dBm of the current Wi-Fi link, or returns WIFI_DISCONNECTED (-1) when no
    // network is active, the network is not Wi-Fi, the Wi-Fi service is missing, or permission is
    // denied.
    private int getWifiStrengthRssi()
    {
        try {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if(networkInfo!=null) {
                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (wifiManager != null) {
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        return connectionInfo.getRssi();
                    }
                }
            }
        } catch (SecurityException e) {
            NexLog.e(TAG, "Error : Has No Permission : " + e.getMessage());
        }

        return WIFI_DISCONNECTED;
    }

    // 99 means the ASU level is unknown; LTE/CDMA scale up to 97, WCDMA/GSM up to 31
    private double changeAsuLevelToPercentage(double asuLevel, int networkType) {
        // The result is a fraction, not a percent: LTE level 48 gives 48/97 ≈ 0.49, and GSM level
        // 31 gives 1.0; level 99 or an unmatched type returns UNKNOWN (-3).
        if(asuLevel != 99) {
            switch (networkType) {
                case MOBILE_NETWORK_TYPE_LTE:
                case MOBILE_NETWORK_TYPE_CDMA:
                    return asuLevel / 97.0;
                case MOBILE_NETWORK_TYPE_WCDMA:
                case MOBILE_NETWORK_TYPE_GSM:
                    return asuLevel / 31.0;
            }
        }

        return UNKNOWN;
    }
}
