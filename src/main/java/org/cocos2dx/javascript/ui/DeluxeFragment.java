/*
 * Shows a deluxe pack purchase dialog. onCreateView builds the content once into a FrameLayout and
 * wires two buttons: an exit button that dismisses and a charge button that passes the pack id to
 * AppActivity.chargeFun. The charge button's text and background follow
 * AppActivity.shouldDeluxePack. The button is kept in a static field so setDeluxeButtonStatus can
 * refresh it from outside any instance.
 */
package org.cocos2dx.javascript.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.zenvatia.demo.R;
import org.cocos2dx.javascript.AppActivity;

/**
 * Dialog offering the deluxe pack purchase.
 */
public class DeluxeFragment extends BaseDialog {
	
	private FrameLayout rootView;
	
	private static Button btnChargeDeluxe;

	private Button vExit;

	@Override
	protected int getLayoutResId()
	{
		// Never used for inflation, because onCreateView is overridden and builds its own layout.
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	try {
            // Content is built only on the first call, so a recreated view reuses the same
            // FrameLayout. A failure while building is logged and dismisses the dialog, and the
            // possibly partial root is still returned.
            if (rootView == null) 
            {
                rootView = new FrameLayout(getActivity());
				initView();
                initData();
            }
        } catch (Throwable e) {
            Log.i("",Log.getStackTraceString(e));
            DeluxeFragment.this.dismiss();
        }
		return rootView;
    }

	private void initView()
	{
        // The layout and view ids are looked up by name at runtime. Inflating with a null parent
        // leaves layout params to addView.
        View _view =  LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "fm_deluxe_view_layout"), null);

		btnChargeDeluxe = _view.findViewById(UIManager.getID(getActivity(), "btn_deluxe_charge")); 
		vExit = _view.findViewById(UIManager.getID(getActivity(), "v_exit")); 
		rootView.addView(_view);
	};

	private void initData()
	{
		setDeluxeButtonStatus();
		vExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p1)
			{				
				DeluxeFragment.this.dismiss();
			}
		});
		btnChargeDeluxe.setOnClickListener(new View.OnClickListener()   
		{
				@Override
				public void onClick(View v)
				{
                    AppActivity.chargeFun("deluxe_pack_island");
				}	
		});
	}

	/**
	 * Does nothing until initView has stored the button. When shouldDeluxePack is true, shows the
	 * unlocked text on a gray background; otherwise shows the text mapped to the pack id in
	 * defProductNumMap on a red background.
	 */
	public static void setDeluxeButtonStatus()
	{
		if (btnChargeDeluxe == null)
		{
		    Log.i("","setDeluxeButtonStatus is null");
			return;
		}
		Log.i("","setDeluxeButtonStatus");
		if (AppActivity.shouldDeluxePack)
		{
		    Log.i("","setDeluxeButtonStatus true");
			btnChargeDeluxe.setText(AppActivity.app.getResources().getString(R.string.game_unlocked));
			btnChargeDeluxe.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_gray_bg"));
		}
		else
		{
		    Log.i("","setDeluxeButtonStatus false");
			btnChargeDeluxe.setText(AppActivity.defProductNumMap.get("deluxe_pack_island"));
			btnChargeDeluxe.setBackgroundResource(UIManager.getDrawable(AppActivity.app, "btn_red_bg"));
		}
	}
}
