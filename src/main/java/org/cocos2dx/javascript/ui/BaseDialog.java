/*
 * Base DialogFragment for game dialogs. Callers set flags, callbacks and a background through
 * setters before showing. onCreateDialog then builds a single MyDialog: its theme, background,
 * size, system UI and back-key handling depend on those settings, and it wraps an empty
 * FrameLayout. Subclasses supply their content through onCreateView. A touch that cancels the
 * dialog is reported to an optional callback, and showAllowingStateLoss adds the fragment with a
 * commit that tolerates saved state. setGravity and setDialogWidth use the dialog field directly,
 * so they need onCreateDialog to have run first.
 */
package org.cocos2dx.javascript.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseDialog extends DialogFragment
{
	/**
	 * True by default, so the back key calls onBackPressed, which dismisses. When false, the back
	 * key is consumed and nothing else happens.
	 */
	protected boolean mDisableBackPress = true;
	private FrameLayout root;
	private MyDialog dialog;
	private GameDefCallback callBack;
	private GameLoginCallback loginCallBack;
	private Bundle bundleInfo;
	/**
	 * Only read when onCreateDialog builds the dialog, so changing it afterwards does not affect
	 * an existing dialog.
	 */
	private boolean mEnableTouchCancel = false;
	private String viewType = "";
	private  boolean isFullScreen = false;
	private boolean isShowEditText = false;
	
	/**
	 * A resource id, not a color value, because it is passed to setBackgroundDrawableResource. If
	 * the resource fails to load, the background falls back to transparent.
	 */
	private int dialogBackgroundColor = android.R.color.transparent; 

	protected abstract int getLayoutResId();

	public BaseDialog()
	{
	}

	public void disableBackPress(boolean disableBackPress)
	{
		mDisableBackPress = disableBackPress;
	}

	public void setEnableTouchCancel(boolean enable)
	{
		mEnableTouchCancel = enable;
	}

	public void setViewType(String type)
	{
		viewType = type;
	}

	public void setCallBack(GameDefCallback callback)
	{
		this.callBack = callback;
	}

	public void setCallBack(GameLoginCallback callback)
	{
		this.loginCallBack = callback;
	}

	public void setBundleInfo(Bundle bundle)
	{
		this.bundleInfo = bundle;
	}
	
	public void setGravity(int gravity)
	{
		Window window = dialog.getWindow();
		window.setGravity(gravity);
	}

	public void setFullScreen(boolean enable)
	{
        isFullScreen = enable;
	}

	public void setShowEditText(boolean showEditText)
	{
		isShowEditText = showEditText;
	}
	
	public void setDialogBackgroundColor(int color)
	{
		dialogBackgroundColor = color;
	}

	/**
	 * MyDialog invokes this with 0 and null when a touch cancels the dialog.
	 */
	private GameDefCallback cancelCallBack;
	public void setTouchCancelCallBack(GameDefCallback callback)
	{
		this.cancelCallBack = callback;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment attaches the returned view itself.
		View rootView = inflater.inflate(getLayoutResId(), container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Dismissed while its view was built (the dialogs' error path): there is no dialog to fill
		if (getDialog() == null) setShowsDialog(false);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Later calls return the first dialog, so theme and window settings are applied only once;
		// settings changed afterwards are not applied again.
		if (dialog != null) return dialog;
		root = new FrameLayout(getActivity());
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Checks the theme in order. isShowEditText wins with the Holo dialog theme. Next, a host
		// window with FLAG_FULLSCREEN, then isFullScreen, each gets the translucent fullscreen
		// theme. Otherwise the default theme is used. Example: isShowEditText true in a fullscreen
		// activity still gets Holo.
		if (isShowEditText){
            dialog = new MyDialog(getActivity(), android.R.style.Theme_Holo_Dialog);
        }else if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			dialog = new MyDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		} else if (isFullScreen) {
            dialog = new MyDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }else {
			dialog = new MyDialog(getActivity());
		}
		dialog.setCanceledOnTouchOutside(mEnableTouchCancel);
		
		// The window feature has to be requested before setContentView. Clearing FLAG_DIM_BEHIND
		// leaves the screen behind the dialog undimmed.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(root);
		// The start_protocol type looks up a named color resource at runtime. Any Throwable from
		// that lookup or from setting the background falls back to transparent.
		if (viewType.equals("start_protocol"))
		{
			try 
			{
				dialog.getWindow().setBackgroundDrawableResource(UIManager.getColor(getActivity(), "protocol_background"));
			}
			catch (Throwable e) 
			{
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}
			
		}
		else
		{
			try {
				dialog.getWindow().setBackgroundDrawableResource(dialogBackgroundColor);
			} catch (Throwable e) {
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}
		}
		
		// The window fills the screen; setDialogWidth can shrink it later.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		
		// Navigation is hidden when the host activity is fullscreen or isFullScreen is set. API 12
		// to 18 set the flag on the decor view, API 19 and above set it in the window attributes,
		// and API 11 and below leave it unchanged.
		if ((getActivity().getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) == android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN||isFullScreen) 
		{
			if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) // lower api
			{ 
                View v = dialog.getWindow().getDecorView(); 
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); 
            } 
			else if (Build.VERSION.SDK_INT >= 19) 
            { 
                //for new api versions. 
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                //使用非粘性的隐藏
                attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
                window.setAttributes(attributes);
            }

		}

		//解决刘海问题
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			dialog.getWindow().setAttributes(lp);
		}

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() //调用setOnKeyListener
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Only the ACTION_DOWN of back is handled, so the matching ACTION_UP falls through
				// and returns false. Both branches consume the down event.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (mDisableBackPress)
					{
						onBackPressed();
						return true;
					}
					else
					{
						if (!mDisableBackPress)
						{
							return true;
						}
					}
				}
				return false;
			}
		});
		return dialog;
	}

	/**
	 * Subclasses can override this to change what the back key does when mDisableBackPress is
	 * true.
	 */
	protected void onBackPressed()
	{
		this.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	@Override
	public void dismiss()
	{
		// Any Throwable from the framework dismiss is swallowed, so callers never see a failure
		// from it.
		try
		{
			super.dismiss();
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * When no login callback was set, returns a fresh no-op stub that is not stored, so callers
	 * can invoke the result without a null check.
	 */
	public GameLoginCallback getLoginCallBack()
	{
		GameLoginCallback loginCallBack = this.loginCallBack;
		if (loginCallBack == null)
		{
			return new GameLoginCallback(){
				@Override
				public void onLoginFinished(int result, JSONObject jsonObject)
				{
				}
				@Override
				public void onChargeFinished(int result, JSONObject jsonObject)
				{
				}
			};
		}
		return loginCallBack;
	}

	/**
	 * Same fallback as the login getter: a new no-op callback on each call when none was set.
	 */
	public GameDefCallback getCallBack()
	{
		GameDefCallback callBack = this.callBack;
		if (callBack == null)
		{
			return new GameDefCallback(){
				@Override
				public void onFinished(int result, JSONObject data)
				{
				}
			};
		}
		return callBack;
	}

	public Bundle getBundleInfo()
	{
		return bundleInfo;
	}

	/**
	 * The first argument becomes the width and the second the height, and a non-positive value
	 * becomes MATCH_PARENT. Example: (600, 0) gives 600 px wide and full height.
	 */
	public void setDialogWidth(int left, int top)
	{
		if (left <= 0)
			left = ViewGroup.LayoutParams.MATCH_PARENT;
		if (top <= 0)
			top = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setLayout(left, top);
	}

	public class MyDialog extends Dialog
	{

		public MyDialog(Context context, int themeResId)
		{
			super(context, themeResId);
		}

		public MyDialog(Context context) 
		{
			super(context);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// True only when the touch cancelled the dialog (touch cancel on, a tap outside)
			boolean cancelled = super.onTouchEvent(event);
			// The callback fires only after the framework has handled the touch, and the
			// framework's result is returned unchanged.
			if (cancelled && cancelCallBack != null)
				cancelCallBack.onFinished(0, null);

			return cancelled;
		}
	}

	@Override  
	public void onDestroyView() 
	{  
		super.onDestroyView();  
	}


	@Override
	public void onStart()
	{
		super.onStart();
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}


	public void setInputText(String inputText)
	{

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resets mDismissed through reflection, then adds the fragment with commitAllowingStateLoss,
	 * which does not throw when the activity has already saved its state. Reflection failures are
	 * ignored and the commit still happens.
	 */
	public  void showAllowingStateLoss(FragmentManager manager, String tag)
	{
		try {
			Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
		} catch (NoSuchFieldException | IllegalAccessException e) {


		}
		try {
			Field field2 = DialogFragment.class.getDeclaredField("");
            field2.setAccessible(true);
            field2.set(this, true);
		} catch (NoSuchFieldException | IllegalAccessException e) {


		}

		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(this, tag);
		transaction.commitAllowingStateLoss();
	}

}
