/*
 * Implements the Twitter sign-in channel plug-in as a single lazily created instance. When no user
 * tokens are stored, signIn runs the three-legged OAuth 1.0a flow (request token, web view
 * authorization, access token); otherwise it verifies the stored tokens, and in both cases it then
 * asks ChannelManager for the player linked to the Twitter user id. Tokens, the user id and
 * profile fields live in TwitterDataManager session storage: signIn fills it, autoSignIn and
 * requestMyProfile read it, and signOut clears it. ChannelDataManager separately holds the
 * connected id and access token that setChannel later sends to the gateway. The loadingView field
 * keeps an overlay across calls, and TwitterNetwork callbacks drive each network step.
 */
package com.zalvovan.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Twitter;
import com.zalvovan.auth.ChannelNetwork;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterImpl implements IChannel {
    /**
     * Compared with the version saved by TwitterDataManager in isNewVersion, so a change in this
     * value triggers one version report on the next signIn or autoSignIn.
     */
    public static final String VERSION = "4.6.0.2.1";
    private static final String TAG = TwitterImpl.class.getName();

    /**
     * Meta-data entry names resolved through Utils.getMetaDataString by getConsumerKey and
     * getConsumerSecret; every TwitterNetwork built here takes both values.
     */
    private static final String TWITTER_CONSUMER_KEY = "twitter.consumer.key";
    private static final String TWITTER_CONSUMER_SECRET = "twitter.consumer.secret";

    /**
     * Overlay created by showLoading and kept for later calls; it is null until the first
     * showLoading and is replaced when the current activity changes.
     */
    private View loadingView = null;

    /**
     * Private, so the only instance is the one created by TwitterImplHolder; the version log
     * therefore appears once per process, on first access.
     */
    private TwitterImpl() {
        Log.i(TAG, "[Plug-in Version] Twitter : " + VERSION );
    }

    @Override
    public void initialize() {
    }

    @Override
    public String getCode() {
        // Parsed with Integer.parseInt in setChannel, so it must stay a decimal integer string;
        // "12" becomes the int 12 sent to the gateway.
        return "12";
    }

    @Override
    public String getIdKey() {
        return "twitterKey";
    }

    @Override
    public String getName() {
        // Used as the channel key for ChannelDataManager, for the player lookup and in the version
        // report, so changing it orphans values saved under the old name.
        return "Twitter";
    }

    @Override
    public boolean checkConfiguration() {
        // Reports a valid configuration without checking anything; a missing consumer key or
        // secret is not detected here.
        return true;
    }

    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        // isNewVersion also saves the current version, so the report is sent at most once per
        // version change, shared with autoSignIn.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            TwitterLog.sendNewVersion(getName(), TwitterImpl.VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
        
        // Devices at KITKAT or below get an error result with an empty list at once, before the
        // overlay is shown or any storage is read.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            connectToChannelListener.onConnect(new Result(196609, -901117, "This api is not supported.(greater than or equal Android Lollipop)"), new ArrayList<>());
            return;
        }

        // Each callback branch below calls hideLoading first, so the overlay is hidden on both
        // success and failure.
        showLoading();
        Activity activity = ActivityManager.getInstance().getActivity();
        // The stored-token path is taken only when both token and secret are non-empty; otherwise
        // the interactive flow runs and overwrites them.
        if (!TextUtils.isEmpty(TwitterDataManager.getSessionValue(activity, "authToken")) &&
                !TextUtils.isEmpty(TwitterDataManager.getSessionValue(activity, "authTokenSecret"))) {
            autoSignIn(activity, new AutoSignInCallback() {
                @Override
                public void onSignIn(Result result) {
                    hideLoading();
                    if (result.isSuccess()) {
                        // The lookup uses the "userId" value saved by an earlier interactive
                        // sign-in; the verify step itself saves the id under "id_str".
                        ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), TwitterDataManager.getSessionValue(activity, "userId"), connectToChannelListener);
                    } else {
                        connectToChannelListener.onConnect(result, new ArrayList<>());
                    }
                }
            });
        } else {
            signIn(activity, new SignInCallback() {
                @Override
                public void onSignIn(Result result, String userId, String accessToken) {
                    hideLoading();
                    if (result.isSuccess()) {
                        // Saves the ID of the connected channel
                        ChannelDataManager.setConnectedChannelID(activity, getName(), userId);
                        // Saved here so that setChannel can later send the token and connected id
                        // to the gateway.
                        ChannelDataManager.setChannelToken(activity, getName(), accessToken);
                        ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userId, connectToChannelListener);
                    } else {
                        connectToChannelListener.onConnect(result, new ArrayList<>());
                    }
                }
            });
        }
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            TwitterLog.sendNewVersion(getName(), TwitterImpl.VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        // Unlike signIn, this has no SDK gate, no stored-token check, no overlay and no player
        // lookup; the verify result goes to the listener with the channel name.
        autoSignIn(activity, new AutoSignInCallback() {
            @Override
            public void onSignIn(Result result) {
                if (result.isSuccess()) {
                    com.zalvovan.Log.d(TAG, "Twitter, autoSignIn is succeed.");
                } else {
                    com.zalvovan.Log.d(TAG, "Twitter, auto signIn is failed.");
                }
                channelSignInListener.onChannelSignIn(result, getName());
            }
        });
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        // Same SDK gate as signIn but with its own detail code; the listener may be null on this
        // path and on the normal path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (listener != null) {
                listener.onDisconnect( new Result(196609, -904101, "This api is not supported.(greater than or equal Android Lollipop)"));
            }
            return;
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        // The connected id and token are cleared before the session values, so a later setChannel
        // sends null for both map entries.
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);
        // The private signOut finishes synchronously and always reports success, so the listener
        // is called before this method returns.
        signOut(new SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                if (listener != null) {
                    listener.onDisconnect(result);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void print() {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Function2 is used as a raw type, so the unchecked and raw-type warnings are suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void setChannel(final String userId, String authToken, String channelNickname, final Session.ConnectToChannelListener connectToChannelListener) {
        final Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        String accessToken = ChannelDataManager.getChannelToken(applicationContext, getName());
        String appId = ChannelDataManager.getConnectedChannelID(applicationContext, getName());
        Map<String, String> paramMap = new HashMap<>();
        // Both values come from ChannelDataManager as saved by a successful signIn; after signOut
        // they are null.
        paramMap.put("channelAccessToken", accessToken);
        paramMap.put("twitterUserId", appId);
        // Turns the gateway response into the single Result passed to the listener, with the auth
        // result code choosing how the JSON body is read.
        Function2 func = new Function2<Result, JSONObject, Unit>() {
            @Override
            public Unit invoke(Result authResult, JSONObject json) {
                Result result = null;
                switch (authResult.getCode()) {
                    // Success
                    case 0:
                        // getInt throws when errorCode is absent, and that becomes a 196613
                        // result. Example: errorCode 3 with message "x" gives a 65538 result whose
                        // message reads "…errorCode : 3, resultCode : 0, resultMessage : x".
                        try {
                            int errorCode = json.getInt("errorCode");
                            if (errorCode != 0) {
                                String errorMessage = json.getString("errorMessage");
                                result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + authResult.getCode() + ", resultMessage : " + errorMessage);
                            } else {
                                result = new Result(0, "Success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result = new Result(196613, e.getMessage());
                        }
                        break;
                    case 65538:
                        // optInt returns 0 when the key is missing, so a body without errorCode
                        // keeps the original 65538 result unchanged.
                        int errorCode =  json.optInt("errorCode");
                        if (errorCode != 0) {

                            String errorMessage = json.optString("errorMessage");
                            result = new Result(65538, "Zalvovan Auth Server errorCode : " +errorCode+", resultCode : "+authResult.getCode()+", resultMessage : "+ errorMessage);

                        } else {
                            result = authResult;
                        }
                        break;
                    default: // Network Error
                        result = authResult;
                        break;
                }
                
                // Every branch assigns result, and the listener is always called once with an
                // empty list.
                connectToChannelListener.onConnect(result, new ArrayList<>());
                return null;
            }
        };

        // The auth token and nickname come from the caller; the channel code comes from getCode
        // and the device id from Utils.getAndroidID.
        ChannelNetwork.INSTANCE.setChannel(PlatformDetails.INSTANCE.getGateWayUrl(), Configuration.getGameCode(), userId, SessionImpl.getInstance().getDeviceKey(),
                channelNickname, Integer.parseInt(getCode()), authToken, Utils.getAndroidID(applicationContext), paramMap, func);
    }

    /**
     * Returns true on the first call after the saved version differs from VERSION and saves the
     * new one, so later calls return false until VERSION changes again.
     */
    boolean isNewVersion(Context context) {
        if (!TwitterDataManager.getVersion(context).equals(TwitterImpl.VERSION)) {
            TwitterDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * Checks the stored OAuth token and secret with a verify call and saves the returned user id;
     * results arrive through autoSignInCallback.
     */
    private void autoSignIn(Activity activity, final AutoSignInCallback autoSignInCallback) {
        com.zalvovan.Log.v(TAG, "autoSignIn");

        // A null activity is reported synchronously to the callback, which signIn relies on to
        // hide its overlay.
        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Check your parameter on 'activity'");
            if (autoSignInCallback != null) {
                autoSignInCallback.onSignIn(new Result(196610, "Check your parameter on 'activity'"));
            }
            return;
        }

        // The consumer key and secret and the stored user token and secret together sign the
        // verify request.
        TwitterNetwork twitterNetwork = new TwitterNetwork(getConsumerKey(activity), getConsumerSecret(activity),
                TwitterDataManager.getSessionValue(activity, "authToken"),
                TwitterDataManager.getSessionValue(activity, "authTokenSecret"));

        twitterNetwork.verifyCredentials(
                TwitterDataManager.getSessionValue(activity, "oauth_verifier"),
                new TwitterNetwork.TwitterNetworkCallback() {
                    @Override
                    public void onReceived(Result result, String resultString) {
                        if (result.isSuccess()) {
                            if (!TextUtils.isEmpty(resultString)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultString);
                                    // optString returns an empty string when id_str is absent,
                                    // which the emptiness check below treats as failure.
                                    String userId = jsonObject.optString("id_str");
                                    if (!TextUtils.isEmpty(userId)) {
                                        TwitterDataManager.setSessionValue(activity, "id_str", userId);
                                        autoSignInCallback.onSignIn(result);
                                    } else {
                                        Result failedResult = new Result(65537, -902102, "user_id is empty " + resultString);
                                        autoSignInCallback.onSignIn(failedResult);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Result failedResult = new Result(196613, -902004, e.getMessage());
                                    autoSignInCallback.onSignIn(failedResult);
                                }
                            } else {
                                Result failedResult = new Result(65537, -902102, "user_id is empty " + resultString);
                                autoSignInCallback.onSignIn(failedResult);
                            }
                        } else {
                            // Only 65539 results get the -902101 detail code, with the message
                            // kept; any other failure code is passed through unchanged.
                            if (result.getCode() == 65539) {
                                result = new Result(65539, -902101, result.getMessage());
                            }
                            autoSignInCallback.onSignIn(result);
                        }
                    }
                }
        );
    }

    /**
     * Runs the interactive OAuth flow: request token, browser authorization in WebView, then
     * access token exchange. On success it saves token, secret and userId in session storage
     * before calling back with the user id and token.
     */
    private void signIn(final Activity activity, final SignInCallback signinCallback) {


        if (activity == null) {
            com.zalvovan.Log.e(TAG, "Check your parameter on 'activity'");
            if(signinCallback != null)
                signinCallback.onSignIn(new Result(196610, -901003, "Check your parameter on 'activity'"), null, null);
            return;
        }
        // No user token or secret exists yet at the request-token step, so both are null.
        TwitterNetwork twitterNetwork = new TwitterNetwork(getConsumerKey(activity), getConsumerSecret(activity), null, null);
        twitterNetwork.requestToken(new TwitterNetwork.TwitterNetworkCallback() {
            @Override
            public void onReceived(Result result, String resultString) {

                if (result.isSuccess()) {

                    Map map = parseResult(resultString);
                    String oauthToken = (String) map.get("oauth_token");

                    Result map_Result = null;

                    // Checks run in order and the first failure is kept: empty token, then empty
                    // oauth_callback_confirmed, then a value other than "true" (compared
                    // case-insensitively).
                    if (TextUtils.isEmpty(oauthToken)) {
                        map_Result = new Result(65537, -901102, "oauth_token is empty. " + resultString);
                    } else {
                        String callbackConfirmed = (String) map.get("oauth_callback_confirmed");
                        if (TextUtils.isEmpty(callbackConfirmed)) {
                            map_Result = new Result(65537, -901112,
                                    "oauth_callback_confirmed is empty. " + resultString);
                        } else {
                            if (!callbackConfirmed.equalsIgnoreCase("true")) {
                                String gameCode = ConfigurationImpl.getInstance().getGameCode();
                                map_Result = new Result(65537, -901103,
                                        "callback confirm failed. add callback URL in twitter console " + "nm" + gameCode + "://nmwebview/twittercallback");
                            }
                        }
                    }

                    if (map_Result != null) {

                        signinCallback.onSignIn(map_Result, null, null);
                        return;
                    }

                    // Kept so the token returned by the web view callback can be compared with the
                    // one that was requested.
                    final String token = oauthToken;

                    // The web view is built from the request token; its FAILED and CLOSED events
                    // drive the rest of the flow, and other states are ignored.
                    WebView.contents(new TwitterContents(oauthToken)).listener(new OnWebViewEventListener() {

                        @Override
                        public void onEvent(@NotNull WebViewState state, @NotNull WebViewResult webViewResult) {


                            if (state == WebViewState.FAILED) {


                                signinCallback.onSignIn(new Result(webViewResult.getResultCode(), webViewResult.getMessage()), null, null);
                                return;
                            } else if (state == WebViewState.CLOSED) {

// 1. Get the verify token if successful
                                com.zalvovan.Log.d(TAG, "result : " + webViewResult.getResultCode() + ", " + webViewResult.getMessage());
                                com.zalvovan.Log.d(TAG, "resultString : " + (webViewResult.getData() != null ? "received" : "null"));

                                // The web view data is either an Integer, used as the detail code
                                // in the default branch, or a String, parsed as the callback query
                                // in case 1.
                                int respCode = 0;
                                Object data = webViewResult.getData();
                                if (data instanceof Integer) {
                                    respCode = (int) data;
                                }

                                String resultString = "";
                                if (data instanceof String) {
                                    resultString = data.toString();
                                }
                                switch (webViewResult.getResultCode()) {




                                    // Result code 1 means the callback came back: its oauth_token
                                    // must equal the requested token, compared case-insensitively,
                                    // before the verifier is exchanged.
                                    case 1:
                                        Map map = parseResult(resultString);

                                        if (!((String)map.get("oauth_token")).equalsIgnoreCase(token)) {
                                            signinCallback.onSignIn(new Result(65537, -901107,
                                                    "requestToken and verifierToken are different."), null, null);
                                            return;
                                        }


// 2. Get access token with verify token
                                        TwitterNetwork twitterNetwork = new TwitterNetwork(getConsumerKey(activity), getConsumerSecret(activity), (String) map.get("oauth_token"), null);
                                        // Exchanges the verifier for the user's access token and
                                        // secret; this map shadows the one from the web view
                                        // callback.
                                        twitterNetwork.accessToken((String) map.get("oauth_verifier"), new TwitterNetwork.TwitterNetworkCallback() {

                                            @Override
                                            public void onReceived(Result result, String resultString) {

                                                if (result.isSuccess()) {

                                                    Map map = parseResult(resultString);

                                                    // Each failed check overwrites error, so the last
                                                    // missing field wins, and fields that are present
                                                    // are still saved. Example: a reply without
                                                    // oauth_token and user_id reports -901115 but still
                                                    // stores the secret.
                                                    Result error = null;
                                                    String accessToken = (String) map.get("oauth_token");
                                                    if (TextUtils.isEmpty(accessToken)) {
                                                        error = new Result(65537, -901110, "oauth_token is empty. " + resultString);
                                                    } else {
                                                        TwitterDataManager.setSessionValue(activity, "authToken", (String) map.get("oauth_token"));
                                                    }

                                                    String tokenSecret = (String) map.get("oauth_token_secret");
                                                    if (TextUtils.isEmpty(tokenSecret)) {
                                                        error = new Result(65537, -901114, "oauth_token_secret is empty. " + resultString);
                                                    } else {
                                                        TwitterDataManager.setSessionValue(activity, "authTokenSecret", (String) map.get("oauth_token_secret"));
                                                    }

                                                    String userId = (String) map.get("user_id");
                                                    if (TextUtils.isEmpty(userId)) {
                                                        error = new Result(65537, -901115, "user_id is empty. " + resultString);
                                                    } else {
                                                        TwitterDataManager.setSessionValue(activity, "userId", (String) map.get("user_id"));
                                                    }

                                                    // screen_name is only required to be present; it is
                                                    // not saved.
                                                    String screenName = (String) map.get("screen_name");
                                                    if (TextUtils.isEmpty(screenName)) {
                                                        error = new Result(65537, -901116, "screen_name is empty. " + resultString);
                                                    }

                                                    if (error != null) {
                                                        signinCallback.onSignIn(error, null, null);
                                                    } else {

                                                        signinCallback.onSignIn(new Result(0, "Success"), (String) map.get("user_id"), (String) map.get("oauth_token"));
                                                    }
                                                } else {
                                                    // As with the other steps, only 65539 gets a
                                                    // step-specific detail code (-901108); other
                                                    // failures pass through.
                                                    if (result.getCode() == 65539) {
                                                        result = new Result(65539, -901108,
                                                                result.getMessage());
                                                    }
                                                    signinCallback.onSignIn(result, null, null);
                                                }
                                            }

                                        });
                                        break;
                                    // Result code 0 is reported as a user cancellation with its
                                    // own result code.
                                    case 0:
                                        signinCallback.onSignIn(new Result(131073, -901104,
                                                "user canceled signIn."), null, null);
                                        break;
                                    default:
                                        // Any other web view code is forwarded with respCode,
                                        // which stays 0 unless the data was an Integer.
                                        signinCallback.onSignIn(new Result(webViewResult.getResultCode(), respCode, webViewResult.getMessage()), null, null);
                                        break;
                                }
                            }
                        }
                    }).show();
                } else {
                    if (result.getCode() == 65539) {
                        // Request-token failures with 65539 get the -901101 detail code.
                        result = new Result(65539, -901101, result.getMessage());
                    }
                    signinCallback.onSignIn(result, null, null);
                }
            }
        });
    }

    /**
     * Session values are cleared only when an activity exists; the result is success either way.
     */
    private void signOut(SignOutListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity != null) {
            TwitterDataManager.clearSessionValue(activity);
        }

        listener.onSignOut(new Result(0, "Success"));
    }

    public interface AutoSignInCallback {
        void onSignIn(Result result);
    }

    /**
     * userId and accessToken are null on every failure path and set only on success.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String userId, String accessToken);
    }

    public interface SignOutListener {
        void onSignOut(Result result);
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    /**
     * Fetches the signed-in user's profile with the stored tokens, saves its fields in session
     * storage and returns a TwitterProfile through responseRequestMyProfile on the UI thread.
     */
    public void requestMyProfile(final Activity activity, final Twitter.RequestMyProfileListener listener) {
        String userId = TwitterDataManager.getSessionValue(activity, "userId");

        // No stored userId means no interactive sign-in has completed, so the listener gets an
        // error and an empty profile without any network call.
        if (TextUtils.isEmpty(userId)) {
            responseRequestMyProfile(listener, new Result(196609, -903106, "TwitterID is null"), new Twitter.TwitterProfile());
            return;
        }

        TwitterNetwork twitterNetwork = new TwitterNetwork(getConsumerKey(activity), getConsumerSecret(activity),
                TwitterDataManager.getSessionValue(activity, "authToken"),
                TwitterDataManager.getSessionValue(activity, "authTokenSecret"));

        userId = TwitterDataManager.getSessionValue(activity, "userId");

        twitterNetwork.userShow(userId,
                new TwitterNetwork.TwitterNetworkCallback() {
                    @Override
                    public void onReceived(Result result, String resultString) {
                        if (result.isSuccess()) {

                            if (!TextUtils.isEmpty(resultString)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultString);
                                    Result success = new Result(0, "Success");
                                    // Fields are checked in order (id_str, name,
                                    // profile_image_url, screen_name) and each is saved before the
                                    // next check, so a failure on a later field leaves earlier
                                    // ones stored.
                                    String userId = jsonObject.optString("id_str");
                                    if (TextUtils.isEmpty(userId)) {
                                        Result failed = new Result(65537, -903102, "id is empty. " + resultString);
                                        responseRequestMyProfile(listener, failed, new Twitter.TwitterProfile());
                                        return;
                                    } else {
                                        TwitterDataManager.setSessionValue(activity, "id_str", jsonObject.optString("id_str"));
                                    }

                                    String name = jsonObject.optString("name");
                                    if (TextUtils.isEmpty(name)) {
                                        Result failed = new Result(65537, -903103, "name is empty. " + resultString);
                                        responseRequestMyProfile(listener, failed, new Twitter.TwitterProfile());
                                        return;
                                    } else {
                                        TwitterDataManager.setSessionValue(activity, "name", jsonObject.optString("name"));
                                    }

                                    String profile_image_url = jsonObject.optString("profile_image_url");
                                    if (TextUtils.isEmpty(profile_image_url)) {
                                        Result failed = new Result(65537, -903104, "profile_image_url is empty. " + resultString);
                                        responseRequestMyProfile(listener, failed, new Twitter.TwitterProfile());
                                        return;
                                    } else {
                                        TwitterDataManager.setSessionValue(activity, "profile_image_url", jsonObject.optString("profile_image_url"));
                                    }

                                    String screen_name = jsonObject.optString("screen_name");
                                    if (TextUtils.isEmpty(screen_name)) {
                                        Result failed = new Result(65537, -903105, "screen_name is empty. " + resultString);
                                        responseRequestMyProfile(listener, failed, new Twitter.TwitterProfile());
                                        return;
                                    } else {
                                        TwitterDataManager.setSessionValue(activity, "screen_name", jsonObject.optString("screen_name"));
                                    }

                                    // Built from stored values, so the Twitter user id is the
                                    // "userId" saved at sign-in, not the id_str just returned.
                                    Twitter.TwitterProfile twitterProfile = new Twitter.TwitterProfile(SessionImpl.getInstance().getPlayerID(),
                                            TwitterDataManager.getSessionValue(activity, "userId"),
                                            TwitterDataManager.getSessionValue(activity, "name"),
                                            TwitterDataManager.getSessionValue(activity, "profile_image_url"),
                                            TwitterDataManager.getSessionValue(activity, "screen_name"));
                                    responseRequestMyProfile(listener, success, twitterProfile);

                                } catch (JSONException e) {
                                    Result failed = new Result(196613, -903004, e.getMessage());
                                    responseRequestMyProfile(listener, failed, new Twitter.TwitterProfile());
                                    e.printStackTrace();
                                }
                            } else {
                                Result failed = new Result(65537, -903102, "id is empty. " + resultString);
                                responseRequestMyProfile(listener, failed, new Twitter.TwitterProfile());
                            }
                        } else {
                            // A non-empty error body becomes the message under the
                            // "TWITTER_DOMAIN" domain; otherwise the network result's message is
                            // reused.
                            if (!TextUtils.isEmpty(resultString)) {
                                Result failed = new Result("TWITTER_DOMAIN", 65537, resultString);
                                responseRequestMyProfile(listener, failed, new Twitter.TwitterProfile());
                            } else {
                                Result failed = new Result(65537, result.getMessage());
                                responseRequestMyProfile(listener, failed, new Twitter.TwitterProfile());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Delivers on the UI thread through the current activity; with no activity the listener runs
     * on the calling thread.
     */
    private void responseRequestMyProfile(final Twitter.RequestMyProfileListener listener, final Result result, final Twitter.TwitterProfile profile) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            listener.onReceived(result, profile);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(result, profile);
                }
            });
        }
    }

    /**
     * Splits a form-style reply on & and =, keeping only pairs with exactly one '=' and no URL
     * decoding. Example: "a=1&b=2&c" gives {a=1, b=2}. A value containing '=' is dropped, a
     * repeated key keeps its last value, and empty or null input gives an empty map.
     */
    private Map<String, String> parseResult(String resultString) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(resultString)) {
            return map;
        }
        String[] params = resultString.split("&");
        for (String param : params) {
            String[] v = param.split("=");
            if (v.length == 2) {
                map.put(v[0], v[1]);
            }
        }
        return map;
    }

    /**
     * A null context returns null, so the TwitterNetwork built from it gets a null key.
     */
    public String getConsumerKey(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }
        return Utils.getMetaDataString(context, TWITTER_CONSUMER_KEY);
    }

    public String getConsumerSecret(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }
        return Utils.getMetaDataString(context, TWITTER_CONSUMER_SECRET);
    }

    /**
     * Shows a spinner overlay over the whole window of the current activity; a missing activity,
     * window or ViewGroup root means the method only logs and returns.
     */
    private void showLoading() {
        com.zalvovan.Log.d(TAG, "showLoading");
        Activity currentActivity = ActivityManager.getInstance().getActivity();
        if (currentActivity == null) {
            com.zalvovan.Log.d(TAG, "activity is null");
            return;
        }
        Window window = currentActivity.getWindow();
        if (window == null) {
            com.zalvovan.Log.d(TAG, "window is null");
            return;
        }
        View rootView = window.getDecorView().getRootView();
        if (!(rootView instanceof ViewGroup)) {
            com.zalvovan.Log.d(TAG, "rootView is not viewGroup");
            return;
        }

        ViewGroup viewGroup = (ViewGroup) rootView;

        // Inflated and tinted once per activity, then reused by later calls.
        if (loadingView == null || loadingView.getContext() != currentActivity) {
            // Inflated with a null parent so it can be added to the decor root below.
            LayoutInflater inflater = LayoutInflater.from(currentActivity);
            loadingView = inflater.inflate(R.layout.layout_loading, null);

            ProgressBar progressBar = (ProgressBar)loadingView.findViewById(R.id.progressBar);
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            // MULTIPLY tints the indeterminate spinner drawable with the given colour.
            progressDrawable.setColorFilter(Color.parseColor("#FFCC00"), PorterDuff.Mode.MULTIPLY);
        }

        // Added only once; later calls on the same activity just change visibility.
        if (loadingView.getParent() == null) {
            viewGroup.addView(loadingView);
        }
        // hideLoading only hides the view, so make it visible again on reuse
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The overlay is set to GONE but stays attached, so showLoading can reuse it; on a new
     * activity showLoading inflates a fresh one instead.
     */
    private void hideLoading() {
        com.zalvovan.Log.d(TAG, "hideLoading");
        if (loadingView == null || loadingView.getParent() == null) {
            com.zalvovan.Log.d(TAG, "loadingView == null || loadingView.getParent() == null");
            return;
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call and only once, so
     * the instance is created lazily and exactly once.
     */
    private static class TwitterImplHolder {
        static final TwitterImpl instance = new TwitterImpl();
    }

    public static TwitterImpl getInstance() {
        return TwitterImplHolder.instance;
    }
}
