package com.zalvovan.pushnotification.remote

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalvovan.core.ActivityManager
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.pushnotification.PushNotificationPayload
import com.zalvovan.pushnotification.impl.NotificationExecuteService
import com.zalvovan.pushnotification.impl.PushNotificationDataManager
import com.zalvovan.pushnotification.impl.PushNotificationHelper
import com.zalvovan.pushnotification.impl.PushNotificationLog
import com.zalvovan.util.Utils
import java.io.IOException
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * @brief 푸시 메시지를 수신해 알림을 처리하는 FirebaseMessagingService
 */
abstract class AbstractFcmListenerService : FirebaseMessagingService() {
    /**
     * 이미지 다운로드 작업을 관리하는 쓰레드 풀
     */
    private val imageDownloadThreadPool = Executors.newCachedThreadPool()
    /**
     * Returning null here makes a tapped in-game push fall back to the notice intent.
     */
    abstract fun getIntent(message: RemoteMessage): Intent?
    abstract fun inGameNotification(message: RemoteMessage)

    /**
     * FirebaseMessagingService's method.
     * FCM으로부터 RemoteMessage Data 수신 방법에 따라 호출되는 메서드가 달라짐.
     * 해당 메서드는 notification 데이터가 포함되지 않은 data 데이터만 수신할 때 사용됨.
     * @param remoteMessage data 데이터
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        val activityManager = ActivityManager.getInstance()
        activityManager.setApplicationContext(applicationContext)
        // The application context is registered before the null check, so it is set even for a
        // null message.
        if (remoteMessage == null) {
            return
        }

        val data = remoteMessage.data
        Log.d(TAG, "Data: $data")

        // Push Notification 으로 채널링을 생성한다
        PushNotificationHelper.createDefaultChannel(applicationContext)

        // 게임 코드를 얻어오지 못하면 처리하지 않는다
        val gameCode = getGameCode() ?: return

        // The receive and disable logs are sent before the foreground check, so they go out even
        // when no notification is shown.
        val logData = parseLogData(remoteMessage)

        // 로그 전송, Push Notification 채널링 on/off 에 상관없이 로그를 전송한다
        sendReceiveLog(gameCode, logData)
        // 로그 전송, push on/off 에 따른 disable 로그 전송
        sendDisableLog(applicationContext, gameCode, logData)

        // 게임이 foreground 인지 아닌지 구분한다
        val foreground = isForeground(applicationContext)
        // Only the foreground path checks the user's settings. In the background both kinds of
        // push are always handled.
        if (foreground) {
            // 로그 전송, 포그라운드인 경우에만 foreground 로그를 전송한다
            sendForegroundLog(gameCode, logData)

            val pushNotificationDataManager = PushNotificationDataManager(applicationContext)

            // 포그라운드 상태에서 푸시 노티피케이션 띄우기의 Rule 적용
            // In-game Notification
            if (isInGamePush(data)) {
                // 게임 내 푸시, 포그라운드 -> enabledForegroundGameNotification 설정에 따라 게임 내 푸시를 처리한다
                if (!pushNotificationDataManager.enabledForegroundGameNotification()) {
                    Log.d(TAG, "enabledForegroundGameNotification(false)")
                } else {
                    // 게임 내 푸시를 처리한다
                    inGameNotification(remoteMessage)
                }
            }
            // Notice Notification
            else {
                // 게임 외 푸시, 포그라운드 -> enabledForegroundNoticeNotification 설정에 따라 게임 외 푸시를 처리한다
                if (!pushNotificationDataManager.enabledForegroundNoticeNotification()) {
                    Log.d(TAG, "enabledForegroundNoticeNotification(false)")
                } else {
                    // 게임 외 푸시를 처리한다
                    noticeNotification(remoteMessage)
                }
            }
        } else {
            // 백그라운드 상태의 푸시 노티피케이션 처리하기
            // In-game Notification
            if (isInGamePush(data)) {
                // 게임 내 푸시 처리
                inGameNotification(remoteMessage)
            }
            // Notice Notification
            else {
                // 게임 외 푸시 처리
                noticeNotification(remoteMessage)
            }
        }
    }

    /**
     * 게임이 포그라운드 상태인지 구한다
     *
     * @param context 컨텍스트
     * @return 포그라운드 상태면 true 아니면 false
     */
    private fun isForeground(context: Context): Boolean {
        val pid = android.os.Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val processInfoList = am.runningAppProcesses
        if (processInfoList != null) {
            for (info in processInfoList) {
                // Only this process counts, and only at IMPORTANCE_FOREGROUND. A null process list
                // means not foreground.
                if (info.pid == pid && info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 푸시 메시지 수신 확인 로그 기록
     *
     * @param gameCode 게임 고유 코드
     * @param data     로그 전송을 위한 푸시 발송 데이터
     */
    private fun sendReceiveLog(gameCode: String, data: Pair<String, Int?>) {
        val pushId = data.first
        val abTest = data.second
        PushNotificationLog.receivePush(gameCode, pushId, abTest)
    }

    /**
     * 포그라운드 푸시 메시지 수신 확인 로그 기록
     *
     * @param gameCode 게임 고유 코드
     * @param data     로그 전송을 위한 푸시 발송 데이터
     */
    private fun sendForegroundLog(gameCode: String, data: Pair<String, Int?>) {
        val pushId = data.first
        val abTest = data.second
        PushNotificationLog.foreground(gameCode, pushId, abTest)
    }

    /**
     * 푸시 수신 비활성화 이벤트 기록
     *
     * @param applicationContext 게임의 애플리케이션 컨텍스트
     * @param gameCode           게임 고유 코드
     * @param data               로그 전송을 위한 푸시 발송 데이터
     */
    private fun sendDisableLog(applicationContext: Context, gameCode: String, data: Pair<String, Int?>) {
        // At most one disable log is sent. Notifications disabled for the whole app take
        // precedence over the default channel check.
        val enabled = NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()

        val defaultChannelEnabled = PushNotificationHelper.areDefaultChannelEnabled(applicationContext)

        if (!enabled) {
            // 기기 자체적으로 푸시설정 disable 로그 전송
            val pushId = data.first
            val abTest = data.second
            PushNotificationLog.disable(gameCode, pushId, abTest)
        } else if (defaultChannelEnabled != null && !defaultChannelEnabled) {
            // 기본 알림 채널(DefaultChannel) 설정값에 따른 푸시 disable 로그 전송
            val pushId = data.first
            val abTest = data.second
            PushNotificationLog.disable(gameCode, pushId, abTest)
        }
    }

    /**
     * 게임 외 푸시 처리하기, data의 alert 메시지 필드로 전달된 일반 메시지를 처리한다.
     *
     * @param message data 데이터
     */
    protected fun noticeNotification(message: RemoteMessage) {
        // A missing or empty alert drops the notice without showing anything, although the logs
        // were already sent.
        val alert = message.data["alert"]
        if (alert == null || alert.isEmpty()) {
            return
        }

        val pushData = PushNotificationPayload()

        // 제목 처리
        val title = message.data["title"]
        // A sent title is URL-decoded. The app label fallback is used as is.
        if (title != null) {
            // 제목이 있음
            pushData.title = decodeString(title)
        } else {
            // 제목이 없음, 앱 이름 그대로 사용
            pushData.title = applicationContext.applicationInfo.loadLabel(applicationContext.packageManager).toString()
        }

        // 메시지 처리
        pushData.message = decodeString(alert)

        // 아이콘 이미지 처리
        val largeIcon = message.data["large-icon"]
        if (largeIcon != null) {
            // The icon URL is not URL-decoded, unlike the title and message.
            pushData.largeIconUrl = largeIcon
        }

        // 컨텐츠 데이터 파싱(rich-notification 에서 사용하는 정보)
        val contentData = message.data["content-data"]
        if (contentData != null) {
            try {
                // If content-data is not valid JSON, the notice still shows as plain text with the
                // type left at its default.
                val contentDataJson = JSONObject(contentData)
                // 이미지 타입 구분 처리
                val type = contentDataJson.optInt("type", 0)
                when (type) {
                    10 -> {
                        // type 10 Big Text를 Customize
                        pushData.type = type
                        // big Title 파싱, 없으면 일반 제목을 사용
                        val bigTitle = contentDataJson.optString("big-title", "")
                        if (!TextUtils.isEmpty(bigTitle)) {
                            pushData.bigTitle = bigTitle
                        } else {
                            // big-title and big-alert are used as sent. The fallbacks are the
                            // already decoded title and message.
                            pushData.bigTitle = pushData.title
                        }
                        // big Message 파싱, 없으면 일반 메시지를 사용
                        val bigMessage = contentDataJson.optString("big-alert", "")
                        if (!TextUtils.isEmpty(bigMessage)) {
                            pushData.bigMessage = bigMessage
                        } else {
                            pushData.bigMessage = pushData.message
                        }
                    }
                    1 -> {
                        // 큰 이미지
                        pushData.type = type
                        // A missing url gives "", which makes downloadImages skip the big image.
                        pushData.fileUrl = contentDataJson.optString("url", "")
                    }
                    2 -> {
                        // 앨범, 이미지 여러장
                        pushData.type = type
                        pushData.fileUrl = contentDataJson.optString("url", "")
                    }
                    // Types 0, 3 and any unknown value leave pushData.type unchanged.
                    0, 3 -> {}
                    else -> {}
                }

                // 실행 데이터(execute-data)
                val executeData = contentDataJson.optJSONObject("execute-data")
                // The open intent does not use executeUrl. getUrl reads the URL again from the raw
                // message.
                if (executeData != null) {
                    // 예약 스키마 URL
                    pushData.executeUrl = executeData.optString("url", "")
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }

        // 이미지 다운로드 실행, 모두 처리가 끝나면 노티피케이션 띄우기
        downloadImages(pushData) {
            // Below Android N every notice uses id 0, so a new notice replaces the previous one.
            // From N on, each gets a fresh id from the helper so they stack under the group
            // summary.
            val notificationId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PushNotificationHelper.nextNotificationId(applicationContext)
            } else {
                0
            }

            // 노티피케이션 띄우기
            showNotification(notificationId, pushData, message)
        }
    }

    /**
     * 푸시 발송 시 전달되는 로그 파라미터를 파싱한다
     *
     * @param remoteMessage 파이어베이스 메시지
     * @return 푸시 id와 a/b 테스트 값
     */
    private fun parseLogData(remoteMessage: RemoteMessage): Pair<String, Int?> {
        // pushId falls back to "0" only when the key is absent. A present but empty value stays
        // "".
        var pushId = remoteMessage.data["pushId"]
        if (pushId == null) {
            pushId = "0"
        }

        val abTest = remoteMessage.data["abTest"]

        // A missing or non-numeric abTest becomes null.
        return pushId to abTest?.toIntOrNull()
    }

    /**
     * 알림 메시지 터치 이벤트에 대한 수행 Intent 를 생성하는 메서드
     * @param requestCode Intent 요청코드
     * @param message 푸시 데이터
     * @param gameCode 게임 코드
     * @param pushId 게임 서버에서 전달받은 푸시 메시지 ID
     * @param abTest abTest 값
     * @return 푸시 메시지를 터치 했을 경우 수행할 Intent
     */
    open fun getNotificationOpenIntent(
        context: Context,
        requestCode: Int,
        message: RemoteMessage,
        gameCode: String?,
        pushId: String,
        abTest: Int?
    ): PendingIntent {
        return NotificationExecuteService.getPendingIntent(
            context,
            NotificationExecuteService.TYPE_OPEN,
            requestCode,
            gameCode,
            pushId,
            abTest,
            getExecuteIntent(message)
        )
    }

    /**
     * 알림 메시지 삭제 이벤트에 대한 수행 Intent 를 생성하는 메서드
     * @param requestCode Intent 요청코드
     * @param gameCode 게임 코드
     * @param pushId 게임 서버에서 전달받은 푸시 메시지 ID
     * @param abTest abTest 값
     * @return 푸시 메시지를 삭제 했을 경우 수행할 Intent
     */
    open fun getNotificationDismissIntent(
        context: Context,
        requestCode: Int,
        gameCode: String?,
        pushId: String,
        abTest: Int?
    ): PendingIntent {
        return NotificationExecuteService.getPendingIntent(
            context,
            NotificationExecuteService.TYPE_DISMISS,
            requestCode,
            gameCode,
            pushId,
            abTest
        )
    }

    /**
     * 푸시 메시지 데이터를 기반으로 알림 메시지 생성 및 띄우기
     * @param remoteMessage 푸시 메시지 데이터
     */
    private fun showNotification(notificationId: Int, pushData: PushNotificationPayload, remoteMessage: RemoteMessage) {
        // 스타일별 분기처리
        val style = PushNotificationHelper.makeNotificationStyle(pushData)
        // 알림 빌더
        val builder = PushNotificationHelper.makeNotification(applicationContext, style, pushData)

        // 로그 전송을 위한 데이터 파싱
        val gameCode = getGameCode()
        val logData = parseLogData(remoteMessage)

        // Alert 메시지 실행 데이터 설정
        // The request code base is the current time in milliseconds modulo 100000000, which keeps
        // it within Int range. For example, 1234567890123 gives 67890123. The open intent uses the
        // base and the dismiss intent uses the base minus one, so the two PendingIntents get
        // different request codes.
        val requestCodeBase = Utils.getCurrentTimeMillis() % 100000000
        // 열기 동작 Intent 설정
        builder.setContentIntent(getNotificationOpenIntent(
            applicationContext, requestCodeBase.toInt(), remoteMessage, gameCode, logData.first, logData.second)
        )
        // 삭제 동작 Intent 설정
        builder.setDeleteIntent(getNotificationDismissIntent(
            applicationContext, requestCodeBase.toInt() - 1, gameCode, logData.first, logData.second)
        )

        // 알림 메시지를 화면에 표시함
        val notificationManager = NotificationManagerCompat.from(this)
        // The group summary below always uses the fixed id 200000000, so reposting it updates one
        // summary instead of adding another.
        notificationManager.notify(notificationId, builder.build())

        // 안드로이드 7부터 그룹 노티피케이션을 띄움
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 그룹핑 노티피케이션 빌더 생성
            val groupBuilder = PushNotificationHelper.makeGroupNotification(applicationContext, pushData)
            // 그룹핑 노티피케이션 ID
            val groupNotificationId = 200000000
            // 그룹핑 노티피케이션 띄우기
            notificationManager.notify(groupNotificationId, groupBuilder.build())
        }
    }

    /**
     * 알림 클릭 시 수행 할 예약 스키마를 가져오는 메서드
     * @param remoteMessage 푸시 메시지 데이터
     * @return 예약 스키마를 수행할 Intent
     */
    private fun getExecuteIntent(remoteMessage: RemoteMessage): Intent? {
        var intent: Intent? = null
        val data = remoteMessage.data
        if (isInGamePush(data)) {
            // If the subclass returns no intent for an in-game push, the notice schema or app
            // launch is used instead.
            intent = getIntent(remoteMessage)
            // 게임 내 푸시의 스키마를 수행하지 못하는 경우 게임외 푸시의 스키마를 수행한다.
            if (intent == null) {
                intent = getNoticeNotificationIntent(remoteMessage)
            }
        } else {
            intent = getNoticeNotificationIntent(remoteMessage)
        }
        return intent
    }

    /**
     * 게임 외 푸시의 예약 스키마를 가져와 수행할 Intent 객체를 생성한다. 예약 스키마가 없거나 empty String 일 때 게임을 기동한다.
     *
     * @param remoteMessage received RemoteMessage
     * @return game external push's Intent
     */
    private fun getNoticeNotificationIntent(remoteMessage: RemoteMessage): Intent? {
        var intent: Intent? = null
        val url = getUrl(remoteMessage)
        // getLaunchIntentForPackage can return null, so this method may return null as well.
        if (TextUtils.isEmpty(url)) {
            intent = packageManager.getLaunchIntentForPackage(packageName)
            intent?.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        } else {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        return intent
    }

    /**
     * remoteMessage data 내 content-data의 예약 스키마(execute-data ➝ url)를 반환한다.
     *
     * @param remoteMessage received RemoteMessage
     * @return reservation schema
     */
    private fun getUrl(remoteMessage: RemoteMessage): String {
        var url = ""
        val contentData = remoteMessage.data["content-data"]
        if (contentData != null) {
            try {
                val json = JSONObject(contentData)
                // getJSONObject throws when execute-data is absent, and the catch then leaves url
                // as "". That makes the notice open the launcher intent instead.
                url = json.getJSONObject("execute-data").optString("url", "")
            } catch (e: JSONException) {
            }
        }
        return url
    }

    /**
     * 푸시 메시지의 스트링 데이터를 URL 디코딩함, 실패하면 원래 값을 반환
     * @param url 디코딩할 스트링 데이터
     * @return 디코딩된 스트링 데이터
     */
    private fun decodeString(url: String): String {
        return try {
            // Decodes percent escapes and turns '+' into a space, so "Hello+World%21" becomes
            // "Hello World!". A malformed escape such as "50%+off" throws, and the raw text is
            // kept.
            URLDecoder.decode(url, "UTF-8")
        } catch (e: Exception) {
            url
        }
    }

    /**
     * 게임 내 푸시인지 확인하는 메서드
     * @param data 푸시 데이터
     * @return 게임 내 푸시일 경우 true, 게임 외 푸시일 경우 false 리턴
     */
    private fun isInGamePush(data: Map<String, String>): Boolean {
        // A push counts as in-game when pushId is missing or empty. Only notice pushes carry a
        // pushId, so in-game pushes are logged with the "0" default from parseLogData.
        return TextUtils.isEmpty(data["pushId"])
    }

    /**
     * 앱 내의 resource 디렉토리(res-xml)에 nmconfiguration.xml 을 참조하여 게임코드를 획득한다
     *
     * @return string 게임코드
     */
    private fun getGameCodeFormXml(): String? {
        val resourceId = resources.getIdentifier("nmconfiguration", "xml", packageName)
        // getIdentifier returns 0 when the resource does not exist.
        if (resourceId == 0) {
            Log.w(TAG, "nmconfiguration.xml file is not found.")
            return null
        }

        try {
            val parser = resources.getXml(resourceId)
            var key = ""
            var input = parser.eventType
            // key keeps the name of the most recent start tag, and the first text event after a
            // gameCode tag (case-insensitive) is returned.
            while (input != XmlPullParser.END_DOCUMENT) {
                if (input == XmlPullParser.START_TAG) {
                    // 현재 태그 이름을 기억한다
                    key = parser.name
                } else if (input == XmlPullParser.TEXT && key.equals("gameCode", ignoreCase = true)) {
                    return parser.text
                }
                input = parser.next()
            }
        } catch (ex: Exception) {
            Log.w(TAG, "nmconfiguration.xml file parsing fail. Send log with no gameCode.")
            ex.printStackTrace()
        }

        return null
    }

    /**
     * 게임 고유 코드를 가져오는 메서드
     *
     * @return 게임 고유 코드
     */
    private fun getGameCode(): String? {
        var result: String? = null

        // 설정에서 게임 코드를 구한다
        val configuration = ConfigurationImpl.getInstance()
        // The configured game code takes priority over the one in the XML. With neither, the
        // caller gets null. In onMessageReceived that stops all processing, while showNotification
        // passes the null on to the intents.
        if (configuration.gameCode != null) {
            result = configuration.gameCode
        } else {
            // nm xml 파일에서 게임 코드를 구한다
            val gameCodeFormXml = getGameCodeFormXml()
            if (gameCodeFormXml != null) {
                result = gameCodeFormXml
            }
        }
        return result
    }

    /**
     * 메시지 데이터의 이미지를 다운로드 후 콜백 리스너 실행
     * @param payload 푸시 데이터
     * @param listener 로컬 노티피케이션 표시 리스너
     */
    @VisibleForTesting
    fun downloadImages(payload: PushNotificationPayload, listener: () -> Unit) {
        // Downloads run in parallel on the cached pool, and the listener then runs on a pool
        // thread, not the caller's thread. invokeAll waits at most 20 seconds and cancels
        // unfinished tasks. The listener runs either way, so the notification shows with whichever
        // bitmaps finished in time.
        val callables = ArrayList<Callable<Unit>>()

        // 파일 URL이 있으면 이미지 다운로드 작업을 추가한다
        if (payload.fileUrl.isNotEmpty()) {
            val imageFile = Callable<Unit> {
                val bitmap = downloadImage(payload.fileUrl)
                if (bitmap != null) {
                    payload.imageBitmap = bitmap
                } else {
                    Log.w(TAG, "imageBitmap is null : ${payload.fileUrl}")
                }
            }

            // 이미지 다운로드 작업 추가
            callables.add(imageFile)
        }

        // 아이콘 URL이 있으면 아이콘 다운로드 작업을 추가한다
        if (payload.largeIconUrl.isNotEmpty()) {
            val largeImageFile = Callable<Unit> {
                val bitmap = downloadImage(payload.largeIconUrl)
                if (bitmap != null) {
                    payload.largeIconBitmap = bitmap
                } else {
                    Log.w(TAG, "largeIconBitmap is null : ${payload.largeIconUrl}")
                }
            }

            // 아이콘 다운로드 작업 추가
            callables.add(largeImageFile)
        }

        // 추가되어 있는 Sub 이미지 다운로드 작업이 없으면 바로 노티피케이션을 띄운다.
        if (callables.isEmpty()) {
            // With no URLs to fetch, the listener runs synchronously on the calling thread.
            listener()
            return
        }

        // 이미지 다운로드 작업실행
        imageDownloadThreadPool.execute {
            // 모든 이미지 다운로드를 최대 20초 동안 기다린다
            imageDownloadThreadPool.invokeAll(callables, 20, TimeUnit.SECONDS)
            // 이미지 다운로드 이후 리스너실행
            listener()
        }
    }

    /**
     * 이미지를 다운로드한다
     * @param imageUrl 이미지 URL
     * @return 비트맵 객체
     */
    @WorkerThread
    private fun downloadImage(imageUrl: String?): Bitmap? {
        // A null or empty URL skips the network call and returns null.
        if (imageUrl.isNullOrEmpty()) {
            return null
        }

        var bitmap: Bitmap? = null
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection()
            connection.doInput = true
            // Each download may take up to 15 seconds to connect plus 15 to read, which exceeds
            // the 20 second cap in downloadImages, so a slow image can be dropped.
            connection.readTimeout = 15000
            connection.connectTimeout = 15000
            connection.connect()
            // decodeStream returns null for data it cannot decode, and the caller logs that and
            // leaves the bitmap unset.
            bitmap = connection.getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * 앱에서 토큰이 갱신되면 호출됨
     * @param refreshedToken 갱신된 토큰
     */
    override fun onNewToken(refreshedToken: String?) {
        Log.v(TAG, "onNewToken")
        val pushNotificationDataManager = PushNotificationDataManager(applicationContext)

        // 전달받은 토큰 값만 저장
        pushNotificationDataManager.saveRegistrationId(refreshedToken)
    }

    companion object {
        private const val TAG = "RichNotification"
    }
}
