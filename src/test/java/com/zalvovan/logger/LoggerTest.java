/*
 * Tests the monitoring log path. Push events logged through PushNotificationLogger are stored as
 * encrypted files, one per entry, and a WorkManager worker uploads them to the endpoint named in
 * the manifest meta-data. A local HTTPS server queues each request's method, content type,
 * authorization and body, and answers with the status the test sets. Tests write files straight
 * into the log directory to shape what the worker finds, then use StoredLogs to run the work and
 * read what remains. tearDown stops the server and restores the default socket factory and zone,
 * since both are process-wide.
 */
package com.zalvovan.logger;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.pushnotification.impl.PushNotificationLogger;
import com.zalvovan.pushnotification.remote.FcmListenerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * One day in milliseconds, for logs stored a day ahead or eight days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Header value the test expects the server to receive unchanged.
     */
    private static final String AUTH = "Basic bG9jYWw6dGVzdA==";
    /**
     * Static and built only while null, so every server started afterward reuses the same TLS
     * context and certificate.
     */
    private static SSLContext ssl;

    /**
     * Filled on the server's thread and polled with a timeout on the test thread, hence a blocking
     * queue.
     */
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
    /**
     * Status every request gets; 500 makes an upload fail.
     */
    private int status = 200;
    private Context app;
    private HttpsServer server;
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        Context current = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers (WorkManager's initializer) at process start.
        Robolectric.setupContentProvider(InitializationProvider.class, current.getPackageName() + ".androidx-startup");
        // WorkManager keeps the application of the run's first test: the logs go where its worker reads.
        app = WorkManagerImpl.getInstance(current).getApplicationContext();
        ActivityManager.getInstance().setApplicationContext(app);
        // Empties the store so each test sees only its own logs; listFiles is null when the
        // directory doesn't exist yet.
        File[] old = StoredLogs.dir(app).listFiles();
        if (old != null) for (File file : old) file.delete();
        // With seven days, the entry stored eight days back counts as expired.
        Logger.getConfig().setValidationDay(7);
    }

    @After
    public void tearDown() {
        if (server != null) {
            // server is set only when a test started one, and only then was the default factory
            // swapped.
            server.stop(0);
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        }
        ConfigurationImpl.getInstance().setZone(null);
    }

    @Test
    public void receivedPushIsLoggedWithPushFieldsAndDefaultContext() throws Exception {
        ConfigurationImpl.getInstance().setGameCode(null);
        ConfigurationImpl.getInstance().setZone("dev");
        Context current = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        // A message event with the extras the host would send; startCommand makes the service
        // handle it and log receive.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("pushId", "42").putExtra("abTest", "3");
        Robolectric.buildService(FcmListenerService.class, push).create().startCommand(0, 1);
        StoredLogs.awaitUploads(current);

        // The entry holds the tag, a time no earlier than the start, the logger's context name and
        // version, game code btsw from the app's file, and pushId copied from the extras. abTest
        // is turned into a number, and zone dev is reported as cp-dev.
        JSONObject log = StoredLogs.read(current).get(0);
        assertEquals("receive", log.getString(LogConst.TAG));
        assertTrue(log.getLong(LogConst.LOGTIME) >= start);
        assertEquals("PushNotification", log.getString(LogConst.CONTEXT_NAME));
        assertEquals("4.7.0.2.2", log.getString(LogConst.CONTEXT_VERSION));
        assertEquals("btsw", log.getString("gameCode"));
        assertEquals("42", log.getString("pushId"));
        assertEquals(3, log.getInt("abTest"));
        assertEquals("cp-dev", log.getString("context.zone"));
        // tag returns the same cached object for the same tag name.
        assertSame(PushNotificationLogger.INSTANCE.tag("receive"), PushNotificationLogger.INSTANCE.tag("receive"));
    }

    @Test
    public void workerUploadsTenNewestValidLogsAndDeletesWhatItRead() throws Exception {
        endpoint(startServer(), AUTH);
        long now = System.currentTimeMillis();
        // Twelve valid logs one to twelve minutes old, one a day ahead, one past the seven-day
        // limit, and a plain-text file that won't decode. Names are the time padded to 19 digits
        // plus a 10-digit counter, so name order is time order.
        for (int i = 1; i <= 12; i++) store(now - i * 60_000L, "m" + i);
        store(now + DAY, "future");
        store(now - 8 * DAY, "expired");
        Files.write(new File(StoredLogs.dir(app), String.format("%019d%010d", now - 30_000L, 0)).toPath(), "unreadable".getBytes(UTF_8));

        // The new entry triggers the upload. The batch holds ten lines: the new entry, then m1 to
        // m9. The newline inside note arrives escaped, so each line is still one JSON object.
        PushNotificationLogger.INSTANCE.tag("upload").log(Map.of("note", "line1\nline2"));
        StoredLogs.awaitUploads(app);
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("POST", request[0]);
        assertEquals("application/ndjson", request[1]);
        assertEquals(AUTH, request[2]);
        String[] lines = request[3].split("\n");
        assertEquals(10, lines.length);
        assertEquals("line1\nline2", new JSONObject(lines[0]).getString("note"));
        for (int i = 1; i < 10; i++) assertEquals("m" + i, new JSONObject(lines[i]).getString("n"));
        // Of sixteen files, ten were sent and deleted. Four remain: m10 to m12 and one the worker
        // skipped.
        assertEquals(4, StoredLogs.dir(app).list().length);
        // The send time is both returned by getLastSendLogTime and saved in the log preferences.
        long sent = Logger.getLastSendLogTime();
        assertTrue(sent >= now);
        assertEquals(sent, prefs().getLong(LogConst.PREF_KEY_LASTTIME, 0));

        PushNotificationLogger.INSTANCE.tag("upload").log(Map.of("note", "again"));
        StoredLogs.awaitUploads(app);
        // The second batch is the new entry plus m10 to m12, and afterwards no file is left.
        lines = requests.poll(10, TimeUnit.SECONDS)[3].split("\n");
        assertEquals(4, lines.length);
        assertEquals("m12", new JSONObject(lines[3]).getString("n"));
        assertEquals(0, StoredLogs.dir(app).list().length);
    }

    @Test
    public void withoutUrlOrAuthorizationNothingIsReadOrSent() throws Exception {
        // First pass: no URL but an authorization. Second pass: a running server but no
        // authorization. Either way both entries stay stored and the server receives nothing.
        for (String url : new String[] {null, startServer()}) {
            endpoint(url, url == null ? AUTH : null);
            PushNotificationLogger.INSTANCE.tag("kept").log(Map.of());
            StoredLogs.awaitUploads(app);
        }
        assertEquals(List.of("kept", "kept"), StoredLogs.tags(app));
        assertNull(requests.poll());
    }

    @Test
    public void failedUploadLosesItsLogsAndKeepsTheLastSendTime() throws Exception {
        status = 500;
        endpoint(startServer(), AUTH);
        // Cleared so the last check shows that nothing wrote the time during this test.
        prefs().edit().clear().commit();
        long before = Logger.getLastSendLogTime();
        PushNotificationLogger.INSTANCE.tag("lost").log(Map.of());
        StoredLogs.awaitUploads(app);
        // The request still arrives and its entries are deleted despite the 500, while the last
        // send time is neither updated nor saved.
        assertNotNull(requests.poll(10, TimeUnit.SECONDS));
        assertEquals(0, StoredLogs.dir(app).list().length);
        assertEquals(before, Logger.getLastSendLogTime());
        assertFalse(prefs().contains(LogConst.PREF_KEY_LASTTIME));
    }

    @Test
    public void pushLogZoneNamesTheServerEnvironment() {
        // dev maps to cp-dev and REAL to prod, while beta passes through unchanged.
        String[][] zones = {{"dev", "cp-dev"}, {"REAL", "prod"}, {"beta", "beta"}};
        for (String[] zone : zones) {
            ConfigurationImpl.getInstance().setZone(zone[0]);
            assertEquals(zone[1], PushNotificationLogger.INSTANCE.tag("zone").makeDefaultContext().get("context.zone"));
        }
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(LogConst.PREF_NAME, Context.MODE_PRIVATE);
    }

    private void store(long time, String name) throws Exception {
        // Stored entries are JSON text encoded by AES256.INSTANCE, the form that StoredLogs.read
        // decodes.
        String entry = new JSONObject().put(LogConst.LOGTIME, time).put("n", name).toString();
        // The directory may not exist before the first real log.
        StoredLogs.dir(app).mkdirs();
        Files.write(new File(StoredLogs.dir(app), String.format("%019d%010d", time, 0)).toPath(), AES256.INSTANCE.encode(entry).getBytes(UTF_8));
    }

    /** The app's endpoint setting: its manifest meta-data, here pointed at this machine. */
    private void endpoint(String url, String authorization) {
        // Replaces the application's meta-data bundle. A null argument leaves its key with no
        // value, which the worker treats like an absent setting.
        Bundle metaData = new Bundle();
        metaData.putString(LogConst.META_URL, url);
        metaData.putString(LogConst.META_AUTHORIZATION, authorization);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** An HTTPS server on 127.0.0.1 with a self-signed certificate that this run's connections trust. */
    private String startServer() throws Exception {
        // keytool is run from the JDK running the tests, and the keystore is built only the first
        // time.
        if (ssl == null) {
            File store = File.createTempFile("local", ".p12");
            // createTempFile leaves an empty file; deleting it frees the path for keytool to
            // create the keystore there.
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storepass", "secret", "-alias", "local", "-keyalg", "EC",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2").inheritIO().start();
            // A nonzero exit fails the test before the keystore is read.
            assertEquals(0, keytool.waitFor());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "secret".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "secret".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same keystore serves as trust store, so connections using this context trust the
            // server's own certificate.
            tmf.init(keys);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }
        // Port 0 lets the system pick a free port, which the returned URL reads back.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/logs", exchange -> {
            // Records the method, Content-Type, Authorization and the whole body read as UTF-8.
            requests.add(new String[] {exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("Authorization"), new String(exchange.getRequestBody().readAllBytes(), UTF_8)});
            // Length -1 sends headers with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // Saved for tearDown; every HttpsURLConnection opened until then uses this context.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/logs";
    }
}
