/*
 * Shows a yes/no review prompt. Each button reports the choice as a js_review event through
 * NativeBridge and then closes the dialog. Yes sends tab_a "1" and also refreshes the session,
 * while No sends tab_a "2". onCreateView builds the view once from a layout looked up by name.
 */
package org.cocos2dx.javascript.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.session.NativeBridge;

import java.util.HashMap;
import java.util.Map;

public class StarFragment extends BaseDialog {

    private FrameLayout rootView;
    private Button btnYes;
    private Button btnNo;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (rootView == null) {
                rootView = new FrameLayout(getActivity());
                initView();
                initData();
            }
        } catch (Throwable t) {
            // A build failure closes the dialog, and nothing is logged.
            dismiss();
        }
        return rootView;
    }

    private void initView() {
        View root = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "fm_star_view_layout"), null);
        btnYes = root.findViewById(UIManager.getID(getActivity(), "btn_star_view_yes"));
        btnNo = root.findViewById(UIManager.getID(getActivity(), "btn_star_view_no"));
        rootView.addView(root);
    }

    private void initData() {
        btnNo.setOnClickListener(v -> {
            // A new map is made on each click and carries the single tab_a value.
            Map<String, String> dm = new HashMap<>();
            dm.put("tab_a", "2");
            NativeBridge.INSTANCE.sendEvent("js_review", dm);

            dismiss();
        });

        btnYes.setOnClickListener(v -> {
            Map<String, String> dm = new HashMap<>();
            dm.put("tab_a", "1");
            NativeBridge.INSTANCE.sendEvent("js_review", dm);
            // Only the Yes path refreshes the session, and it does so after the event is sent.
            NativeBridge.INSTANCE.refreshSession();

            dismiss();
        });
    }
}
