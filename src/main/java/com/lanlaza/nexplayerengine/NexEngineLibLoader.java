/*
 * Loads the native player engine into the process, choosing which shared libraries to load from
 * NexPlayer.getSDKType(). The engine library name comes from getNexPlayerEngineLibName, which for
 * the STATIC type appends a platform suffix and a CPU suffix built from NexSystemInfo codes. The
 * libraries must be loaded before native methods backed by them are called, and System.loadLibrary
 * throws UnsatisfiedLinkError for a missing library, which LoadLib does not catch.
 */
package com.lanlaza.nexplayerengine;

public class NexEngineLibLoader {
    private static String TAG = "NexEngineLibLoader";

    public static void LoadLib() {
        NexPlayer.NexSDKType sdkType = NexPlayer.getSDKType();
        NexLog.d(TAG, "Loading libraries for SDK Type:" + sdkType);

        String nexplayerengineLibName = getNexPlayerEngineLibName(sdkType);
        // STATIC loads only the engine library, while the other types first load
        // nexadaptation_layer_for_dlsdk and nexalfactory (VM also ViewRightWebClient) ahead of the
        // engine library.
        if (sdkType == NexPlayer.NexSDKType.STATIC)
        {
            System.loadLibrary(nexplayerengineLibName);
            NexLog.d(TAG, "Load " + nexplayerengineLibName + ".so file!");
        }
        else if (sdkType == NexPlayer.NexSDKType.VM)
        {
            System.loadLibrary("ViewRightWebClient");
            System.loadLibrary("nexadaptation_layer_for_dlsdk");
            NexLog.d(TAG, "Loading nexadaptation_layer_for_dlsdk.");
            System.loadLibrary("nexalfactory");
            NexLog.d(TAG, "Loading nexalfactory.");
            System.loadLibrary(nexplayerengineLibName);
            NexLog.d(TAG, "Loading " + nexplayerengineLibName);
        }
        else
        {
            System.loadLibrary("nexadaptation_layer_for_dlsdk");
            NexLog.d(TAG, "Loading nexadaptation_layer_for_dlsdk.");
            System.loadLibrary("nexalfactory");
            NexLog.d(TAG, "Loading nexalfactory.");
            System.loadLibrary(nexplayerengineLibName);
            NexLog.d(TAG, "Loading " + nexplayerengineLibName );
        }
    }

    /**
     * Example for STATIC: platform code 48 with CPU code 5 gives
     * "nexplayerengine_GINGERBREAD_ARMV5", and an unlisted platform code adds no suffix, as in
     * "nexplayerengine_CORTEXA8".
     */
    public static String getNexPlayerEngineLibName (NexPlayer.NexSDKType sdkType) {
        String nexplayerengineLibName;

        if (sdkType == NexPlayer.NexSDKType.VM)
        {
            nexplayerengineLibName = "nexplayerengine_vm";
        }
        else if(sdkType == NexPlayer.NexSDKType.STATIC)
        {
            nexplayerengineLibName = "nexplayerengine"+ GetPlatformName() + GetCPUName();
        }
        else
        {
            nexplayerengineLibName = "nexplayerengine";
        }
        return nexplayerengineLibName;
    }

    private static String GetPlatformName(){
        String platform = "";

        // Codes 80 through 128 reuse the KITKAT build, and unlisted codes return an empty suffix.
        switch (NexSystemInfo.getPlatformInfo()) {
            case 21:
            case 22:
            case 33:
            case 34:
                platform = "_FROYO";
                break;
            case 48:
                platform = "_GINGERBREAD";
                break;
            case 49:
                platform = "_HONEYCOMB";
                break;
            case 64:
                platform = "_ICECREAM";
                break;
            case 65:
            case 67:
                platform = "_JELLYBEAN";
                break;
            case 68:
            case 80:
            case 96:
            case 112:
            case 128:
                platform = "_KITKAT";
                break;
            default:
                break;
        }

        return platform;
    }
    private static String GetCPUName()
    {
        // Any CPU code other than 5 or 6 falls back to the CORTEXA8 build.
        String CPUName = "_CORTEXA8";
        switch (NexSystemInfo.getCPUInfo()) {
            case 5:
                CPUName = "_ARMV5";
                break;
            case 6:
                CPUName = "_ARMV6";
                break;
            default:
                CPUName = "_CORTEXA8";
                break;
        }

        return CPUName;
    }
}
