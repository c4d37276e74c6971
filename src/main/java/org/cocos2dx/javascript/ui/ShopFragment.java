/*
 * Builds the in-game shop dialog in code. onCreateView wraps a layout whose views are looked up by
 * resource name, and initData fills in prices, wires the purchase, exchange and ad-for-diamonds
 * buttons, and scrolls to the section that matches why the shop opened. Most state lives in static
 * fields of AppActivity: A/B flags, price labels, ownership flags, the remaining ad diamonds and
 * the cooldown. This class reads them and writes the cooldown and the free flag. Purchases go to
 * AppActivity.chargeFun by product id, while exchanges and ad rewards are reported to the Cocos
 * JavaScript side through callCocosMethod.
 */
package org.cocos2dx.javascript.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.session.NativeBridge;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.zenvatia.demo.R;
import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

/**
 * 商店界面
 */
public class ShopFragment extends BaseDialog {

    /**
     * Static main-thread handler for the ad-diamond cooldown ticker. Unlike handler, it is not
     * cleared in onDestroy, so AppActivity.countDown keeps counting down after the dialog is gone.
     */
    private static Handler han = new Handler(Looper.getMainLooper());

    private Button btnExit;
    /**
     * The static buttons and layouts are assigned in initView through this, so they refer to the
     * views of the most recently built shop. The public static methods below reach them without an
     * instance and return early while they are still null.
     */
    private static Button btnStarter;
    private static Button btnDishPack;
    private static Button btnMega;
    /**
     * Public and static because the static cooldown ticker and the ad callbacks write to it as
     * well as the instance code.
     */
    public static Button btnAdDiamondCd;

    private static Button btnMaterial;
    private static Button btnNoAds;
    private static Button btnOffline1;
    private static Button btnOffline2;

    //布局
    private FrameLayout rootView;
    private static RelativeLayout noAdsLayout;
    private RelativeLayout starterLayout;
    private RelativeLayout megaLayout;
    private RelativeLayout diamond2materialLayout;
    private RelativeLayout materialLayout;
    private static RelativeLayout daimondLayout;
    private RelativeLayout buyDiamondLayout;

    /**
     * Scroll container; initData posts scrollTo calls on it to jump to one section.
     */
    private ScrollView sv;

    // 树木 石头 金属 钻石兑换材料
    private View vPlant1;
    private View vPlant2;
    private View vMetal1;
    private View vMetal2;
    private View vStone1;
    private View vStone2;
    private TextView tvD2M1;
    private TextView tvD2M2;
    private TextView tvD2M3;
    private View vD2M1;
    private View vD2M2;
    private View vD2M3;

    /**
     * Shows how many ad diamonds remain. The six tvBuyDiamond views both show pack prices and act
     * as the tap targets for those packs.
     */
    private TextView tvDiamondCount;
    private TextView tvBuyDiamond6;
    private TextView tvBuyDiamond5;
    private TextView tvBuyDiamond4;
    private TextView tvBuyDiamond3;
    private TextView tvBuyDiamond2;
    private TextView tvBuyDiamond1;
    // 鸡 猪 脆皮
    private View vDishChicken;
    private View vDishPig;
    private View vDishCrisp;

    /**
     * Instance handler for the midnight countdown. onDestroy clears only this one, which leaves
     * the static cooldown on han running.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // The last time left to midnight that countDown showed
    private int lastRemain = Integer.MAX_VALUE;

    @Override
    protected int getLayoutResId() {
        // The view is built by hand in onCreateView instead of from a layout id.
        return 0;
    }

    @Override
    public void onDestroy() {
        // Ends this dialog's countdown to midnight; the next shop starts its own
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Views are built once per instance. A later onCreateView call returns the same
            // rootView with its listeners already wired.
            if (this.rootView == null) {
                this.rootView = new FrameLayout(getActivity());
                // initView must run before initData, which dereferences every field it looks up.
                this.initView();
                this.initData();
            }
        }catch (Throwable e){
            // A failure while building is logged and the dialog dismissed, and the possibly
            // half-filled rootView is still returned. Such failures include a missing abtestMap
            // key, an unparsable number or a null clickShop.
            Log.i("xxoo_haidao_fy", Log.getStackTraceString(e));
            this.dismiss();
        }
        return this.rootView;
    }

    private void initView() {
        // The layout and every id are resolved by name through UIManager. Each string must match a
        // name in the shop layout, or initData fails on the missing view.
        View root = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "fm_shop_view_layout"), null);
        this.btnExit = root.findViewById(UIManager.getID(getActivity(), "btn_exit"));
        this.btnStarter = root.findViewById(UIManager.getID(getActivity(), "btn_starter_pack"));
        this.btnMega = root.findViewById(UIManager.getID(getActivity(), "btn_mega_pack"));
        this.btnAdDiamondCd = root.findViewById(UIManager.getID(getActivity(), "btn_ad_diamond"));
        this.btnMaterial = root.findViewById(UIManager.getID(getActivity(), "btn_material_pack"));

        this.daimondLayout = root.findViewById(UIManager.getID(getActivity(), "rel_daimond_layout"));
        this.btnDishPack = root.findViewById(UIManager.getID(getActivity(), "btn_dish_pack"));
        this.btnNoAds = root.findViewById(UIManager.getID(getActivity(), "btn_no_ads_pack"));
        this.btnOffline1 = root.findViewById(UIManager.getID(getActivity(), "btn_offline_1_pack"));
        this.btnOffline2 = root.findViewById(UIManager.getID(getActivity(), "btn_offline_2_pack"));
        this.starterLayout = root.findViewById(UIManager.getID(getActivity(), "rl_starter_layout"));
        this.megaLayout = root.findViewById(UIManager.getID(getActivity(), "rl_mega_layout"));
        this.materialLayout = root.findViewById(UIManager.getID(getActivity(), "rl_material_layout"));
        this.diamond2materialLayout = root.findViewById(UIManager.getID(getActivity(), "rl_diamond_2_material_group"));
        this.buyDiamondLayout = root.findViewById(UIManager.getID(getActivity(), "rel_buy_diamond_group"));
        this.noAdsLayout = root.findViewById(UIManager.getID(getActivity(), "rl_no_ads_layout"));

        this.vPlant1 = root.findViewById(UIManager.getID(getActivity(), "v_plant_1"));
        this.vPlant2 = root.findViewById(UIManager.getID(getActivity(), "v_plant_2"));
        this.vStone1 = root.findViewById(UIManager.getID(getActivity(), "v_stone_1"));
        this.vStone2 = root.findViewById(UIManager.getID(getActivity(), "v_stone_2"));
        this.vMetal1 = root.findViewById(UIManager.getID(getActivity(), "v_metal_1"));
        this.vMetal2 = root.findViewById(UIManager.getID(getActivity(), "v_metal_2"));

        this.vDishChicken = root.findViewById(UIManager.getID(getActivity(), "v_dish_chicken"));
        this.vDishPig = root.findViewById(UIManager.getID(getActivity(), "v_dish_pig"));
        this.vDishCrisp = root.findViewById(UIManager.getID(getActivity(), "v_dish_crisp"));

        this.tvD2M1 = root.findViewById(UIManager.getID(getActivity(), "tv_diamond_2_money_1"));
        this.tvD2M2 = root.findViewById(UIManager.getID(getActivity(), "tv_diamond_2_money_2"));
        this.tvD2M3 = root.findViewById(UIManager.getID(getActivity(), "tv_diamond_2_money_3"));
        this.tvBuyDiamond6 = root.findViewById(UIManager.getID(getActivity(), "tv_buy_diamond6"));
        this.tvBuyDiamond5 = root.findViewById(UIManager.getID(getActivity(), "tv_buy_diamond5"));
        this.tvBuyDiamond4 = root.findViewById(UIManager.getID(getActivity(), "tv_buy_diamond4"));
        this.tvBuyDiamond3 = root.findViewById(UIManager.getID(getActivity(), "tv_buy_diamond3"));
        this.tvBuyDiamond2 = root.findViewById(UIManager.getID(getActivity(), "tv_buy_diamond2"));
        this.tvBuyDiamond1 = root.findViewById(UIManager.getID(getActivity(), "tv_buy_diamond1"));

        this.tvDiamondCount = root.findViewById(UIManager.getID(getActivity(), "tv_diamond_count"));
        this.vD2M1 = root.findViewById(UIManager.getID(getActivity(), "v_diamond_2_money_1"));
        this.vD2M2 = root.findViewById(UIManager.getID(getActivity(), "v_diamond_2_money_2"));
        this.vD2M3 = root.findViewById(UIManager.getID(getActivity(), "v_diamond_2_money_3"));

        this.sv = root.findViewById(UIManager.getID(getActivity(), "sv_group"));

        this.rootView.addView(root);
    }

    // 设置看广告领钻石按钮的状态
    private void setBtnAdDiamondCd() {
        // Refreshes the ad-for-diamonds row from AppActivity state. It runs while the shop is
        // built and again after each reward. business_type "0" hides the row and any other value
        // shows it. Each abtestMap key read here must be present, because get returning null makes
        // equals throw.
        if (AppActivity.abtestMap.get("business_type").equals("0")) {
            daimondLayout.setVisibility(View.GONE);
        } else {
            daimondLayout.setVisibility(View.VISIBLE);
        }

        // The free flag takes priority: the button is enabled with the free art whatever the
        // remaining count or cooldown.
        if (AppActivity.free.equals("1")) {
            // 免费领钻石
            btnAdDiamondCd.setEnabled(true);
            btnAdDiamondCd.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_free"));
        } else {
            // Unless ad-to-diamond is switched off, the count is shown and the button takes one of
            // three states: none left (gray, disabled), cooling down, or ready.
            if (!AppActivity.abtestMap.get("disable_ad_2_diamond").equals("1")) {
                tvDiamondCount.setVisibility(View.VISIBLE);
                // The count is appended to the localized text, so a count of 3 ends the label with
                // "3".
                tvDiamondCount.setText(getResources().getString(R.string.lands_remaining_text) + AppActivity.shopDiamondNum);
                if (AppActivity.shopDiamondNum < 1) {
                    btnAdDiamondCd.setEnabled(false);
                    btnAdDiamondCd.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_ad_diamond_gray"));
                } else if (AppActivity.countDown > 0) {
                    // During the cooldown; its ticker enables the button when it ends
                    btnAdDiamondCd.setEnabled(false);
                    btnAdDiamondCd.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gray_bg"));
                } else {
                    btnAdDiamondCd.setEnabled(true);
                    btnAdDiamondCd.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_ad_diamond"));
                }
            } else {
                // 倒计时到次日零点
                btnAdDiamondCd.setEnabled(false);
                // When the flag is "1", the button stays disabled and countDown shows the time to
                // local midnight, enabling the button once midnight arrives.
                countDown();
            }
        }
    }

    /**
     * Ticks once a second while AppActivity.countDown is positive, decrementing it and showing the
     * seconds left. With shop_diamond_cold "30", the labels run 29s down to 0s, and the tick after
     * that re-enables the button, about 31 seconds after the start. A tick that finds the button
     * null stops without decrementing.
     */
    private static void countDownShopDiamondNum() {
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppActivity.countDown <= 0) {
                    // Negatives are clamped to zero so setBtnAdDiamondCd's countDown > 0 check
                    // reads the cooldown as over.
                    AppActivity.countDown = 0;
                    if (btnAdDiamondCd != null) {
                        btnAdDiamondCd.setEnabled(true);
                        btnAdDiamondCd.setText("");
                        btnAdDiamondCd.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_ad_diamond"));
                    }
                    return;
                }
                if (btnAdDiamondCd == null) {
                    return;
                }
                AppActivity.countDown--;
                btnAdDiamondCd.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gray_bg"));
                btnAdDiamondCd.setText(AppActivity.countDown + "s");
                // -1 is the ARGB int 0xFFFFFFFF, opaque white, used for the seconds on the gray
                // background.
                btnAdDiamondCd.setTextColor(-1);
                // Reposting keeps the chain alive; the two returns above are where it ends.
                countDownShopDiamondNum();
            }
        }, 1000);
    }

    private void initData() {
        // 退出按钮
        this.btnExit.setOnClickListener(view -> this.dismiss());
        // 价格相关的
        String starterPackIsland = AppActivity.defProductNumMap.get("starter_pack_island");
        // The status methods run first and read only shared AppActivity flags. Being public
        // static, they can be run again whenever those flags change.
        setBtnAdDiamondCd();
        setOffline1Status();
        setOffline2Status();
        setNoAdsStatus();


        // clickShop says why the shop opened. It must not be null, since a switch on a null String
        // throws.
        String clickShop = AppActivity.clickShop;
        switch (clickShop) {
            case "shop-materials":
                Log.i("xxoo_haidao_fy", "不够材料");
                // For "shop-materials", the view scrolls to the diamond-to-material exchange once
                // the material pack is unlocked, otherwise to the material pack itself.
                if (AppActivity.shouldMaterialPack) {
                    // post defers the scroll until after layout, when getTop returns the section's
                    // real offset instead of 0.
                    this.sv.post(() -> ShopFragment.this.sv.scrollTo(0, ShopFragment.this.diamond2materialLayout.getTop()));
                } else {
                    this.sv.post(() -> ShopFragment.this.sv.scrollTo(0, ShopFragment.this.materialLayout.getTop()));
                }
                break;
            case "shop-clickicon":
                Log.i("xxoo_haidao_fy", "手动点开");
                break;
            default:
                Log.i("xxoo_haidao_fy", "不够钻石");
                // && binds tighter than ||, so this reads: (business_type is not "1" or
                // (disable_ad_2_diamond is not "0" and free is not "1")) and both packs are owned
                // and business_type is not "0". Example: business_type "2" with starter and mega
                // owned scrolls to the diamond packs. business_type "1" with disable "0" stays at
                // the top.
                if ((!AppActivity.abtestMap.get("business_type").equals("1")
                        || !AppActivity.abtestMap.get("disable_ad_2_diamond").equals("0")
                        && !AppActivity.free.equals("1"))
                        && AppActivity.shouldStarterPack && AppActivity.shouldMegaPack
                        && !AppActivity.abtestMap.get("business_type").equals("0")) {
                    this.sv.post(() -> ShopFragment.this.sv.scrollTo(0, ShopFragment.this.buyDiamondLayout.getTop()));
                }
                break;
        }

        // Price labels come from defProductNumMap under the same keys that chargeFun receives
        // below. A missing key leaves the label empty.
        this.tvBuyDiamond6.setText(AppActivity.defProductNumMap.get("diamod_6_island"));
        this.tvBuyDiamond5.setText(AppActivity.defProductNumMap.get("diamod_5_island"));
        this.tvBuyDiamond4.setText(AppActivity.defProductNumMap.get("diamod_4_island"));
        this.tvBuyDiamond3.setText(AppActivity.defProductNumMap.get("diamod_3_island"));
        this.tvBuyDiamond2.setText(AppActivity.defProductNumMap.get("diamod_2_island"));
        this.tvBuyDiamond1.setText(AppActivity.defProductNumMap.get("diamod_1_island"));

        // The three exchanges show 1, 5 and 10 times the diamond-to-gold rate. Example: a rate of
        // 200 gives 200, 1000 and 2000.
        double v2 = 1 * AppActivity.diamon2Gold;
        double v3 = 5 * AppActivity.diamon2Gold;
        double v4 = 10 * AppActivity.diamon2Gold;

        if (AppActivity.abtestMap.get("business_type").equals("0")) {
            // Only under business_type "0" the amounts are scaled by diamond2m_x. Its value "1.5"
            // turns 200, 1000 and 2000 into 300, 1500 and 3000. parseDouble throws if the key is
            // missing or not a number.
            double diamond2m_x = Double.parseDouble(AppActivity.abtestMap.get("diamond2m_x"));
            v2 *= diamond2m_x;
            v3 *= diamond2m_x;
            v4 *= diamond2m_x;
        }

        this.tvD2M1.setText(AppActivity.formatMoney(v2));
        this.tvD2M2.setText(AppActivity.formatMoney(v3));
        this.tvD2M3.setText(AppActivity.formatMoney(v4));

        // Labels longer than nine characters drop to text size 10 sp so they fit on the button.
        // The dish pack label gets no such check.
        if (starterPackIsland != null && starterPackIsland.length() > 9) {
            this.btnStarter.setTextSize(10);
        }
        this.btnStarter.setText(starterPackIsland);
        String megaPackIsland = AppActivity.defProductNumMap.get("mega_pack_island");
        if (megaPackIsland != null && megaPackIsland.length() > 9) {
            this.btnMega.setTextSize(10);
        }
        this.btnMega.setText(megaPackIsland);
        String mdStr = AppActivity.defProductNumMap.get("material_pack_island");
        if (mdStr != null && mdStr.length() > 9) {
            this.btnMaterial.setTextSize(10);
        }
        this.btnMaterial.setText(mdStr);
        // Each pack button passes its product id to chargeFun; the same id keys its price label
        // above.
        this.btnStarter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("starter_pack_island");
            }
        });
        String dishStr = AppActivity.defProductNumMap.get("dish_pack_island");
        this.btnDishPack.setText(dishStr);
        this.btnDishPack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("dish_pack_island");
            }
        });
        this.btnMega.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("mega_pack_island");
            }
        });
        this.btnMaterial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("material_pack_island");
            }
        });
        this.btnNoAds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("no_ads_island");
            }
        });
        // Grants ad diamonds through one of three paths. _isScreen "1" or the free grant report at
        // once without an ad and start no cooldown. Owning no-ads or deluxe also reports at once,
        // but as a watched ad, and starts the cooldown. Otherwise an ad is requested through
        // NativeBridge and the reward waits for its result.
        this.btnAdDiamondCd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This check comes before every path, so even the free grant is refused once the
                // count is below 1. Toast duration 0 is LENGTH_SHORT.
                if (AppActivity.shopDiamondNum < 1) {
                    Toast.makeText(ShopFragment.this.getActivity(), ShopFragment.this.getResources().getString(R.string.lands_remaining_text) + AppActivity.shopDiamondNum, 0).show();
                    return;
                }
                // Disabled before any grant or ad request so a second tap cannot start another. If
                // the ad result is not 1, it is enabled again for another try.
                btnAdDiamondCd.setEnabled(false);
                if (AppActivity._isScreen.equals("1")) {
                    ShopFragment.this.dismiss();
                    // reopen is "1" only when clickShop is "shop-clickicon" or
                    // "shop-clickdiamond"; any other cause gives "0".
                    String reopen = !AppActivity.clickShop.equals("shop-clickicon") && !AppActivity.clickShop.equals("shop-clickdiamond") ? "0" : "1";
                    // The callback reads free before it is reset to "0" two lines down, so a free
                    // grant is reported with "1".
                    AppActivity.callCocosMethod("window.newCallNative.callbackDiamond", ShopFragment.this.getAdCallback(AppActivity.free, reopen));
                    setBtnAdDiamondCd();
                    AppActivity.free = "0";
                } else {
                    if (AppActivity.free.equals("1")) {
                        ShopFragment.this.dismiss();
                        String reopen = !AppActivity.clickShop.equals("shop-clickicon") && !AppActivity.clickShop.equals("shop-clickdiamond") ? "0" : "1";
                        AppActivity.callCocosMethod("window.newCallNative.callbackDiamond", ShopFragment.this.getAdCallback(AppActivity.free, reopen));
                        setBtnAdDiamondCd();
                        AppActivity.free = "0";
                    } else if (AppActivity.shouldRemoveAd || AppActivity.shouldDeluxePack) {
                        Log.i("xxoo_haidao_fy", AppActivity.clickShop);
                        AppActivity.pushRewardAdEvent(AppActivity.chargeOpenPname);
                        String reopen = !AppActivity.clickShop.equals("shop-clickicon") && !AppActivity.clickShop.equals("shop-clickdiamond") ? "0" : "1";
                        AppActivity.callCocosMethod("window.newCallNative.callbackDiamond", ShopFragment.this.getAdCallback("0", reopen));
                        if (!AppActivity.abtestMap.get("disable_ad_2_diamond").equals("1")) {
                            if (AppActivity.shopDiamondNum > 0) {
                                // shop_diamond_cold is the cooldown in seconds. parseInt throws if
                                // it is missing or not an integer, and this listener is outside
                                // the catch in onCreateView.
                                AppActivity.countDown = Integer.parseInt(AppActivity.abtestMap.get("shop_diamond_cold"));
                                countDownShopDiamondNum();
                            }
                        }
                        // Runs after countDown is set, so the button takes the cooling state.
                        setBtnAdDiamondCd();
                        ShopFragment.this.dismiss();
                    } else {
                        // The reward is granted only when the request reports 1. Any other result
                        // ends the session and leaves the dialog open with the button enabled.
                        NativeBridge.INSTANCE.requestFor("ad_store", new Function1<Integer, Unit>() {

                            @Override
                            public Unit invoke(Integer integer) {
                                // The session is reset before the result is looked at, for success
                                // and failure alike.
                                NativeBridge.INSTANCE.resetSession();
                                // Comparing the Integer to 1 unboxes it, so the result passed back
                                // must not be null.
                                if (integer == 1) {
                                    Log.i("xxoo_haidao_fy", AppActivity.clickShop);
                                    AppActivity.pushRewardAdEvent(AppActivity.chargeOpenPname);
                                    String reopen = !AppActivity.clickShop.equals("shop-clickicon") && !AppActivity.clickShop.equals("shop-clickdiamond") ? "0" : "1";
                                    AppActivity.callCocosMethod("window.newCallNative.callbackDiamond", ShopFragment.this.getAdCallback("0", reopen));
                                    if (!AppActivity.abtestMap.get("disable_ad_2_diamond").equals("1")) {
                                        if (AppActivity.shopDiamondNum > 0) {
                                            AppActivity.countDown = Integer.parseInt(AppActivity.abtestMap.get("shop_diamond_cold"));
                                            countDownShopDiamondNum();
                                        }
                                    }
                                    setBtnAdDiamondCd();
                                    ShopFragment.this.dismiss();
                                } else {
                                    btnAdDiamondCd.setEnabled(true);
                                }
                                return null;
                            }
                        });
                    }
                }
            }
        });

        // Each exchange tile sends its fixed id to the Cocos side through change. The diamond cost
        // and balance are not handled in this class.
        this.vPlant1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_wood1");
            }
        });
        this.vPlant2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_wood2");
            }
        });
        this.vStone1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_stone1");
            }
        });
        this.vStone2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_stone2");
            }
        });
        this.vMetal1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_steel1");
            }
        });
        this.vMetal2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_steel2");
            }
        });
        // The three dish tiles map to diamond_to_food1, 2 and 3 in the order chicken, pig, crisp.
        this.vDishChicken.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_food1");
            }
        });
        this.vDishPig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_food2");
            }
        });
        this.vDishCrisp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_food3");
            }
        });

        // diamond_to_gold1 to 3 go with the tiles whose labels show the 1, 5 and 10 times amounts
        // computed above.
        this.vD2M1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_gold1");
            }
        });
        this.vD2M2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_gold2");
            }
        });
        this.vD2M3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShopFragment.this.change("diamond_to_gold3");
            }
        });
        // The diamond pack text views serve as their own buttons, each passing the id that keyed
        // its price label.
        this.tvBuyDiamond6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("diamod_6_island");
            }
        });
        this.tvBuyDiamond5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("diamod_5_island");
            }
        });
        this.tvBuyDiamond4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("diamod_4_island");
            }
        });
        this.tvBuyDiamond3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("diamod_3_island");
            }
        });
        this.tvBuyDiamond2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("diamod_2_island");
            }
        });
        this.tvBuyDiamond1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("diamod_1_island");
            }
        });
        // Offline pack taps start a purchase even when setOffline1Status already shows the pack as
        // unlocked.
        this.btnOffline1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("offline_1_island");
            }
        });
        this.btnOffline2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppActivity.chargeFun("offline_2_island");
            }
        });

        // Ownership is applied last, so the unlocked look replaces the price text set above for
        // every pack already owned.
        if (AppActivity.shouldMegaPack) {
            changeMegaPack();
        }
        if (AppActivity.shouldStarterPack) {
            changeStarterPack();
        }
        if (AppActivity.shouldMaterialPack) {
            changeMaterialPack();
        }
        if (AppActivity.shouldDishPack) {
            changeDishPack();
        }
    }

    /**
     * An owned first offline pack shows no text and the unlocked art; otherwise it shows its price
     * on the orange background. Nothing happens before a shop is built.
     */
    public static void setOffline1Status() {
        if (btnOffline1 == null) {
            return;
        }
        if (AppActivity.shouldOffline1) {
            btnOffline1.setText("");
            btnOffline1.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_unlocked"));
        } else {
            btnOffline1.setText(AppActivity.defProductNumMap.get("offline_1_island"));
            btnOffline1.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_orange_pack_bg"));
        }
    }

    /**
     * Same rule as setOffline1Status for the second offline pack.
     */
    public static void setOffline2Status() {
        if (btnOffline2 == null) {
            return;
        }
        if (AppActivity.shouldOffline2) {
            btnOffline2.setText("");
            btnOffline2.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_unlocked"));
        } else {
            btnOffline2.setText(AppActivity.defProductNumMap.get("offline_2_island"));
            btnOffline2.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_orange_pack_bg"));
        }
    }

    /**
     * The no-ads row is visible only under business_type "0", the reverse of the ad-for-diamonds
     * row in setBtnAdDiamondCd. Owning either no-ads or deluxe shows it as unlocked.
     */
    public static void setNoAdsStatus() {
        if (noAdsLayout == null || btnNoAds == null) {
            return;
        }
        if (AppActivity.abtestMap.get("business_type").equals("0")) {
            noAdsLayout.setVisibility(View.VISIBLE);
        } else {
            noAdsLayout.setVisibility(View.GONE);
        }
        if (AppActivity.shouldRemoveAd || AppActivity.shouldDeluxePack) {
            btnNoAds.setText("");
            btnNoAds.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_unlocked"));
        } else {
            btnNoAds.setText(AppActivity.defProductNumMap.get("no_ads_island"));
            btnNoAds.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_green_pack_pg"));
        }
    }

    private void change(String charge) {
        // Sends the id twice as two quoted JS string arguments. "diamond_to_wood1" becomes the
        // argument text "diamond_to_wood1", "diamond_to_wood1". The ids are fixed literals without
        // quotes, which keeps that text well formed.
        AppActivity.callCocosMethod("window.newCallNative.callbackCharge", "\"" + charge + "\", \"" + charge + "\"");
    }

    /**
     * Marks the pack as owned by clearing its price and setting the unlocked art. It does nothing
     * before a shop is built; the next three methods do the same for their packs.
     */
    public static void changeDishPack() {
        if (btnDishPack != null) {
            btnDishPack.setText("");
            btnDishPack.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_unlocked"));
        }
    }

    public static void changeMegaPack() {
        if (btnMega != null) {
            btnMega.setText("");
            btnMega.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_unlocked"));
        }
    }

    public static void changeStarterPack() {
        if (btnStarter != null) {
            btnStarter.setText("");
            btnStarter.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_unlocked"));
        }
    }

    public static void changeMaterialPack() {
        if (btnMaterial != null) {
            btnMaterial.setText("");
            btnMaterial.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_unlocked"));
        }
    }


    /**
     * Builds the JSON argument for callbackDiamond, for example {"free":"0","reopen":"1"}; the
     * second parameter is stored under "reopen". On an exception the empty string is returned and
     * still passed to the JS call.
     */
    private String getAdCallback(String free, String showRateDialog) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("free", free);
            jsonObject.put("reopen", showRateDialog);
            Log.i("xxoo_haidao_fy", "getAdCallback json:" + jsonObject);
            return jsonObject.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Ticks once a second until local midnight: until the time left rounds down to zero, or grows
     * again because a late tick came after midnight, when it starts again near 86399.
     */
    private void countDown() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Remaining time is read from the clock on every tick rather than decremented, so
                // late ticks do not make the display drift. At 22:30:00 the label reads 01:30:00.
                int remain = getTodayRemainSecondNum();
                String format = getSecondFormat(remain);
                // Example: a tick at 23:59:59.5 gets remain 0 after truncation and enables the
                // button. A tick at 00:00:00.5 instead gets 86399, larger than the last value of
                // 1, and takes the same branch.
                if (format.equals("00:00:00") || remain > lastRemain) {
                    // Resetting lastRemain lets a later countDown call compare from scratch
                    // instead of against the old day's value.
                    lastRemain = Integer.MAX_VALUE;
                    btnAdDiamondCd.setText("");
                    btnAdDiamondCd.setEnabled(true);
                    btnAdDiamondCd.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_ad_diamond"));
                } else {
                    lastRemain = remain;
                    btnAdDiamondCd.setText(format);
                    btnAdDiamondCd.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gray_bg"));
                    btnAdDiamondCd.setEnabled(false);
                    // Adds 6 pixels of bottom padding to the label on every tick.
                    btnAdDiamondCd.setPadding(0, 0, 0, 6);
                    countDown();
                }
            }
        }, 1000);
    }

    /**
     * 距离次日剩余秒数
     */
    private int getTodayRemainSecondNum() {
        long curTime = System.currentTimeMillis();
        // Calendar.getInstance uses the default time zone, so adding a day and zeroing the time
        // fields gives the next local midnight.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        long tomorrowTime = tomorrow.getTimeInMillis();
        // Integer division drops the partial second. At 22:30:00.000 this returns 5400, and 5400.9
        // seconds left also yields 5400.
        int second = (int) ((tomorrowTime - curTime) / 1000);
        return second;
    }

    /**
     * 秒数格式化为 00:00:00
     */
    public static String getSecondFormat(long sec) {
        // Example: 3725 gives 1 hour, 2 minutes and 5 seconds, formatted "01:02:05". Hours are not
        // wrapped at 24, so 90000 gives "25:00:00".
        int time = (int) sec;
        int hour = time / 3600;
        int minute = (time - hour * 3600) / 60;
        int second = time - hour * 3600 - minute * 60;
        // Each part gets a leading zero only when below 10, so two-digit values print as they are.
        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String minuteStr = minute < 10 ? "0" + minute : minute + "";
        String secondStr = second < 10 ? "0" + second : second + "";
        return hourStr + ":" + minuteStr + ":" + secondStr; //时:分:秒
    }
}
