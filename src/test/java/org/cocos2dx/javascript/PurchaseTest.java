/*
 * Robolectric tests of buying, pricing and restoring through the app's billing code. Each test
 * fills the BillingClient test hooks with products, owned purchases or a response code. It then
 * starts AppActivity, so billing connects and the startup price query and restore run. Next it
 * calls SdkFacade or AppActivity.chargeFun and waits with await for the callback. Results are read
 * from the answers list, from AppActivity's static flags and price map, and from the scripts
 * collected in Cocos2dxJavascriptJavaBridge.evaluated. All of that state is static, so it is
 * cleared before and after each test; the last test exercises Database transactions instead.
 */
package org.cocos2dx.javascript;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.session.Database;
import com.session.Record;
import com.session.RegistryStore;
import com.session.SdkFacade;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Purchases through BillingManager and the billing stand-in. Product types decode to "" (hidden), so test products use "". */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * One entry per buy callback, the code and the owned ids joined by a space, so a cancelled buy
     * gives "0 null".
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void reset() {
        // Clears products, owned purchases and the one-shot hooks left by an earlier test.
        BillingClient.testReset();
        // A chained assignment: all three flags become false.
        AppActivity.shouldRemoveAd = AppActivity.shouldStorage = AppActivity.shouldOffline1 = false;
        AppActivity.defProductNumMap.clear();
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    @After
    public void tearDown() {
        // Cleared again so a later test class starts with no products or owned purchases.
        BillingClient.testReset();
    }

    private static void product(String id, String price, long micros) {
        // The micros match the formatted price, e.g. 1990000 for $1.99; the currency is always
        // USD.
        BillingClient.testProducts.add(new ProductDetails(id, "", id, price, micros, "USD", "offer"));
    }

    private static Purchase purchase(String id, String token) throws Exception {
        // Ids and tokens are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes; purchaseTime is fixed at 5.
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token + "\",\"purchaseTime\":5}", "sig");
    }

    private static void start() {
        // The looper is not idled here; each test's first await runs the start's posted work.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Sleeps 10 ms per round between looper runs, giving background threads time to answer; fails
     * after 5 s with no message.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits for exactly the answer this call adds, counted from the list size before it.
     */
    private void buy(String id) throws InterruptedException {
        int before = answers.size();
        SdkFacade.sendWithConfig(id, (code, message, owned) -> { answers.add(code + " " + owned); return Unit.INSTANCE; });
        await(() -> answers.size() > before);
    }

    @Test
    public void cancelledPurchaseChangesNothingAndTellsTheCaller() throws Exception {
        product("no_ads_island", "$1.99", 1990000);
        start();
        buy("no_ads_island");
        // No test purchase is set, so the launch answers USER_CANCELED, which the app turns into
        // code 0 and no owned ids.
        assertEquals("0 null", answers.get(0));
        assertFalse(AppActivity.shouldRemoveAd);
        // A cancelled buy sends no charge script.
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
    }

    private static boolean charged(String id) {
        // The exact script line the app evaluates for a charge, with the id in both arguments,
        // e.g. callbackCharge("no_ads_island", "no_ads_island").
        return Cocos2dxJavascriptJavaBridge.evaluated.contains("window.newCallNative.callbackCharge(\"" + id + "\", \"" + id + "\");");
    }

    /** Owned product ids answered by the restore on request (SdkFacade.requestByType). */
    private static List<?> restore() throws InterruptedException {
        // The callback adds the code and then the owned list, so two entries mean it has answered.
        List<Object> got = new ArrayList<>();
        SdkFacade.requestByType((code, m, owned) -> { got.add(code); got.add(owned); return Unit.INSTANCE; });
        await(() -> got.size() == 2);
        assertEquals(1, got.get(0));
        return (List<?>) got.get(1);
    }

    @Test
    public void paidPackIsAcknowledgedAndKeptPaidDiamondsAreConsumedBothTellTheScript() throws Exception {
        product("no_ads_island", "$1.99", 1990000);
        product("diamod_1_island", "$0.99", 990000);
        start();
        Purchase paid = purchase("no_ads_island", "tok-paid");
        // testPurchase is taken by the next launch, which answers OK with it and records it as
        // owned.
        BillingClient.testPurchase = paid;
        AppActivity.chargeFun("no_ads_island");
        // All three come from one paid purchase: the remove-ads flag, the acknowledgement through
        // acknowledgePurchase, and the charge script.
        await(() -> AppActivity.shouldRemoveAd && paid.isAcknowledged() && charged("no_ads_island"));
        Purchase diamonds = purchase("diamod_1_island", "tok-diamonds");
        BillingClient.testPurchase = diamonds;
        AppActivity.chargeFun("diamod_1_island");
        // The diamonds purchase is consumed instead, which hides it from later purchase queries.
        await(() -> charged("diamod_1_island"));
        // Consumed, so no longer owned (and never acknowledged); the pack stays owned
        List<?> owned = restore();
        assertTrue(owned.contains("no_ads_island"));
        assertFalse(owned.contains("diamod_1_island"));
        assertFalse(diamonds.isAcknowledged());
    }

    @Test
    public void pricesReachRequestItemsAndTheDialogsMap() throws Exception {
        product("deluxe_pack_island", "$4.99", 4990000);
        start();
        // The startup price query stores the formatted price per id in defProductNumMap.
        await(() -> "$4.99".equals(AppActivity.defProductNumMap.get("deluxe_pack_island")));
        List<Object> got = new ArrayList<>();
        // unknown_island has no product details, so it is dropped from the answer rather than
        // failing it.
        SdkFacade.requestItems(Arrays.asList("deluxe_pack_island", "unknown_island"), (code, m, items) -> { got.add(code); got.add(items); return Unit.INSTANCE; });
        await(() -> got.size() == 2);
        assertEquals(1, got.get(0));
        Record item = ((List<Record>) got.get(1)).get(0);
        assertEquals(1, ((List<?>) got.get(1)).size());
        assertEquals("$4.99", item.getValue());
        // The price without its currency sign, beside the full formatted $4.99.
        assertEquals("4.99", item.getHashText());
        assertEquals("USD", item.getDigest());
    }

    @Test
    public void restoredPurchasesSetTheirFlagsAtStartAndOnRequest() throws Exception {
        // Owned before the start, so the startup restore is what sets shouldStorage.
        BillingClient.testOwn("", purchase("storage_island", "tok-owned"));
        start();
        await(() -> AppActivity.shouldStorage);
        // On request: a purchase owned after the start comes back and sets its flag
        BillingClient.testOwn("", purchase("offline_1_island", "tok-later"));
        assertTrue(restore().contains("offline_1_island"));
        await(() -> AppActivity.shouldOffline1);
    }

    @Test
    public void subscriptionSettingsAnswerOne() throws Exception {
        start();
        // The settings' URL and action are hidden strings: the intent is built from "", the request still answers 1
        List<Integer> codes = new ArrayList<>();
        SdkFacade.requestWithIndex("no_ads_island", (code, m, r) -> { codes.add(code); return Unit.INSTANCE; });
        SdkFacade.requestItemList((code, m, r) -> { codes.add(code); return Unit.INSTANCE; });
        await(() -> codes.size() == 2);
        assertEquals(Arrays.asList(1, 1), codes);
    }

    @Test
    public void failedLookupsAnswerZeroAndAnAnsweredFlowIsNotTimedOut() throws Exception {
        product("no_ads_island", "$1.99", 1990000);
        start();
        // No product details: nothing is launched, the caller gets 0; an empty price query gets 0
        buy("unknown_island");
        assertEquals("0 null", answers.get(0));
        List<Integer> prices = new ArrayList<>();
        SdkFacade.requestItems(Collections.emptyList(), (code, m, items) -> { prices.add(code); return Unit.INSTANCE; });
        await(() -> prices.size() == 1);
        assertEquals(Integer.valueOf(0), prices.get(0));
        // A flow answered by billing is not answered again by its 10 s timeout
        buy("no_ads_island");
        // 12 s passes the 10 s timeout; the list still holds one answer per buy, so the answered
        // flow was not answered twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(Arrays.asList("0 null", "0 null"), answers);
        assertFalse(AppActivity.shouldRemoveAd);
    }

    @Test
    public void billingErrorsAnswerZeroAndAnOkWithoutPurchaseUnlocksNothing() throws Exception {
        product("no_ads_island", "$1.99", 1990000);
        start();
        // Each code BillingManager maps to an ErrorCode (whose labels are hidden, "") answers 0 once, without ids
        int[] codes = {ITEM_ALREADY_OWNED, ITEM_UNAVAILABLE, BILLING_UNAVAILABLE, FEATURE_NOT_SUPPORTED,
                SERVICE_UNAVAILABLE, SERVICE_TIMEOUT, DEVELOPER_ERROR, ITEM_NOT_OWNED};
        // Each launch clears testResponseCode, so it is set again before every buy.
        for (int code : codes) {
            BillingClient.testResponseCode = code;
            buy("no_ads_island");
        }
        // OK with no purchase: the flow answers 1 with no owned id
        BillingClient.testResponseCode = OK;
        // The launch answers OK with a null purchase list.
        buy("no_ads_island");
        // Idling past the 10 s timeout shows no flow is answered a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        List<String> expected = new ArrayList<>(Collections.nCopies(codes.length, "0 null"));
        // OK without purchases answers 1 with an empty owned list, printed as [].
        expected.add("1 []");
        assertEquals(expected, answers);
        assertFalse(AppActivity.shouldRemoveAd);
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
    }

    @Test
    public void aFlowBillingNeverAnswersTimesOutAfterTenSecondsUnlockingNothing() throws Exception {
        product("no_ads_island", "$1.99", 1990000);
        start();
        buy("no_ads_island"); // cancelled: its timeout must not answer the next flow
        // The first flow's timeout, due 10 s after it, is still pending at this point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        BillingClient.testNoAnswer = true;
        SdkFacade.sendWithConfig("no_ads_island", (code, m, owned) -> { answers.add(code + " " + owned); return Unit.INSTANCE; });
        // The launch clears the hook, so this waits for the second flow to start.
        await(() -> !BillingClient.testNoAnswer);
        // 9.9 s after the second flow started there is still only the cancelled answer, though the
        // first flow's timeout has come due by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(Collections.singletonList("0 null"), answers);
        // 200 ms more crosses 10 s since the second flow started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The first commit's timeout answers 1 (ErrorCode.f, hidden label) with no owned ids
        assertEquals(Arrays.asList("0 null", "1 null"), answers);
        assertFalse(AppActivity.shouldRemoveAd);
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.isEmpty());
    }

    @Test
    public void aSubscriptionAndAnInAppProductArePricedInOneAnswer() throws Exception {
        // State 0 is a subscription: SyncManager.splitByState queries it apart; BillingManager merges both queries.
        // Both product types decode to "", so every product takes the subscription branch (priced by its offer).
        RegistryStore.INSTANCE.put("test_sub_island", 0);
        product("test_sub_island", "$2.99", 2990000);
        product("deluxe_pack_island", "$4.99", 4990000);
        start();
        List<Object> got = new ArrayList<>();
        SdkFacade.requestItems(Arrays.asList("test_sub_island", "deluxe_pack_island"), (code, m, items) -> { got.add(code); got.add(items); return Unit.INSTANCE; });
        await(() -> got.size() == 2);
        // One more idle, then the size is still 2, so the merged answer came once and not once per
        // query.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertEquals(1, got.get(0));
        TreeSet<String> prices = new TreeSet<>();
        // A TreeSet sorts the entries, so the check doesn't depend on which query answered first.
        for (Record r : (List<Record>) got.get(1)) prices.add(r.getProductId() + " " + r.getValue());
        assertEquals("[deluxe_pack_island $4.99, test_sub_island $2.99]", prices.toString());
    }

    @Test
    public void aDatabaseTransactionThatFailsKeepsNoneOfItsWrites() {
        start();
        // A database named tx whose schema creates table t.
        Database db = new Database("tx", Collections.singletonList("CREATE TABLE t (v TEXT)"));
        db.transaction(s -> {
            s.execute("INSERT INTO t VALUES (?)", "written first");
            // Names a table that doesn't exist, so this insert fails after the first one
            // succeeded.
            s.execute("INSERT INTO missing VALUES (?)", 1);
            return Unit.INSTANCE;
        });
        // Nothing from the first insert is left, and transaction did not throw out of the test.
        assertEquals(Collections.emptyList(), db.query("SELECT v FROM t"));
        db.close();
    }
}
