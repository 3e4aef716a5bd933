/*
 * Runs tiles end to end under Robolectric. tap stores actions given as number:parameter in tile
 * 1's first cycle, clicks the tile service, and builds the QuickTileRun activity that the click
 * starts. The assertions then read the state the shadows keep (Wi-Fi, audio, system settings,
 * vibrator, started intents and services, toasts), or else a loopback HTTP server and the
 * FAKE_SU_LOG file. Work that completes later is waited for in bounded settle loops, so a slow
 * action fails its assertion instead of hanging the test. Two tests drive the speech service
 * directly to cover the ways it ends.
 */
package com.norvato.quicktile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import app.quicktile.ui.QuickTileDbAdapter;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The runner as a tile tap starts it: the tile's actions run in order and show their effect. */
@RunWith(RobolectricTestRunner.class)
public class QuickTileRunTest {

    Application app;
    QuickTileDbAdapter db;

    @Before
    public void openDatabase() {
        app = RuntimeEnvironment.getApplication();
        // A separate adapter over the app's database lets tests insert actions without a launcher;
        // it has to be opened before use.
        db = new QuickTileDbAdapter(app);
        db.openDatabase();
    }

    /** Saves the actions ("number:parameter") in tile 1's cycle, taps tile 1 and runs what it starts. */
    QuickTileRun tap(String... actions) {
        for (int i = 0; i < actions.length; i++) {
            // split with limit 2 keeps colons inside the parameter, so 23:07:05 gives number 23
            // and parameter 07:05.
            String[] action = actions[i].split(":", 2);
            // The index i becomes the sort position, so the actions run in argument order.
            db.insertActivity(1, Integer.parseInt(action[0]), action[1], i, 1);
        }
        // Clicking tile 1's listening service starts the runner, which is then built from the
        // application's started-activity queue.
        QuickTileServicesTest.listening(1).onClick();
        QuickTileRun run = Robolectric.buildActivity(QuickTileRun.class, shadowOf(app).getNextStartedActivity()).setup().get();
        QuickTileTest.settle();
        return run;
    }

    Intent started() {
        // Pops the next activity started on the application, or returns null once the queue is
        // empty.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void networkAndSettingsActionsChangeTheDevice() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Notification policy access is granted so that the ringer mode and volume can be changed.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // Five actions in one tap: all of them are applied and the runner then finishes.
        QuickTileRun run = tap("5:2", "17:100", "7:1", "25:128", "20:0");
        assertFalse(wifi.isWifiEnabled());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertFalse(android.content.ContentResolver.getMasterSyncAutomatically());
        assertTrue(run.isFinishing());
    }

    @Test
    public void launchAndPhoneActionsStartTheirApps() {
        QuickTileEditorTest.install("org.example.notes", "org.example.notes.Main");
        tap("9:org.example.notes", "1:555 1234", "36:org.example.notes/#/org.example.notes.Main", "16:para test");
        java.util.Set<String> intents = new java.util.HashSet<>();
        // Drains every started intent into a set, because their order is not part of the check.
        for (Intent intent = started(); intent != null; intent = started()) {
            intents.add(intent.getAction() + " " + intent.getDataString() + " " + intent.getComponent() + " " + intent.getCategories());
        }
        // 9 gives a LAUNCHER intent, 1 a DIAL with the number URL-encoded, 36 a MAIN aimed at the
        // exact class, and 16 a HOME intent.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(
                "android.intent.action.MAIN null ComponentInfo{org.example.notes/org.example.notes.Main} {android.intent.category.LAUNCHER}",
                "android.intent.action.DIAL tel:555%201234 null null",
                "android.intent.action.MAIN null ComponentInfo{org.example.notes/org.example.notes.Main} null",
                "android.intent.action.MAIN null null {android.intent.category.HOME}")), intents);
    }

    @Test
    public void theAlarmIsSetAtTheSavedTime() {
        // The parameter 07:05 becomes hour 7 and minute 5, with the clock's UI skipped.
        tap("23:07:05");
        Intent alarm = started();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(5, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertTrue(alarm.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false));
    }

    @Test
    public void aWaitDelaysTheNextActionOfTheTile() {
        // The middle action, 11 with 03000, holds back the rest of the tile, so only Before is
        // shown right after the tap.
        tap("13:Before", "11:03000", "13:After");
        List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
        assertEquals("Before", ShadowToast.getTextOfLatestToast());
        // Settles up to 40 times until a second toast appears; exactly two toasts shows nothing
        // ran twice.
        for (int i = 0; i < 40 && ShadowToast.shownToastCount() < 2; i++) {
            QuickTileTest.settle();
        }
        assertEquals("After", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shown.size());
    }

    @Test
    public void aVibratePatternHasOnePulsePerDigit() {
        tap("53:2100");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // For 2100 the pattern starts at 0, then alternates pulses of 200, 50, 0 and 0 ms, one per
        // digit, each followed by a 400 ms pause.
        assertArrayEquals(new long[] {0, 200, 400, 50, 400, 0, 400, 0}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void theSpeechServiceSpeaksTheText() {
        tap("19:Good morning");
        // The speech action starts a service, not an activity.
        Intent speak = shadowOf(app).getNextStartedService();
        assertEquals(QuickTile_TTSBackgroundService.class.getName(), speak.getComponent().getClassName());
        ServiceController<QuickTile_TTSBackgroundService> controller =
                Robolectric.buildService(QuickTile_TTSBackgroundService.class, speak).create().startCommand(0, 1);
        QuickTile_TTSBackgroundService service = controller.get();
        service.onInit(TextToSpeech.SUCCESS);
        assertEquals("Good morning", shadowOf(service.tts).getLastSpokenText());
        // Reporting the last utterance as done stops the service.
        shadowOf(service.tts).getUtteranceProgressListener().onDone(service.lastUtteranceId);
        assertFalse(service.serviceRunning);
        // ShadowTextToSpeech keeps static state, so it is reset for the tests that follow.
        ShadowTextToSpeech.reset();
    }

    @Test
    public void theSpeechServiceEndsAfterTwoQuickRequestsOrAFailedStart() {
        Intent speak = new Intent(app, QuickTile_TTSBackgroundService.class).putExtra("SPEAK", "One");
        ServiceController<QuickTile_TTSBackgroundService> controller =
                Robolectric.buildService(QuickTile_TTSBackgroundService.class, speak).create().startCommand(0, 1);
        // A second request, Two, arrives before init; finishing the last utterance still ends the
        // service.
        controller.withIntent(new Intent(speak).putExtra("SPEAK", "Two")).startCommand(0, 2);
        QuickTile_TTSBackgroundService service = controller.get();
        service.onInit(TextToSpeech.SUCCESS);
        shadowOf(service.tts).getUtteranceProgressListener().onDone(service.lastUtteranceId);
        QuickTileTest.settle();
        assertFalse(service.serviceRunning);

        service = Robolectric.buildService(QuickTile_TTSBackgroundService.class, speak).create().startCommand(0, 1).get();
        // An engine that fails to initialise ends the service without speaking.
        service.onInit(TextToSpeech.ERROR);
        assertFalse(service.serviceRunning);
        ShadowTextToSpeech.reset();
    }

    @Test
    public void aTimerWithoutItsTimeStillOpensTheTimer() {
        // Parameter 1 carries no time, yet a SET_TIMER intent is still started, possibly later,
        // hence the loop.
        tap("51:1");
        Intent timer = started();
        for (int i = 0; i < 20 && timer == null; i++) {
            QuickTileTest.settle();
            timer = started();
        }
        assertEquals(AlarmClock.ACTION_SET_TIMER, timer.getAction());
    }

    @Test
    public void anHttpGetReachesTheServer() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 makes the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // The parameter is 0 followed by the URL; the server records the method together with
            // the path and query.
            tap("54:0http://127.0.0.1:" + server.getAddress().getPort() + "/ping?a=1");
            for (int i = 0; i < 20 && requests.isEmpty(); i++) {
                QuickTileTest.settle();
            }
            assertEquals("GET /ping?a=1", requests.get(0));
        } finally {
            // Stopping in finally releases the port even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theActionMenusRunStartsJustThatAction() {
        QuickTile launcher = QuickTileMenusTest.launcherWithThreeActions();
        // The run menu starts only the chosen row, action 16, so exactly one HOME intent follows
        // and nothing after it.
        QuickTileMenusTest.chooseForRow(launcher, 0, R.string.menu_activity_run);
        Robolectric.buildActivity(QuickTileRun.class, shadowOf(launcher).getNextStartedActivity()).setup();
        QuickTileTest.settle();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        assertNull(started());
    }

    @Test
    public void aRootActionReachesSuWithItsCommand() throws Exception {
        Path log = Paths.get(System.getenv("FAKE_SU_LOG"));
        Files.deleteIfExists(log);
        tap("45:org.example.notes");
        Intent plugin = started();
        // Action 45 hands off to QuickTileRun_RootPlugin with MODUS 2 instead of acting itself.
        assertEquals(QuickTileRun_RootPlugin.class.getName(), plugin.getComponent().getClassName());
        assertEquals(2, plugin.getIntExtra("MODUS", 0));
        QuickTileRun_RootPlugin root = Robolectric.buildActivity(QuickTileRun_RootPlugin.class, plugin).setup().get();
        // Building the plug-in sends am force-stop for the package to su; the loop waits up to 40
        // settles for that line in the log.
        for (int i = 0; i < 40 && !(Files.exists(log) && Files.readAllLines(log).contains("am force-stop org.example.notes ")); i++) {
            QuickTileTest.settle();
        }
        assertTrue(Files.readAllLines(log).contains("am force-stop org.example.notes "));
        assertTrue(root.isFinishing());
    }

    @Test
    public void aWrongParameterShowsTheActionsToast() {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        // loud is not a number for action 17, so the toast joins the action's name and
        // parameter_missing with a colon.
        tap("17:loud");
        assertEquals(app.getString(R.string.sp_setRingerVolume) + ": " + app.getString(R.string.parameter_missing),
                ShadowToast.getTextOfLatestToast());
    }
}
