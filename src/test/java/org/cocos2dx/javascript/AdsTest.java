/*
 * Robolectric tests that start AppActivity and wait until LazyAdSource has its config. They then
 * request ads through NativeBridge, SdkFacade and AdsConsent and record the code each callback
 * answers. Static switches on the AppLovinSdk and MobileAds test classes make loads fail or
 * rewards go missing. tearDown resets those switches, restores NOT_REQUIRED consent and removes
 * any banner, so each test starts clean. Timing checks move the main looper's clock forward with
 * idleFor, while idleUntil polls in real time for up to five seconds.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.session.AdUnit;
import com.session.AdsConsent;
import com.session.Diagnostics;
import com.session.LazyAdSource;
import com.session.NativeBridge;
import com.session.Responder;
import com.session.SdkFacade;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Full-screen ads, banners and consent through the ad pools and the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Codes answered by ad callbacks, in order; tests compare the whole list, so an extra or
     * duplicate answer fails them.
     */
    private final List<Integer> answers = new ArrayList<>();

    @After
    public void tearDown() {
        // These switches are static and shared by every test in the JVM, so each one must be reset
        // here.
        AppLovinSdk.failLoads = MobileAds.failLoads = false;
        AppLovinSdk.skipRewards = MobileAds.skipRewards = false;
        ConsentInformation.setConsentStatusForTest(ConsentInformation.ConsentStatus.NOT_REQUIRED);
        // An empty list removes every shown banner, as bannerIsAddedToTheWindowAndRemoved relies
        // on.
        SdkFacade.sendList(Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Waits for the config because drainRewardedPool and the pool checks call methods on it.
        idleUntil(() -> LazyAdSource.Companion.getConfig() != null);
        return activity;
    }

    /**
     * Idles the main looper and sleeps 10 ms between checks so that work on other threads can post
     * back; the final assert makes a timeout fail the test.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Makes the rewarded request under the "shop" name and appends each answer code to answers.
     */
    private void requestRewarded() {
        NativeBridge.INSTANCE.requestFor("shop", code -> { answers.add(code); return Unit.INSTANCE; });
    }

    /**
     * Counts banners only as direct MaxAdView children of the decor view's root; a banner nested
     * deeper would not be found.
     */
    private static List<MaxAdView> banners(AppActivity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        List<MaxAdView> found = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof MaxAdView) found.add((MaxAdView) child);
        }
        return found;
    }

    // Takes the ad the rewarded pool holds (from this or an earlier start), so a request must wait for the pool's next load
    private static void drainRewardedPool() {
        // The listener ignores what it receives, so the slot-0 ad that waitForSlot hands to this
        // id is thrown away.
        int id = Responder.INSTANCE.getQueue().subscribe((i, ad, s) -> Unit.INSTANCE);
        LazyAdSource.Companion.getConfig().waitForSlot(0, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedAdFromNativeBridgeAnswersOne() {
        start();
        requestRewarded();
        // 1 is the answer when the reward was earned; rewardedAdClosedBeforeItsRewardAnswersZero
        // gets 0 when it was not.
        idleUntil(() -> answers.equals(Collections.singletonList(1)));
    }

    @Test
    public void interstitialFromSdkFacadeAnswersOne() {
        start();
        SdkFacade.sendPairCallback("home", (code, message, data) -> { answers.add(code); return Unit.INSTANCE; });
        idleUntil(() -> answers.equals(Collections.singletonList(1)));
    }

    @Test
    public void appOpenAdFromTheInterstitialPoolServesAFailedInterstitial() {
        start();
        // The hidden network names give AdMob's interstitial and the app-open ad one key: the pool holds the app-open ad
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // From here on every load fails, so the answer can only come from what the pool already
        // loaded during the first second.
        AppLovinSdk.failLoads = MobileAds.failLoads = true;
        SdkFacade.sendPairCallback("home", (code, message, data) -> { answers.add(code); return Unit.INSTANCE; });
        idleUntil(() -> answers.equals(Collections.singletonList(1)));
        List<String> shown = MaxAppOpenAd.shownUnits;
        // The last app-open unit shown must be the settings' app-open unit, which shows that the
        // interstitial request was served by it.
        assertEquals(Diagnostics.INSTANCE.getSettings().getAppOpenAdUnitId(), shown.get(shown.size() - 1));
    }

    @Test
    public void rewardedAdClosedBeforeItsRewardAnswersZero() {
        // Set before start, so even the ads preloaded at start-up close without a reward.
        AppLovinSdk.skipRewards = MobileAds.skipRewards = true;
        start();
        requestRewarded();
        idleUntil(() -> answers.equals(Collections.singletonList(0)));
    }

    @Test
    public void bannerIsAddedToTheWindowAndRemoved() {
        AppActivity activity = start();
        SdkFacade.sendUnit("home", AdUnit.BannerPosition.BOTTOM, null);
        // Banners are added asynchronously, so the test waits for exactly one on the window before
        // removing it.
        idleUntil(() -> banners(activity).size() == 1);
        SdkFacade.sendList(Collections.emptyList());
        idleUntil(() -> banners(activity).isEmpty());
    }

    @Test
    public void aBannerRemovedWhileLoadingIsDestroyedAndReportsNothing() {
        start();
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getLoggedEvents();
        SdkFacade.sendUnit("home", AdUnit.BannerPosition.BOTTOM, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Counting starts after the first banner has been handled, so only events from the second
        // banner could change the count.
        int before = events.size();
        SdkFacade.sendUnit("home", AdUnit.BannerPosition.TOP, null);
        // The TOP banner is removed before its load finishes; the second of looper time that
        // follows lets any late load callback run.
        SdkFacade.sendList(Collections.emptyList());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An unchanged event count means the destroyed banner reported nothing.
        assertEquals(before, events.size());
    }

    @Test
    public void theLoadingDialogShowsOnTheCurrentActivity() {
        // Uses the controller instead of start() so the first activity can be taken through pause,
        // stop and destroy.
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        idleUntil(() -> LazyAdSource.Companion.getConfig() != null);
        SdkFacade.sendPairCallback("home", (code, message, data) -> { answers.add(code); return Unit.INSTANCE; });
        idleUntil(() -> answers.size() == 1);
        first.pause().stop().destroy();
        AppActivity second = start();
        SdkFacade.sendPairCallback("home", (code, message, data) -> { answers.add(code); return Unit.INSTANCE; });
        idleUntil(() -> answers.size() == 2);
        // The dialog's context wraps an activity, and its base must be the second activity, not
        // the destroyed first one.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void bannerTakesItsPositionAndReplacesTheShownOne() {
        AppActivity activity = start();
        SdkFacade.sendUnit("home", AdUnit.BannerPosition.TOP, null);
        idleUntil(() -> banners(activity).size() == 1);
        // The requested position is carried as the gravity of the banner's FrameLayout params.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banners(activity).get(0).getLayoutParams()).gravity);
        // Asking again while a banner is shown replaces it: there is still one banner, now at the
        // bottom.
        SdkFacade.sendUnit("home", AdUnit.BannerPosition.BOTTOM, null);
        idleUntil(() -> banners(activity).size() == 1
                && ((FrameLayout.LayoutParams) banners(activity).get(0).getLayoutParams()).gravity == Gravity.BOTTOM);
    }

    @Test
    public void consentPassesAndARefusalIsReported() {
        start();
        // Answers are appended in order, so the final list checks each status in turn: the
        // starting status passes, and UNKNOWN and REQUIRED are refused.
        List<Boolean> given = new ArrayList<>();
        AdsConsent.INSTANCE.requestConsent(ok -> { given.add(ok); return Unit.INSTANCE; });
        idleUntil(() -> given.size() == 1);
        ConsentInformation.setConsentStatusForTest(ConsentInformation.ConsentStatus.UNKNOWN);
        AdsConsent.INSTANCE.requestConsent(ok -> { given.add(ok); return Unit.INSTANCE; });
        idleUntil(() -> given.size() == 2);
        // Required: the form is shown and dismissed without consent
        ConsentInformation.setConsentStatusForTest(ConsentInformation.ConsentStatus.REQUIRED);
        AdsConsent.INSTANCE.requestConsent(ok -> { given.add(ok); return Unit.INSTANCE; });
        idleUntil(() -> given.size() == 3);
        assertEquals(Arrays.asList(true, false, false), given);
    }

    @Test
    public void failedLoadWaitsForThePoolWhoseRetryCanStillServeIt() {
        AppLovinSdk.failLoads = MobileAds.failLoads = true;
        start();
        drainRewardedPool();
        requestRewarded();
        // After two seconds of looper time with failing loads, the request is still waiting
        // instead of answering 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(answers.isEmpty());
        // The pool retries its failed load after 5 s; the waiting request takes that ad
        MobileAds.failLoads = false;
        // Six seconds covers the 5 s retry delay, with time to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        idleUntil(() -> answers.equals(Collections.singletonList(1)));
    }

    @Test
    public void failedLoadAnswersZeroWhenThePoolStaysEmptyForAMinute() {
        start();
        // Here loads start failing only after start, so the pool may hold a preloaded ad; the
        // drain below removes it.
        AppLovinSdk.failLoads = MobileAds.failLoads = true;
        drainRewardedPool();
        requestRewarded();
        // At 50 s, still short of a minute, the request has not answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(answers.isEmpty());
        // Fifteen seconds more brings the wait to 65 s, past the one-minute limit, so the request
        // answers 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        idleUntil(() -> answers.equals(Collections.singletonList(0)));
    }
}
