/*
 * Robolectric test of AppActivity's start-up. After setup it checks that the activity resumed,
 * that a registered module answers SdkFacade.requestAll with code 1, and that the rewarded pool
 * has preloaded an ad. Both checks share one loop that idles the main looper and sleeps 20 ms per
 * round, for up to five seconds.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.session.LazyAdSource;
import com.session.Responder;
import com.session.SdkFacade;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRegistersModulesPassesConsentAndPreloadsPools() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(activity.isResumed());
        // A module AppInitializer registers answers on the bus
        AtomicReference<Integer> status = new AtomicReference<>();
        SdkFacade.requestAll((code, message, account) -> { status.set(code); return Unit.INSTANCE; });
        // The consent gate let initSdks run, whose consent listener scheduled the pools; the rewarded pool preloaded an ad
        AtomicReference<Object> pooled = new AtomicReference<>();
        long end = System.currentTimeMillis() + 5000;
        while ((status.get() == null || pooled.get() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Subscribes only once the config exists and only until an ad arrives; a null ad
            // leaves pooled unset, so the next round asks again with a new subscriber.
            if (pooled.get() == null && LazyAdSource.Companion.getConfig() != null) {
                int id = Responder.INSTANCE.getQueue().subscribe((i, ad, s) -> { if (ad != null) pooled.set(ad); return Unit.INSTANCE; });
                LazyAdSource.Companion.getConfig().waitForSlot(0, id);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
        // Integer.valueOf keeps assertEquals comparing boxed objects, matching what status holds.
        assertEquals(Integer.valueOf(1), status.get());
        assertNotNull(pooled.get());
    }
}
