/*
 * The Cocos activity that starts the SDK in onCreate and bridges the game script to native dialogs
 * and purchases. onCreate wires the bus modules, remote config and product prices into static
 * maps. Owned purchases arrive through OwnedPacks at EventType.G and set the static pack flags via
 * markOwned. The script calls the static show methods, which store their arguments in static
 * fields for the dialog to read, and chargeFun, whose success reaches the script through
 * callCocosMethod. Every static helper relies on onCreate having set app.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import com.session.AppBootstrap;
import com.session.AppInitializer;
import com.session.EventDispatcher;
import com.session.EventQueue;
import com.session.EventType;
import com.session.FlagsConfig;
import com.session.NativeBridge;
import com.session.PipelineStage;
import com.session.Record;
import com.session.RegistryStore;
import com.session.Responder;
import com.session.SdkFacade;
import com.session.SinkProvider;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.cocos2dx.javascript.ui.BaseDialog;
import org.cocos2dx.javascript.ui.DeluxeFragment;
import org.cocos2dx.javascript.ui.DiamondAdFragment;
import org.cocos2dx.javascript.ui.DishAdFragment;
import org.cocos2dx.javascript.ui.ShopFragment;
import org.cocos2dx.javascript.ui.StarFragment;
import org.cocos2dx.javascript.ui.TransferDataFragment;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/** The game's activity: starts the SDK, holds the state the dialogs read and opens them for the game script. */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    /**
     * The one running activity; every static helper uses it to reach the UI and GL threads, so
     * calling a helper before onCreate hits a null reference.
     */
    public static AppActivity app;
    // Remote configuration values and product prices by product id
    public static Map<String, String> abtestMap = new HashMap<>();
    /**
     * Filled only on the UI thread, from the Records' value text, once requestItems succeeds.
     */
    public static Map<String, String> defProductNumMap = new HashMap<>();
    // Owned packs
    public static boolean shouldStarterPack, shouldMegaPack, shouldMaterialPack, shouldDishPack, shouldRemoveAd,
            shouldOffline1, shouldOffline2, shouldDeluxePack, shouldStorage;
    // Set by the script's opening calls
    public static String free = "0", _isScreen = "0", clickShop = "", chargeOpenPname = "", dishId = "";
    /**
     * shopDiamondNum and diamon2Gold are set by showShop for the shop dialog.
     */
    public static int shopDiamondNum, countDown;
    public static double diamon2Gold;

    /**
     * Every priced product; the ids that start with "diamod_" are the consumable ones, and the
     * loop in onCreate keys on that exact prefix.
     */
    private static final List<String> PRODUCTS = Arrays.asList("starter_pack_island", "mega_pack_island",
            "material_pack_island", "dish_pack_island", "no_ads_island", "offline_1_island", "offline_2_island",
            "deluxe_pack_island", "storage_island", "diamod_1_island", "diamod_2_island", "diamod_3_island",
            "diamod_4_island", "diamod_5_island", "diamod_6_island");

    private AppBootstrap bootstrap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that the callbacks and the module registered below can reach
        // the activity.
        app = this;
        SdkFacade.INSTANCE.logInfo();
        Log.i(TAG, "SdkFacade up: AppInitializer registered the bus modules");
        // Registered before any request is made, so the owned ids of every batch that follows
        // reach markOwned.
        Responder.INSTANCE.getQueue().registerModule(new OwnedPacks());
        Log.i(TAG, "owned purchases are taken from billing's batches");
        bootstrap = AppInitializer.INSTANCE.getSyncController().getBootstrap();
        bootstrap.onActivityCreated(this);
        Log.i(TAG, "AppBootstrap.onActivityCreated: context, crash logger, analytics");
        // initSdks runs only inside runIfAllowed's block, so the trackers and ad pools start
        // whenever AppBootstrap runs that block, not necessarily now.
        bootstrap.runIfAllowed(() -> {
            Log.i(TAG, "consent gate passed");
            bootstrap.initSdks(new FlagsConfig(""));
            Log.i(TAG, "initSdks: trackers, messaging, ad SDKs and their pools");
            return Unit.INSTANCE;
        });
        bootstrap.configureRemoteConfig();
        // The subscribed id is handed to fetchRemoteConfig. When the fetch answers on that id, the
        // full config map is requested and, on code 1, merged into abtestMap on the UI thread.
        bootstrap.fetchRemoteConfig(Responder.INSTANCE.getQueue().<Integer>subscribe((id, fetched, state) -> {
            Log.i(TAG, "remote config fetched: " + fetched);
            SdkFacade.requestConfigMap((code, message, values) -> {
                Log.i(TAG, "remote config: " + code + " " + values);
                if (code == 1) runOnUiThread(() -> abtestMap.putAll(values));
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }));
        // The diamonds are bought again and again (consumed); the packs are kept
        for (String id : PRODUCTS) RegistryStore.INSTANCE.put(id, id.startsWith("diamod_") ? 1 : 2);
        SdkFacade.requestItems(PRODUCTS, (code, message, items) -> {
            Log.i(TAG, "prices: " + code + " " + items);
            if (code == 1) runOnUiThread(() -> {
                // Prices are written on the UI thread, keyed by product id, and only after a
                // successful answer.
                for (Record item : items) defProductNumMap.put(item.getProductId(), item.getValue());
            });
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        bootstrap.onActivityResumed(this);
        Log.i(TAG, "onActivityResumed: update check");
    }

    // Buys the product; a paid one is handed to the script like the shop's conversions
    public static void chargeFun(String productId) {
        Log.i(TAG, "chargeFun " + productId);
        // The answer's data is the list of owned ids. The script hears only of a successful
        // purchase whose list contains this id, e.g. callbackCharge("diamod_1_island",
        // "diamod_1_island").
        SdkFacade.sendWithConfig(productId, (code, message, owned) -> {
            Log.i(TAG, "charge " + productId + ": " + code + " " + message);
            if (code == 1 && owned instanceof List && ((List<?>) owned).contains(productId)) {
                callCocosMethod("window.newCallNative.callbackCharge", "\"" + productId + "\", \"" + productId + "\"");
            }
            return Unit.INSTANCE;
        });
    }

    // Marks owned packs and shows them unlocked in the open dialogs
    private static void markOwned(List<String> ids) {
        for (String id : ids) {
            switch (id) {
                case "starter_pack_island": shouldStarterPack = true; break;
                case "mega_pack_island": shouldMegaPack = true; break;
                case "material_pack_island": shouldMaterialPack = true; break;
                case "dish_pack_island": shouldDishPack = true; break;
                case "no_ads_island": shouldRemoveAd = true; break;
                case "offline_1_island": shouldOffline1 = true; break;
                case "offline_2_island": shouldOffline2 = true; break;
                case "deluxe_pack_island": shouldDeluxePack = true; break;
                case "storage_island": shouldStorage = true; break;
                // Ids outside the packs, such as the diamonds, fall to default and change nothing.
                default: break;
            }
        }
        // Pack buttons change only for flags that are set, while the offline, no-ads, deluxe and
        // storage setters run on every call; the shown code only ever sets the flags to true.
        if (shouldStarterPack) ShopFragment.changeStarterPack();
        if (shouldMegaPack) ShopFragment.changeMegaPack();
        if (shouldMaterialPack) ShopFragment.changeMaterialPack();
        if (shouldDishPack) ShopFragment.changeDishPack();
        ShopFragment.setOffline1Status();
        ShopFragment.setOffline2Status();
        ShopFragment.setNoAdsStatus();
        DeluxeFragment.setDeluxeButtonStatus();
        TransferDataFragment.setStorageStatus();
    }

    // Billing's batches announce the owned product ids at EventType.G (the start's restore and each purchase)
    private static final class OwnedPacks implements SinkProvider {
        @Override
        public List<PipelineStage<?, ?>> getStages() {
            // Each G event, empty lists included, is moved onto the UI thread before the flags and
            // dialogs change.
            return Collections.singletonList(new EventQueue<List<String>>(EventType.G.ordinal(), (id, owned, state) -> {
                Log.i(TAG, "owned: " + owned);
                app.runOnUiThread(() -> markOwned(owned));
                return Unit.INSTANCE;
            }));
        }

        @Override
        public List<EventDispatcher<?>> getSinks() {
            return Collections.emptyList();
        }
    }

    // Runs `method(args)` in the script engine on the GL thread
    public static void callCocosMethod(String method, String args) {
        // Method "f" with args "1, 2" builds "f(1, 2);". Args are inserted as given, so string
        // values must arrive already quoted.
        String script = method + "(" + args + ");";
        app.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }

    public static void pushRewardAdEvent(String placement) {
        Map<String, String> values = new HashMap<>();
        values.put("placement", placement);
        // Sent through NativeBridge, which passes it to SdkFacade.logWithMap as the event
        // reward_ad.
        NativeBridge.INSTANCE.sendEvent("reward_ad", values);
    }

    // 1500 -> "1.5K", 2000000 -> "2M"
    public static String formatMoney(double value) {
        String[] units = {"", "K", "M", "B", "T"};
        int i = 0;
        // Divides by 1000 while the magnitude is 1000 or more and stops at T: 5e15 gives 5000T,
        // and negative values keep their sign.
        while (Math.abs(value) >= 1000 && i < units.length - 1) {
            value /= 1000;
            i++;
        }
        // Cuts to two decimals without rounding, so 1234567 gives 1.23M and 999999 gives 999.99K.
        // toPlainString keeps 20 as "20" rather than the 2E+1 that stripTrailingZeros alone would
        // print.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + units[i];
    }

    // The script's calls that open the dialogs
    public static void showShop(String clickSource, String isFree, String isScreen, int diamondNum, double goldPerDiamond) {
        // The statics are written before show posts the dialog, so the dialog reads this call's
        // values.
        clickShop = clickSource;
        free = isFree;
        _isScreen = isScreen;
        shopDiamondNum = diamondNum;
        diamon2Gold = goldPerDiamond;
        // The shop always opens under the ad_store name, while the ad dialogs pass their own
        // placement instead.
        chargeOpenPname = "ad_store";
        show(new ShopFragment());
    }

    public static void showDeluxe() {
        show(new DeluxeFragment());
    }

    public static void showDiamondAd(String placement, String isScreen) {
        chargeOpenPname = placement;
        _isScreen = isScreen;
        show(new DiamondAdFragment());
    }

    public static void showDishAd(String placement, String dish, String isScreen) {
        chargeOpenPname = placement;
        dishId = dish;
        _isScreen = isScreen;
        show(new DishAdFragment());
    }

    public static void showStar() {
        show(new StarFragment());
    }

    public static void showTransferData() {
        show(new TransferDataFragment());
    }

    private static void show(BaseDialog dialog) {
        // Posted to the UI thread through the platform FragmentManager, with the dialog's simple
        // class name as its tag, e.g. ShopFragment.
        app.runOnUiThread(() -> dialog.showAllowingStateLoss(app.getFragmentManager(), dialog.getClass().getSimpleName()));
    }
}
