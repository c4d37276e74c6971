package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.session.AppUpdater;
import com.session.EventType;
import com.session.KeyValueStore;
import com.session.Responder;
import com.session.SdkFacade;
import com.tencent.mmkv.MMKV;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowLooper;

/** Jobs 18-23: key-value storage, remote config, review, in-app update and app facts (script events end at the hidden backend). */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final AtomicReference<Object[]> got = new AtomicReference<>();

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private <R> kotlin.jvm.functions.Function3<Integer, String, R, Unit> answer() {
        return (code, message, result) -> {
            got.set(new Object[]{code, message, result});
            return Unit.INSTANCE;
        };
    }

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void resetStandIns() {
        FirebaseRemoteConfig.setFetchedValues(Collections.emptyMap());
        AppUpdateManager.setUpdateAvailableForTest(false);
    }

    /** A start after the process ended: MMKV's open stores are dropped and the app starts again. */
    private static void restart() throws Exception {
        Field open = MMKV.class.getDeclaredField("instances");
        open.setAccessible(true);
        ((Map<?, ?>) open.get(null)).clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storedValueComesBackAndSurvivesARestart() throws Exception {
        SdkFacade.putValue("best", "4200");
        assertEquals("4200", SdkFacade.fetchValue("best"));
        // SdkFacade's store is opened once per JVM (on an earlier test's files); the start's own store is read after the restart
        KeyValueStore.Companion.requireInstance().putString2("best", "4200", true);
        restart();
        assertEquals("4200", KeyValueStore.Companion.requireInstance().getString("best"));
    }

    @Test
    public void damagedStoreIsRestoredFromItsCopy() throws Exception {
        KeyValueStore.Companion.requireInstance().putString2("coins", "77", true);
        Context context = RuntimeEnvironment.getApplication();
        await(() -> context.getSharedPreferences("", Context.MODE_PRIVATE).contains("#coins"));
        Files.write(new File(context.getFilesDir(), "mmkv/mmkv.default.json").toPath(), "{damaged".getBytes());
        restart();
        assertEquals("77", KeyValueStore.Companion.requireInstance().getString("coins"));
    }

    @Test
    public void remoteConfigMapAnswersFromRemoteConfig() {
        FirebaseRemoteConfig.setFetchedValues(Collections.singletonMap("shop_layout", "b"));
        Robolectric.buildActivity(AppActivity.class).setup(); // the start fetches remote config
        ShadowLooper.idleMainLooper();
        SdkFacade.requestConfigMap(answer());
        await(() -> got.get() != null);
        assertEquals(1, got.get()[0]);
        assertEquals("b", ((Map<?, ?>) got.get()[2]).get("shop_layout"));
    }

    @Test
    public void reviewPromptReachesReviewFinished() {
        SdkFacade.launchReviewPrompt();
        // the same request as the prompt's, to read the answer ReviewFinished gets
        Responder.INSTANCE.enqueueCallback(EventType.ReviewFinished.ordinal(), answer());
        await(() -> got.get() != null);
        assertEquals(1, got.get()[0]);
    }

    @Test
    public void offeredUpdateIsInstalled() {
        AppUpdateManager.setUpdateAvailableForTest(true);
        // AdUtils.showDialog(false, null) takes the flexible flow, whose restart prompt inflates a hidden layout name
        new AppUpdater().startUpdate(true);
        ShadowLooper.idleMainLooper();
        AppUpdateManager manager = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication());
        assertEquals(1, manager.getAppUpdateInfo().getResult().updateAvailability());
    }

    @Test
    public void appFactsComeFromThePackageAndThePools() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        assertTrue(SdkFacade.getVersionName(), SdkFacade.getVersionName().startsWith(info.versionName + "."));
        assertTrue(SdkFacade.getCount() > 0);
        assertFalse(SdkFacade.getSessionId().isEmpty());
    }
}
