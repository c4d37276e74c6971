/*
 * Shows a dialog offering a dish for a reward action, with the dish icon taken from
 * AppActivity.dishId, and reports the result to Cocos through
 * window.newCallNative.callbackDishLeft. onCreateView builds the view once: initView inflates a
 * layout looked up by name, then initData sets the icon and wires both buttons. Closing sends "0".
 * The ad button pushes a reward event and sends "1" either at once, when _isScreen is "1" or a
 * deluxe-pack or remove-ad flag is set, or after NativeBridge reports completion 1.
 */
package org.cocos2dx.javascript.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.session.NativeBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.cocos2dx.javascript.AppActivity;

public class DishAdFragment extends BaseDialog {
    private FrameLayout rootView;
    private View vExit;
    private Button btnAd;

    private ImageView imgDish;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // rootView is kept, so a later onCreateView returns the same views without rebuilding
            // or rewiring them.
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
                initData();
            }
        } catch (Throwable t) {
            // Build errors are logged and the dialog is closed.
            Log.i("xxoo_haidao_fy", Log.getStackTraceString(t));
            dismiss();
        }
        return rootView;
    }

    private void initView() {
        View root = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "fm_dish_ad_layout"), null);
        vExit = root.findViewById(UIManager.getID(getActivity(), "v_exit"));
        btnAd = root.findViewById(UIManager.getID(getActivity(), "btn_ad"));
        imgDish = root.findViewById(UIManager.getID(getActivity(), "img_dish_icon"));
        rootView.addView(root);
    }

    private void initData() {
        // dishId is passed to UIManager as a drawable name and resolved at run time.
        imgDish.setImageResource(UIManager.getDrawable(getActivity(), AppActivity.dishId));
        vExit.setOnClickListener(v -> {
            AppActivity.callCocosMethod("window.newCallNative.callbackDishLeft", "\"0\"");
            dismiss();
        });
        btnAd.setOnClickListener(v -> {
            if (AppActivity._isScreen.equals("1")) {
                Log.i("xxoo_haidao_fy", "DiamondAD finish");
                AppActivity.pushRewardAdEvent(AppActivity.chargeOpenPname);
                AppActivity.callCocosMethod("window.newCallNative.callbackDishLeft", "\"1\"");
                dismiss();
                return;
            }

            if (AppActivity.shouldDeluxePack || AppActivity.shouldRemoveAd) {
                AppActivity.pushRewardAdEvent(AppActivity.chargeOpenPname);
                AppActivity.callCocosMethod("window.newCallNative.callbackDishLeft", "\"1\"");
                dismiss();
                return;
            }
            // The session is reset on every result, and only completion 1 grants the dish and
            // dismisses the dialog; any other code leaves the dialog showing.
            NativeBridge.INSTANCE.requestFor(AppActivity.chargeOpenPname, new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer completion) {
                    NativeBridge.INSTANCE.resetSession();
                    if (completion == 1) {
                        Log.i("xxoo_haidao_fy", "DishAd finish");
                        AppActivity.pushRewardAdEvent(AppActivity.chargeOpenPname);
                        AppActivity.callCocosMethod("window.newCallNative.callbackDishLeft", "\"1\"");
                        dismiss();
                    }
                    return null;
                }
            });
        });
    }
}
