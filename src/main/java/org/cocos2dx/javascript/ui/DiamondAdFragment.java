/*
 * Shows a dialog offering diamonds for a reward action and reports the result to the Cocos script
 * layer through window.newCallNative.callbackDiamondLeft. onCreateView builds the view once:
 * initView inflates a layout found by name, then initData wires the two buttons. Closing sends
 * "0". The ad button sends "1" at once when AppActivity._isScreen is "1" or a remove-ad or
 * deluxe-pack flag is set, and otherwise only after NativeBridge reports completion 1.
 */
package org.cocos2dx.javascript.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.session.NativeBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.cocos2dx.javascript.AppActivity;

public class DiamondAdFragment extends BaseDialog {
    private FrameLayout rootView;
    private View vExit;


    private Button btnAd;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Built once, so later onCreateView calls reuse the same views and listeners.
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
                initData();
            }
        } catch (Throwable t) {
            Log.i("xxoo_haidao_fy", Log.getStackTraceString(t));
            dismiss();
        }
        return rootView;
    }

    private void initView() {
        // The layout and view ids are looked up by name at run time through UIManager.
        View root = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "fm_diamond_ad_layout"), null);
        vExit = root.findViewById(UIManager.getID(getActivity(), "v_exit"));
        btnAd = root.findViewById(UIManager.getID(getActivity(), "btn_ad"));


        rootView.addView(root);
    }


    private void initData() {
        vExit.setOnClickListener(v -> {
            AppActivity.callCocosMethod("window.newCallNative.callbackDiamondLeft", "\"0\"");
            dismiss();
        });
        btnAd.setOnClickListener(v -> {
            // Checked first: when _isScreen is "1", the reward is granted at once, and no reward
            // event is pushed, unlike the paths below.
            if (AppActivity._isScreen.equals("1")) {
                Log.i("xxoo_haidao_fy", "DiamondAD finish");

                AppActivity.callCocosMethod("window.newCallNative.callbackDiamondLeft", "\"1\"");
                dismiss();
                return;
            }

            if (AppActivity.shouldRemoveAd || AppActivity.shouldDeluxePack) {
                Log.i("xxoo_haidao_fy", "DiamondAD finish");
                AppActivity.pushRewardAdEvent(AppActivity.chargeOpenPname);
                AppActivity.callCocosMethod("window.newCallNative.callbackDiamondLeft", "\"1\"");
                dismiss();
                return;
            }
            // The session is reset for every result, but only completion 1 grants the reward and
            // closes the dialog; any other code leaves it open.
            NativeBridge.INSTANCE.requestFor(AppActivity.chargeOpenPname, new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer completion) {
                    NativeBridge.INSTANCE.resetSession();
                    if (completion == 1) {
                        Log.i("xxoo_haidao_fy", "DiamondAD finish");
                        AppActivity.pushRewardAdEvent(AppActivity.chargeOpenPname);
                        AppActivity.callCocosMethod("window.newCallNative.callbackDiamondLeft", "\"1\"");
                        dismiss();
                    }
                    return null;
                }
            });
        });
    }
}
