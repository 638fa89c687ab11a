/*
 * Exercises NexPlayerUnity under Robolectric with a launched MainActivity: public methods are
 * called directly, private ones by reflection through call, private fields are read through get,
 * and asynchronous results are gathered from the event queue with until. Clips are JSON text, as
 * the nexplayer/clip.mp4 asset is, so tests make variants by editing fields such as duration.
 */
package com.lanlaza.nexplayerunityplugin;

import static com.lanlaza.nexplayerengine.NexPlayer.NexProperty.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lanlaza.nexplayerengine.NexLog;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexPlayer.NexErrorCode;
import com.lanlaza.nexplayerengine.NexPlayer.NexProperty;
import com.lanlaza.nexplayerengine.NexSurfaceTextureBinder;
import com.sun.net.httpserver.HttpServer;
import com.zalvovan.btsw.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/** Plays Unity's part: public and private (JNI) calls, polling the event queue. */
@RunWith(RobolectricTestRunner.class)
public class NexPlayerUnityTest {
    private static final String ASSET = "jar:file:/data/app/base.apk!/assets/nexplayer/clip.mp4";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    private String clip;
    private String longClip;
    private NexPlayerUnity nex = new NexPlayerUnity();

    @Before
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Read as UTF-8 text since clips are JSON; longClip raises the duration from 400 to 60000
        // so playback does not end while a test drives it.
        clip = new String(activity.getAssets().open("nexplayer/clip.mp4").readAllBytes(), UTF_8);
        longClip = clip.replace("\"duration\":400", "\"duration\":60000");
    }

    @After
    public void shutDown() throws Exception {
        if (get(nex, "mNexPlayer") != null) call("shutDownPlayer");
    }

    private Object call(String name, Object... args) throws Exception {
        // Matches by name and argument count, not by parameter types, and takes the first hit;
        // invoke unboxes Integer and Boolean arguments for int and boolean parameters.
        for (Method m : NexPlayerUnity.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(nex, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the method's own failure, such as the LinkageError from
                    // updateFrame, so assertThrows sees it instead of InvocationTargetException.
                    if (e.getCause() instanceof Error) throw (Error) e.getCause();
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void create() {
        assertEquals(0, nex.setTextureFromUnity(7, 1000, 1000, 0));
    }

    private String file(String content) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), content.getBytes(UTF_8));
        return f.getPath();
    }

    private int[] poll() throws Exception {
        // The order follows NexPlayerAsyncEvent: the type is read first, then result, val and
        // param1 of that same event.
        return new int[] {(int) call("getAsyncCmdType"), (int) call("getAsyncCmdResult"),
                (int) call("getAsyncCmdVal"), (int) call("getAsyncCmdParam1")};
    }

    /**
     * Polls {type, result, val, param1} until an event of that type and result. Only a filled
     * queue is polled: polling an empty one clears it, which may drop an event put meanwhile.
     */
    private List<int[]> until(int type, int result) throws Exception {
        List<int[]> events = new ArrayList<>();
        // After 5 seconds it fails with an AssertionError listing every event seen, so a missing
        // event shows the history instead of hanging the test.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            if (((Queue<?>) get(nex, "eventQueue")).isEmpty()) {
                Thread.sleep(5);
                continue;
            }
            int[] e = poll();
            events.add(e);
            if (e[0] == type && e[1] == result) return events;
        }
        throw new AssertionError("no " + type + "/" + result + " in " + Arrays.deepToString(events.toArray()));
    }

    private static boolean has(List<int[]> events, int type, int result) {
        return events.stream().anyMatch(e -> e[0] == type && e[1] == result);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the player is in the state: the error flow posts its part there. */
    private void idleUntil(int state) throws Exception {
        // Idling and sleeping take turns, because the status may change on another thread after
        // the posted work runs; after 5 seconds the assertion reports the last status.
        for (long end = System.currentTimeMillis() + 5000; nex.getPlayerStatus() != state && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(5);
        }
        assertEquals(state, nex.getPlayerStatus());
    }

    @Test
    public void setTextureFromUnityCreatesThePlayerOnceUnlessLicenceFails() throws Exception {
        create();
        Object player = get(nex, "mNexPlayer");
        assertEquals(1, nex.getPlayerStatus());
        assertTrue(get(nex, "mVideoView") instanceof NexSurfaceTextureBinder);
        assertNotNull(get(nex, "mSurfaceTexture"));
        create();
        assertSame(player, get(nex, "mNexPlayer"));

        nex = new NexPlayerUnity();
        // An empty file as licence makes creation fail: the licence code is both returned and
        // queued as an event of type 6 with that code as result and 0 in val and param1.
        nex.setmLicenseFilePath(tmp.newFile("nexplayer.lic").getPath());
        int licence = NexErrorCode.LICENSE_INVALID.getIntegerCode();
        assertEquals(licence, nex.setTextureFromUnity(7, 1000, 1000, 0));
        assertArrayEquals(new int[] {6, licence, 0, 0}, poll());
    }

    @Test
    public void opensFileAssetAndStreamPlayingOrWaiting() throws Exception {
        create();
        nex.setAutoPlayback(true);
        call("openPlayer", file(clip));
        // The open runs asynchronously, so events are gathered with until rather than read when
        // call returns; the first one must already be 1/1.
        List<int[]> events = until(2, 0);
        assertArrayEquals(new int[] {1, 1, 0, 0}, events.get(0));
        assertTrue(has(events, 1, 5) && has(events, 4, 100) && has(events, 4, 400));
        // poll, not until, so this must be the very next event after 2/0; until would skip any
        // others on the way.
        assertArrayEquals(new int[] {6, 0, 0, 23}, poll());

        call("closePlayer");
        nex.setAutoPlayback(false);
        // With autoplay off the asset open stops at 1/5 with status 4, the status pausePlayer
        // gives in the controls test.
        call("openFD", ASSET);
        assertTrue(has(until(1, 5), 1, 1));
        assertEquals(4, nex.getPlayerStatus());

        call("closePlayer");
        // Port 0 lets the system pick a free port, read back with getAddress; a response length of
        // 0 makes the server send the body chunked.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(clip.getBytes(UTF_8));
            x.close();
        });
        server.start();
        try {
            call("openPlayer", "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4");
            assertTrue(has(until(1, 6), 1, 2));
        } finally {
            server.stop(0);
        }

        call("closePlayer");
        call("openPlayer", tmp.getRoot() + "/missing.mp4");
        until(6, NexErrorCode.SOURCE_OPEN_FAILED.getIntegerCode());
    }

    @Test
    public void controlsActInAllowedStatesAndShutdownReleases() throws Exception {
        create();
        call("openPlayer", file(longClip));
        until(1, 5);
        nex.resumePlayer();
        assertEquals(3, nex.getPlayerStatus());
        nex.pausePlayer();
        assertEquals(4, nex.getPlayerStatus());
        nex.seekPlayer(1500);
        // Seek completion arrives as 1/11 with the target 1500 in param1; reduce keeps the last
        // collected event, which is the match.
        assertArrayEquals(new int[] {1, 11, 0, 1500}, until(1, 11).stream().reduce((a, b) -> b).get());
        nex.stopPlayer();
        nex.seekPlayer(10);
        nex.resumePlayer();
        assertEquals(2, nex.getPlayerStatus());
        call("startPlayer", 0);
        assertEquals(3, nex.getPlayerStatus());

        Object player = get(nex, "mNexPlayer");
        // Volume is clamped to 0 to 1, so 1.7 stores 1 and -2 stores 0; mute writes 0 and unmute
        // restores the 1 set before.
        nex.setVolume(1.7f);
        assertEquals(1f, get(player, "mVolume"));
        nex.setMute(true);
        assertEquals(0f, get(player, "mVolume"));
        nex.setMute(false);
        assertEquals(1f, get(player, "mVolume"));
        nex.setVolume(-2f);
        assertEquals(0f, get(player, "mVolume"));

        call("closePlayer");
        // closePlayer returns to status 1; shutDownPlayer then leaves the engine in state 0 and
        // nulls all four fields, which is what lets create build a new player afterwards.
        assertEquals(1, nex.getPlayerStatus());
        call("shutDownPlayer");
        assertEquals(0, ((NexPlayer) player).getState());
        for (String name : new String[] {"mNexPlayer", "mNexALFactory", "mTextureProgram", "mSurfaceTexture"}) {
            assertNull(name, get(nex, name));
        }
        // created again, the player takes track choices
        create();
        call("openPlayer", file(clip));
        until(1, 5);
        nex.setTrack(800000);
        assertEquals(800000, nex.getContentInfoInt(4));
    }

    @Test
    public void listsTracksAndAudioStreamsAndSwitchesThem() throws Exception {
        create();
        call("openPlayer", file(clip));
        until(1, 5);
        assertEquals(2, nex.getTrackCount());
        assertEquals(Arrays.asList(2, 800000, 640, 360),
                Arrays.asList(nex.getTrackID(1), nex.getTrackBitrate(1), nex.getTrackWidth(1), nex.getTrackHeight(1)));
        assertEquals(2, nex.getAudioStreamCount());
        assertEquals(Arrays.asList(11, "Talk", "ko"),
                Arrays.asList(nex.getAudioStreamID(1), nex.getAudioStreamName(1), nex.getAudioStreamLanguage(1)));
        assertEquals(Arrays.asList(10, "Main", "en"), Arrays.asList(nex.getCurrentAudioStreamID(),
                nex.getCurrentAudioStreamName(), nex.getCurrentAudioStreamLanguage()));

        // setAudioStream takes a stream id, not an index; the current stream is checked only after
        // the following seek completes, since the switch runs on the engine's thread.
        nex.setAudioStream(11);
        nex.seekPlayer(0);
        until(1, 11); // completes after the stream switch (49) on the engine's thread
        assertEquals(Arrays.asList(11, "Talk", "ko"), Arrays.asList(nex.getCurrentAudioStreamID(),
                nex.getCurrentAudioStreamName(), nex.getCurrentAudioStreamLanguage()));

        assertEquals(300000, nex.getContentInfoInt(4));
        nex.setTrack(800000);
        // Without ABR the switch is awaited as a 3/0 event before the new bitrate is read; with
        // enableABRAPI(true) a later setTrack leaves it at 800000.
        until(3, 0);
        assertEquals(800000, nex.getContentInfoInt(4));
        nex.enableABRAPI(true);
        nex.setTrack(300000);
        assertEquals(800000, nex.getContentInfoInt(4));
    }

    @Test
    public void attachesSubtitlesAndKeepsCaptionsForUnity() throws Exception {
        create();
        nex.setAutoPlayback(true);
        // Subtitles use the same JSON form: Ext from 0 to 50 with enc 1, and Two from 1500 to
        // 1600; the clip is stretched to 2000 so Two still falls due after subtitles are switched
        // off.
        call("setSubtitlePath", file("{\"captions\":[{\"start\":0,\"end\":50,\"text\":\"Ext\",\"enc\":1},"
                + "{\"start\":1500,\"end\":1600,\"text\":\"Two\"}]}"));
        call("openPlayer", file(clip.replace("\"duration\":400", "\"duration\":2000")));
        assertTrue(has(until(256, 0), 1, 15));
        // The caption comes back as UTF-8 bytes: length 3 is the byte count of Ext, 0 and 50 its
        // times, remove time 0, and encoding 1 from enc.
        assertEquals("Ext", new String((byte[]) call("getCurrentSubtitleByteArray"), UTF_8));
        assertEquals(Arrays.asList(3, 0, 50, 0, 1), Arrays.asList(call("getCurrentSubtitleDataLength"),
                call("getCurrentSubtitleStartTime"), call("getCurrentSubtitleEndTime"),
                call("getCurrentSubtitleRemoveTime"), call("getCurrentSubtitleEncodingType")));
        call("OnOffSubtitle", false);
        assertFalse(until(2, 0).stream().anyMatch(e -> e[0] == 256));
        call("OnOffSubtitle", true);

        call("closePlayer");
        call("setSubtitleFD", ASSET); // wins over the path
        call("openPlayer", file(clip));
        until(256, 0);
        assertEquals("Hi", new String((byte[]) call("getCurrentSubtitleByteArray"), UTF_8));
        assertEquals(Arrays.asList(100, 900, 2), Arrays.asList(call("getCurrentSubtitleStartTime"),
                call("getCurrentSubtitleEndTime"), call("getCurrentSubtitleEncodingType")));
    }

    @Test
    public void setsPropertiesLogLevelLowLatencyAndReadsContentInfo() throws Exception {
        assertEquals(-1, nex.setPlayerProperty(0, 1));
        assertEquals(-1, nex.getContentInfoInt(1));
        create();
        Map<?, ?> props = (Map<?, ?>) get(get(nex, "mNexPlayer"), "mProperties");
        // byOption lists the property each option index writes, in order, so option i with value
        // 100 + i must show up under byOption[i]; for example option 2 stores 102 under
        // AV_SYNC_OFFSET.
        NexProperty[] byOption = {MAX_BW, MIN_BW, AV_SYNC_OFFSET, PREFER_LANGUAGE_AUDIO, PREFER_BANDWIDTH,
                INITIAL_BUFFERING_DURATION, RE_BUFFERING_DURATION, ENABLE_TRACKDOWN, TRACKDOWN_VIDEO_RATIO,
                TIMESTAMP_DIFFERENCE_VDISP_WAIT, TIMESTAMP_DIFFERENCE_VDISP_SKIP, START_NEARESTBW};
        for (int option = 0; option < byOption.length; option++) {
            assertEquals(0, nex.setPlayerProperty(option, 100 + option));
            assertEquals(100 + option, props.get(byOption[option]));
        }
        assertEquals(0, nex.setPlayerProperty(99, 1));
        nex.setWVDRMOptionalHeaders("license-pid,P");
        // Option 12 lies beyond byOption: 7 becomes a timeout of 7 times 1000, and the optional
        // header set just before is cleared.
        nex.setPlayerProperty(12, 7);
        assertEquals(7000, get(nex, "mLicenseRequestTimeout"));
        assertTrue(((Map<?, ?>) get(nex, "optionalHeaders")).isEmpty());

        nex.setLogLevel(7);
        assertEquals(1, props.get(LOG_LEVEL));
        nex.setLogLevel(4);
        assertEquals(4, props.get(LOG_LEVEL));
        assertTrue(NexLog.Debug);
        nex.setLowLatency(true, 500);
        assertEquals(Arrays.asList(3, 500, 500, 1), Arrays.asList(props.get(LIVE_VIEW_OPTION),
                props.get(INITIAL_BUFFERING_DURATION), props.get(RE_BUFFERING_DURATION), props.get(PARTIAL_PREFETCH)));

        call("openPlayer", file(clip));
        until(1, 5);
        assertEquals(400, nex.getContentInfoInt(1));
        assertEquals(400, nex.getBufferInfo());
    }

    @Test
    public void signsTheLicenceRequestAndDrmContentFailsToOpen() throws Exception {
        create();
        call("setKeyServerUri", "https://127.0.0.1/licence");
        // Each header is given as name,value; the signature is the SHA-1 of the values joined as
        // game code, pid, content id, secret, timestamp and then the clip's drm text, here
        // G1P2C3S1700 followed by that text.
        for (String h : new String[] {"license-content-id,C3", "license-timestamp,1700", "license-pid,P2", "license-gamecode,G1"}) {
            nex.setWVDRMOptionalHeaders(h);
        }
        nex.setSecretValueForSignature("S");
        call("openPlayer", file("{\"duration\":1000,\"drm\":\"Y2hhbGxlbmdl\"}"));
        until(6, NexErrorCode.DRM_LICENSE_REFUSED.getIntegerCode());
        // %040x prints the digest as 40 hex digits, keeping leading zeros that BigInteger drops.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("G1P2C3S1700Y2hhbGxlbmdl".getBytes(UTF_8));
        Map<?, ?> sent = (Map<?, ?>) get(get(nex, "mNexWVDRM"), "mHeaders");
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), sent.get("license-signature"));

        File cache = new File(activity.getFilesDir(), "wvcert");
        assertTrue(new File(cache, "sub").mkdirs());
        for (String name : new String[] {"cert.bin", "a.lic", "sub/b.lic"}) {
            assertTrue(new File(cache, name).createNewFile());
        }
        call("removeDRMCache"); // not during an error flow
        assertEquals(3, cache.list().length);
        call("openPlayer", file(clip)); // with the DRM module set up again, clear content opens
        until(1, 5);
        call("removeDRMCache");
        // With clear content open, removeDRMCache deletes a.lic and the sub folder with b.lic but
        // keeps cert.bin.
        assertArrayEquals(new String[] {"cert.bin"}, cache.list());
        assertNotNull(get(nex, "mNexWVDRM"));
        call("closePlayer");
        assertNull(get(nex, "mNexWVDRM"));
    }

    @Test
    public void scaleModesGiveTheTransformAndFramesAreFlagged() throws Exception {
        create();
        nex.setAutoPlayback(true);
        call("openPlayer", file(longClip));
        until(4, 100); // after the first frame
        nex.stopPlayer();
        // Rows hold matrix entries 0, 5, 12 and 13 for modes 1 to 7 with a 1000 by 1000 output:
        // mode 1 gives .64 and .36, and modes 2 and 4 fit one side while keeping that ratio,
        // 360/640 being .5625 and 640/360 1.777.
        float[][] expected = {{.64f, .36f, 0, 0}, {1, .562f, 0, 0}, {1, 1, 0, 0}, {1.777f, 1, 0, 0},
                {1, .562f, 0, 0}, {.5f, .5f, 0, 0}, {0, 0, -1, 1}};
        for (int mode = 1; mode <= 7; mode++) {
            nex.setScaleMode(mode);
            nex.setOutPlayPosition(1000, 1000);
            float[] m = (float[]) get(nex, "mTransMatrix");
            assertArrayEquals("mode " + mode, expected[mode - 1], new float[] {m[0], m[5], m[12], m[13]}, .002f);
        }
        idle();
        assertEquals(true, get(nex, "mUpdateST"));
        // Robolectric has no EGL: the copy stops where updateFrame asks for the current GL context.
        assertThrows(LinkageError.class, () -> call("updateFrame"));
    }

    @Test
    public void anErrorFlowDropsFurtherErrorsBlocksStartAndEndsByState() throws Exception {
        create();
        call("openPlayer", file(longClip));
        until(1, 5);
        // Ids 99 and 98 match no audio stream, so both switches fail, yet only one type 6 event
        // with INVALID_PARAMETER arrives: the second error falls inside the flow the first started
        // and is dropped.
        nex.setAudioStream(99);
        nex.setAudioStream(98);
        nex.seekPlayer(5); // completes after both switches
        List<int[]> events = until(1, 11);
        assertEquals(1, events.stream().filter(e -> e[0] == 6).count());
        assertTrue(has(events, 6, NexErrorCode.INVALID_PARAMETER.getIntegerCode()));
        idleUntil(2); // a paused player is stopped
        // startPlayer is refused here and the status stays 2, whereas after stopPlayer in the
        // controls test it gave 3.
        call("startPlayer", 0);
        assertEquals(2, nex.getPlayerStatus());

        // A missing asset fails at init with PLAYER_ERROR_INIT, unlike the missing file's
        // SOURCE_OPEN_FAILED.
        call("openFD", "jar:file:/data/app/base.apk!/assets/nexplayer/none.mp4");
        until(6, NexErrorCode.PLAYER_ERROR_INIT.getIntegerCode());
        idleUntil(1); // an opened player is closed
    }
}
