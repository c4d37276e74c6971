/*
 * Robolectric tests that open AppActivity's dialogs through its static show calls and find each
 * fragment by tag. They click views found by resource name and check the JavaScript calls recorded
 * by Cocos2dxJavascriptJavaBridge. Each start feeds a remote-config map through
 * FirebaseRemoteConfig and waits until AppActivity.abtestMap equals it. Owned purchases and
 * product prices come from BillingClient's test hooks. reset and tearDown clear billing, evaluated
 * calls, AppActivity's static flags and reward skipping, because all of these are statics shared
 * by every test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.session.*;
import kotlin.Unit;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.cocos2dx.javascript.ui.ShopFragment;
import org.cocos2dx.javascript.ui.UIManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-7: the dialogs opened through AppActivity's calls, their buttons, and the shop's ad button and abtestMap branches. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Prefix of every callback the dialogs evaluate; awaitJs adds the call and a trailing
     * semicolon.
     */
    private static final String CB = "window.newCallNative.";
    /**
     * Remote config for the test; reset fills the values the default assertions rely on:
     * shop_diamond_cold 30 becomes the 30 s cooldown, and diamond2m_x 1.5 is shown as "1.5K".
     */
    private final Map<String, String> config = new HashMap<>();

    @Before
    public void reset() {
        BillingClient.testReset();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        AppActivity.abtestMap.clear();
        config.put("business_type", "1");
        config.put("disable_ad_2_diamond", "0");
        config.put("shop_diamond_cold", "30");
        config.put("diamond2m_x", "1.5");
        config.put("storage_buy", "1");
    }

    @After
    public void tearDown() {
        BillingClient.testReset();
        FirebaseRemoteConfig.setFetchedValues(Collections.emptyMap());
        AppActivity.shouldRemoveAd = AppActivity.shouldDeluxePack = AppActivity.shouldStorage = false;
        AppActivity.countDown = 0;
        AppLovinSdk.skipRewards = MobileAds.skipRewards = false;
    }

    /**
     * Polls with the main looper idled on each round, for up to five seconds, and fails with
     * "timed out".
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void awaitJs(String call) {
        await(() -> Cocos2dxJavascriptJavaBridge.evaluated.contains(CB + call + ";"));
    }

    /**
     * Builds a purchase whose productId is the pack and whose token is "t-" plus the id, with a
     * fixed purchase time and signature.
     */
    private static Purchase paid(String id) throws Exception {
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"t-" + id + "\",\"purchaseTime\":5}", "sig");
    }

    /** Starts the app with the remote config values; owned packs and prices through the billing stand-in. */
    private void start(String... owned) throws Exception {
        // Owned packs are registered before the activity is built, so they are already in place at
        // start-up.
        for (String id : owned) BillingClient.testOwn("", paid(id));
        FirebaseRemoteConfig.setFetchedValues(config);
        AppActivity.abtestMap.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Waiting for the map to match means the fetched config has been applied before any dialog
        // reads it.
        await(() -> AppActivity.abtestMap.equals(config));
        // When packs are owned, also waits for at least one ownership flag, so the purchase query
        // has been handled.
        if (owned.length > 0) await(() -> AppActivity.shouldRemoveAd || AppActivity.shouldDeluxePack || AppActivity.shouldStorage);
    }

    private static Fragment open(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so the transaction posted by a show call is committed; returns null when no
        // fragment has the tag.
        return AppActivity.app.getFragmentManager().findFragmentByTag(tag);
    }

    private static <V extends View> V view(Fragment f, String id) {
        // Looks up ids by name through UIManager, the same way the layouts' views are named.
        return f.getView().findViewById(UIManager.getID(AppActivity.app, id));
    }

    private static String text(Fragment f, String id) {
        return DialogsTest.<TextView>view(f, id).getText().toString();
    }

    /**
     * Idles after the click so that work the click posts has run before the test checks anything.
     */
    private static void click(Fragment f, String id) {
        view(f, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shopShowsPricesConvertsAndPlaysTheAdForDiamonds() throws Exception {
        // The shown price comes from ProductDetails, and "$2.99" must reach defProductNumMap
        // before the shop opens.
        BillingClient.testProducts.add(new ProductDetails("mega_pack_island", "", "m", "$2.99", 2990000, "USD", "o"));
        start();
        await(() -> "$2.99".equals(AppActivity.defProductNumMap.get("mega_pack_island")));
        // The 3 is the number of claims left, shown as "Left today: 3".
        AppActivity.showShop("shop-clickicon", "0", "0", 3, 100);
        Fragment shop = open("ShopFragment");
        assertEquals("$2.99", text(shop, "btn_mega_pack"));
        assertEquals("Left today: 3", text(shop, "tv_diamond_count"));
        click(shop, "v_metal_2");
        awaitJs("callbackCharge(\"diamond_to_steel2\", \"diamond_to_steel2\")");
        click(shop, "btn_ad_diamond");
        // The diamonds reward closes the shop and starts the 30 s cooldown taken from
        // shop_diamond_cold.
        awaitJs("callbackDiamond({\"free\":\"0\",\"reopen\":\"1\"})");
        assertEquals(30, AppActivity.countDown);
        assertFalse(shop.isAdded());
        // One second of looper time ticks the static cooldown label from 30 down to "29s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("29s", ShopFragment.btnAdDiamondCd.getText().toString());
    }

    @Test
    public void shopAdClosedBeforeItsRewardLetsThePlayerTryAgain() throws Exception {
        // Rewards are skipped, so the ad closes without paying; the button becomes enabled again
        // and the shop stays open.
        AppLovinSdk.skipRewards = MobileAds.skipRewards = true;
        start();
        AppActivity.showShop("shop-clickicon", "0", "0", 3, 100);
        Fragment shop = open("ShopFragment");
        TextView ad = view(shop, "btn_ad_diamond");
        click(shop, "btn_ad_diamond");
        await(ad::isEnabled);
        assertTrue(shop.isAdded());
    }

    @Test
    public void deluxeBuysAndShowsItUnlocked() throws Exception {
        BillingClient.testProducts.add(new ProductDetails("deluxe_pack_island", "", "d", "$4.99", 4990000, "USD", "o"));
        start();
        await(() -> AppActivity.defProductNumMap.containsKey("deluxe_pack_island"));
        AppActivity.showDeluxe();
        Fragment deluxe = open("DeluxeFragment");
        TextView buy = view(deluxe, "btn_deluxe_charge");
        assertEquals("$4.99", buy.getText().toString());
        BillingClient.testPurchase = paid("deluxe_pack_island");
        click(deluxe, "btn_deluxe_charge");
        awaitJs("callbackCharge(\"deluxe_pack_island\", \"deluxe_pack_island\")");
        // The button text becomes "Unlocked" only after the purchase has been handled, so the test
        // waits for it.
        await(() -> "Unlocked".equals(buy.getText().toString()));
        click(deluxe, "v_exit");
        assertFalse(deluxe.isAdded());
    }

    @Test
    public void diamondRewardPlaysAnAdOrIsLeft() throws Exception {
        start();
        // The dialog is opened twice: the ad button answers "1" and closes it, and the exit
        // answers "0".
        AppActivity.showDiamondAd("diamond_left", "0");
        Fragment dialog = open("DiamondAdFragment");
        click(dialog, "btn_ad");
        awaitJs("callbackDiamondLeft(\"1\")");
        await(() -> !dialog.isAdded());
        AppActivity.showDiamondAd("diamond_left", "0");
        click(open("DiamondAdFragment"), "v_exit");
        awaitJs("callbackDiamondLeft(\"0\")");
    }

    @Test
    public void dishRewardShowsItsDishAndPlaysAnAd() throws Exception {
        start();
        AppActivity.showDishAd("dish_left", "dish_pig", "0");
        Fragment dialog = open("DishAdFragment");
        android.widget.ImageView icon = view(dialog, "img_dish_icon");
        // Checks that the icon was built from the drawable named by the second show argument.
        assertEquals(UIManager.getDrawable(AppActivity.app, "dish_pig"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(dialog, "btn_ad");
        awaitJs("callbackDishLeft(\"1\")");
    }

    @Test
    public void ratingClosesAndOnlyYesAsksForTheReview() throws Exception {
        start();
        List<Object> reviews = new CopyOnWriteArrayList<>();
        // Registers a stage for ReviewFinished events so that every review the rating dialog asks
        // for is recorded.
        Responder.INSTANCE.getQueue().registerModule(new SinkProvider() {
            public List<PipelineStage<?, ?>> getStages() {
                return Collections.singletonList(new EventQueue<Object>(EventType.ReviewFinished.ordinal(), (id, v, st) -> { reviews.add(v); return Unit.INSTANCE; }));
            }
            public List<EventDispatcher<?>> getSinks() { return Collections.emptyList(); }
        });
        AppActivity.showStar();
        Fragment no = open("StarFragment");
        click(no, "btn_star_view_no");
        assertFalse(no.isAdded());
        // A real-time pause plus an idle gives any review sent after "no" time to arrive, so the
        // empty check means something.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reviews.isEmpty());
        AppActivity.showStar();
        Fragment yes = open("StarFragment");
        click(yes, "btn_star_view_yes");
        assertFalse(yes.isAdded());
        await(() -> !reviews.isEmpty());
    }

    @Test
    public void transferDataShowsPanelsPerStorageAndSaves() throws Exception {
        start();
        AppActivity.showTransferData();
        Fragment buyPanel = open("TransferDataFragment");
        // Without storage_island owned, only the buy panel is shown.
        assertEquals(View.VISIBLE, view(buyPanel, "rel_storage_buy_layout").getVisibility());
        assertEquals(View.GONE, view(buyPanel, "rel_storage_layout").getVisibility());
        click(buyPanel, "v_exit");
        // Restarts with storage_island owned; start waits for an ownership flag before returning.
        start("storage_island");
        AppActivity.showTransferData();
        Fragment save = open("TransferDataFragment");
        assertEquals(View.VISIBLE, view(save, "rel_storage_layout").getVisibility());
        click(save, "btn_save");
        awaitJs("saveCloud()");
        // GlTransfer stops at the hidden name of the engine storage's field: its error path answers 0
        await(() -> ShadowLog.getLogsForTag("xxoo_haidao_fy").stream().anyMatch(l -> l.msg.equals("glTransferSave ret:0")));
    }

    @Test
    public void shopAdButtonBranches() throws Exception {
        // Owning no_ads_island is what lets the third case pay the reward without an ad.
        start("no_ads_island");
        // free: no ad, {"free":"1"}, free is used up
        AppActivity.showShop("shop-materials", "1", "0", 3, 100);
        click(open("ShopFragment"), "btn_ad_diamond");
        awaitJs("callbackDiamond({\"free\":\"1\",\"reopen\":\"0\"})");
        // Claiming the free reward sets AppActivity.free back to "0".
        assertEquals("0", AppActivity.free);
        // _isScreen: no ad, no cooldown
        AppActivity.showShop("shop-clickdiamond", "0", "1", 3, 100);
        click(open("ShopFragment"), "btn_ad_diamond");
        awaitJs("callbackDiamond({\"free\":\"0\",\"reopen\":\"1\"})");
        // The screen flag, the third argument "1", skips the cooldown, so countDown stays 0.
        assertEquals(0, AppActivity.countDown);
        // no-ads owned: reward without an ad, reward event, cooldown from shop_diamond_cold
        AppActivity.showShop("shop-materials", "0", "0", 2, 100);
        click(open("ShopFragment"), "btn_ad_diamond");
        awaitJs("callbackDiamond({\"free\":\"0\",\"reopen\":\"0\"})");
        // The cooldown is 30 s, taken from shop_diamond_cold.
        assertEquals(30, AppActivity.countDown);
        // reopened during the cooldown: the button stays disabled
        AppActivity.showShop("shop-clickicon", "0", "0", 2, 100);
        Fragment cooling = open("ShopFragment");
        // countDown is still 30 from the previous case, so the reopened shop keeps the button
        // disabled.
        assertFalse(view(cooling, "btn_ad_diamond").isEnabled());
        click(cooling, "btn_exit");
        // no claims left: a toast, nothing sent
        int sent = Cocos2dxJavascriptJavaBridge.evaluated.size();
        // With 0 claims left, the click shows a toast instead of sending a callback.
        AppActivity.showShop("shop-clickicon", "0", "0", 0, 100);
        click(open("ShopFragment"), "btn_ad_diamond");
        assertEquals("Left today: 0", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Cocos2dxJavascriptJavaBridge.evaluated.size());
    }

    @Test
    public void shopAbtestCasesAndCountdownFormat() throws Exception {
        // business_type 0 hides the diamond panel and shows the no-ads one, and
        // disable_ad_2_diamond 1 turns the ad button off.
        config.put("business_type", "0");
        config.put("disable_ad_2_diamond", "1");
        start();
        AppActivity.showShop("shop-clickicon", "0", "0", 3, 100);
        Fragment shop = open("ShopFragment");
        assertEquals(View.GONE, view(shop, "rel_daimond_layout").getVisibility());
        assertEquals(View.VISIBLE, view(shop, "rl_no_ads_layout").getVisibility());
        // diamond2m_x 1.5 is shown in thousands, as "1.5K".
        assertEquals("1.5K", text(shop, "tv_diamond_2_money_3"));
        // ads for diamonds off: disabled, counting down to midnight as hh:mm:ss
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView ad = view(shop, "btn_ad_diamond");
        assertFalse(ad.isEnabled());
        assertTrue(ad.getText().toString(), ad.getText().toString().matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d"));
        // getSecondFormat splits seconds into hh:mm:ss: 3661 is 1 h, 1 min and 1 s, and 86399 is
        // one second short of a day.
        assertEquals("01:01:01", ShopFragment.getSecondFormat(3661));
        assertEquals("23:59:59", ShopFragment.getSecondFormat(86399));
        // Removes this shop before the next start so that the later tag lookup cannot find it.
        shop.getFragmentManager().beginTransaction().remove(shop).commitNow();
        // a key missing from the config: the shop closes
        config.remove("business_type");
        start();
        AppActivity.showShop("shop-clickicon", "0", "0", 3, 100);
        Fragment closed = open("ShopFragment");
        // The shop may be gone or only detached; either one counts as closed.
        assertTrue(closed == null || !closed.isAdded());
    }
}
