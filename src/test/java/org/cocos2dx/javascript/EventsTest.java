/*
 * Robolectric tests that start AppActivity before each test, call into SdkFacade, KeyValueStore,
 * AppUpdater, AdUtils and NativeBridge, and then check what the app left behind. They look in the
 * library classes' recorded lists, in Robolectric's shadows for toasts, dialogs and started
 * activities, or in a callback's arguments. Callbacks built by answer write their arguments into
 * the shared got slot. await keeps running the main looper until a condition holds, so work the
 * app posts or runs in the background can finish. Library values set statically by one test
 * outlive it in the JVM, which is why the after-hook puts them back and why several tests count
 * from a baseline instead of from zero.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookException;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.session.AdUtils;
import com.session.AppLog;
import com.session.AppUpdater;
import com.session.DeviceInfo;
import com.session.EventType;
import com.session.KeyValueStore;
import com.session.LazyAdSource;
import com.session.NativeBridge;
import com.session.Responder;
import com.session.SdkFacade;
import com.tencent.mmkv.MMKV;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenvatia.demo.BuildConfig;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-23: errors and ad revenue to the trackers, key-value storage, remote config, review, in-app update, share and app facts (script events end at the hidden backend). */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Arguments of the last answered callback as code, message, result; null until one arrives,
     * and fresh for each test because JUnit builds a new instance per test method.
     */
    private final AtomicReference<Object[]> got = new AtomicReference<>();

    /**
     * Polls for up to 5000 ms of wall time, running the main looper's due tasks each round so
     * posted callbacks can fire and yielding so background threads can move; the check is repeated
     * at the end so a condition met right at the deadline still passes.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Generic in the result type so one helper fits every SdkFacade and Responder callback;
     * returning Unit.INSTANCE is what a Kotlin function type returning Unit needs from Java.
     */
    private <R> kotlin.jvm.functions.Function3<Integer, String, R, Unit> answer() {
        return (code, message, result) -> {
            got.set(new Object[]{code, message, result});
            return Unit.INSTANCE;
        };
    }

    /**
     * setup takes the activity through create, start and resume; the looper is drained so the
     * start's posted work has run before each test body.
     */
    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    /**
     * These values are static, so without the reset an update offer, fetched config or click flag
     * from one test would reach the next.
     */
    @After
    public void resetStandIns() {
        FirebaseRemoteConfig.setFetchedValues(Collections.emptyMap());
        AppUpdateManager.setUpdateAvailableForTest(false);
        AppLovinSdk.clickAds = false;
    }

    /** A start after the process ended: MMKV's open stores are dropped and the app starts again. */
    private static void restart() throws Exception {
        // The map is read with get(null), so it is static: while it holds the open store, a new
        // start reuses it from memory and the files are never read again.
        Field open = MMKV.class.getDeclaredField("instances");
        open.setAccessible(true);
        ((Map<?, ?>) open.get(null)).clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storedValueComesBackAndSurvivesARestart() throws Exception {
        // A round trip inside one process, before any restart.
        SdkFacade.putValue("best", "4200");
        assertEquals("4200", SdkFacade.fetchValue("best"));
        // SdkFacade's store is opened once per JVM (on an earlier test's files); the start's own store is read after the restart
        KeyValueStore.Companion.requireInstance().putString("best", "4200", true);
        // Only after the restart does the read go through the files, so this proves the value was
        // persisted.
        restart();
        assertEquals("4200", KeyValueStore.Companion.requireInstance().getString("best"));
    }

    @Test
    public void damagedStoreIsRestoredFromItsCopy() throws Exception {
        KeyValueStore.Companion.requireInstance().putString("coins", "77", true);
        Context context = RuntimeEnvironment.getApplication();
        // Waits until the copy of the key has been written to shared preferences, so a copy exists
        // before the store's file is damaged.
        await(() -> context.getSharedPreferences("", Context.MODE_PRIVATE).contains("#coins"));
        // Overwrites the default store file with text that is not valid JSON, so loading it after
        // the restart fails.
        Files.write(new File(context.getFilesDir(), "mmkv/mmkv.default.json").toPath(), "{damaged".getBytes());
        restart();
        // 77 can come back only if the load fell back to the preferences copy.
        assertEquals("77", KeyValueStore.Companion.requireInstance().getString("coins"));
    }

    @Test
    public void remoteConfigMapAnswersFromRemoteConfig() {
        // Values must be set before the start below, because that is when they are fetched.
        FirebaseRemoteConfig.setFetchedValues(Collections.singletonMap("shop_layout", "b"));
        Robolectric.buildActivity(AppActivity.class).setup(); // the start fetches remote config
        ShadowLooper.idleMainLooper();
        SdkFacade.requestConfigMap(answer());
        // The map arrives through the callback, not as a return value, hence the wait.
        await(() -> got.get() != null);
        // Code 1 is what every successful request answers in these tests; the map itself is the
        // third argument.
        assertEquals(1, got.get()[0]);
        assertEquals("b", ((Map<?, ?>) got.get()[2]).get("shop_layout"));
    }

    @Test
    public void reviewPromptReachesReviewFinished() {
        SdkFacade.launchReviewPrompt();
        // the same request as the prompt's, to read the answer ReviewFinished gets
        Responder.INSTANCE.enqueueCallback(EventType.ReviewFinished.ordinal(), answer());
        await(() -> got.get() != null);
        // Code 1, as for the other requests that finish.
        assertEquals(1, got.get()[0]);
    }

    @Test
    public void offeredUpdateIsInstalled() {
        AppUpdateManager.setUpdateAvailableForTest(true);
        // AdUtils.showDialog(false, null) takes the flexible flow, whose restart prompt inflates a hidden layout name
        new AppUpdater().startUpdate(true);
        ShadowLooper.idleMainLooper();
        AppUpdateManager manager = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication());
        // 1 is UpdateAvailability.UPDATE_NOT_AVAILABLE: after the flow the offer is gone, so the
        // update was taken.
        assertEquals(1, manager.getAppUpdateInfo().getResult().updateAvailability());
    }

    @Test
    public void appFactsComeFromThePackageAndThePools() {
        // For example, a version name 1.4 and code 27 give "1.4.27".
        assertEquals(BuildConfig.VERSION_NAME + "." + BuildConfig.VERSION_CODE,
                SdkFacade.getVersionName());
        // Both values come from state set up by the start, so they only need to be present here,
        // not equal to anything.
        assertTrue(SdkFacade.getCount() > 0);
        assertFalse(SdkFacade.getSessionId().isEmpty());
        // The size doubles as the failure message so a wrong value is shown; it must be two
        // numbers joined by x, such as 1080x1920.
        assertTrue(DeviceInfo.INSTANCE.getScreenSize(), DeviceInfo.INSTANCE.getScreenSize().matches("\\d+x\\d+"));
    }

    @Test
    public void errorsAndScriptMessagesReachCrashlytics() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        IllegalStateException error = new IllegalStateException("lost");
        // Checked at once, so reportError records the exception before returning.
        AppLog.instance.reportError(error);
        assertTrue(crashlytics.exceptions.contains(error));
        // Clearing first means the later checks only see lines from this test.
        crashlytics.logs.clear();
        SdkFacade.logSingle("level 3");
        SdkFacade.logMessage(Arrays.asList("shop", "exit"));
        // Script messages are logged asynchronously; exit is the last line sent, so waiting for it
        // covers the ones before.
        await(() -> crashlytics.logs.contains("exit"));
        // each start of the activity registers one more LifecycleLogger, so each line comes once per start in this JVM
        assertTrue(crashlytics.logs.containsAll(Arrays.asList("level 3", "shop", "exit")));
    }

    @Test
    public void anAdsClickAndRevenueReachAppsFlyerAndFacebook() {
        // The request is only made once the ad config from the start has loaded.
        await(() -> LazyAdSource.Companion.getConfig() != null);
        // Makes the AppLovin ad report a click; reset after each test.
        AppLovinSdk.clickAds = true;
        List<AppsFlyerLib.Event> appsFlyer = AppsFlyerLib.getInstance().getLoggedEvents();
        List<AppEventsLogger.Event> facebook = AppEventsLogger.getLoggedEvents();
        // Both event lists keep what earlier tests logged, so only their growth is checked.
        int before = appsFlyer.size(), facebookBefore = facebook.size();
        NativeBridge.INSTANCE.requestFor("shop", code -> { got.set(new Object[]{code}); return Unit.INSTANCE; });
        await(() -> got.get() != null);
        // The ad request answers with a code alone, 1 when it succeeds.
        assertEquals(1, got.get()[0]);
        // EventReporter2 to LifecycleDispatcher: the click, then the revenue (Firebase's tracker skips the hidden network name)
        assertEquals(before + 2, appsFlyer.size());
        assertEquals(facebookBefore + 2, facebook.size());
    }

    @Test
    public void linkIsSharedAndAShareWithoutALinkShowsItsFailure() {
        // Counting from here leaves out any toast shown by the start.
        int toasts = ShadowToast.shownToastCount();
        SdkFacade.sendRequest("https://example.com/land");
        SdkFacade.sendRequest(""); // answered after the first: Messenger fails without a link, sendResponse shows the (hidden) message
        // The second request is answered after the first, so waiting for one new toast covers
        // both.
        await(() -> ShadowToast.shownToastCount() > toasts);
        // Exactly one more: the share with a link shows none, the one without shows its failure.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        List<Throwable> errors = FirebaseCrashlytics.getInstance().exceptions;
        // The failure also reaches Crashlytics, as the most recent recorded exception.
        assertTrue(errors.get(errors.size() - 1) instanceof FacebookException);
    }

    @Test
    public void updateDialogOpensTheGivenLinkOrTheStoreListing() {
        // With false the dialog can't be dismissed, and its positive button opens the given link.
        AdUtils.showDialog(false, "https://example.com/new");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The started activity's data is the link passed to showDialog.
        assertEquals("https://example.com/new", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        AdUtils.showDialog(true, null); // the store listing: a hidden prefix + the package
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With true the dialog can be cancelled, and with no link its message holds the package
        // name.
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void flexibleUpdateDownloadsAndWaitsForTheRestart() throws Exception {
        AppUpdateManager.setUpdateAvailableForTest(true);
        try {
            // The flow runs on the main looper, so idling it drives the download up to the restart
            // prompt.
            AdUtils.showDialog(false, null);
            ShadowLooper.idleMainLooper();
        } catch (Resources.NotFoundException hiddenLayout) {
            // the restart prompt inflates a layout whose name is hidden: the flow ends there
        }
        AppUpdateManager manager = new AppUpdater.ManagerHolder().getManager();
        // 2 is UpdateAvailability.UPDATE_AVAILABLE: the update is downloaded but still on offer.
        assertEquals(2, manager.getAppUpdateInfo().getResult().updateAvailability());
        assertEquals(InstallStatus.DOWNLOADED, manager.getAppUpdateInfo().getResult().installStatus()); // not installed
        // the throw left the flow's listener on the JVM's one manager: drop it so later flows don't reach the prompt
        Field listeners = AppUpdateManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(manager)).clear();
    }
}
