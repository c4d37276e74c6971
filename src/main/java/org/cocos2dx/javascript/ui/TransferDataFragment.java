/*
 * Shows a cloud-storage dialog with save, load and buy actions for game data. The storage views
 * are held in static fields, so the static setStorageStatus can switch between the buy and save
 * layouts without an instance; initData calls it once after initView has set those fields. Save
 * and load run GlTransfer on the GL thread. Load asks the player through showDialog before
 * overwriting, then exits the process. Buy starts the storage_island charge through AppActivity.
 */
package org.cocos2dx.javascript.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.session.GlTransfer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.zenvatia.demo.R;
import org.cocos2dx.javascript.AppActivity;

public class TransferDataFragment extends BaseDialog {

    private FrameLayout rootView;
    private View vExit;
    private Button btnSave;
    private Button btnLoad;
    /**
     * These fields are static, so they point at the views of the most recently built dialog and
     * stay set after it closes, until another build replaces them.
     */
    private static Button btnBuy;
    private static RelativeLayout layoutStorageBuy;
    private static RelativeLayout layoutStorageSave;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Built once; later onCreateView calls reuse the same views and listeners.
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
        View root = LayoutInflater.from(getActivity()).inflate(UIManager.getLayout(getActivity(), "fm_transfer_data_layout"), null);
        vExit = root.findViewById(UIManager.getID(getActivity(), "v_exit"));
        btnSave = root.findViewById(UIManager.getID(getActivity(), "btn_save"));
        btnLoad = root.findViewById(UIManager.getID(getActivity(), "btn_load"));
        btnBuy = root.findViewById(UIManager.getID(getActivity(), "btn_buy"));
        layoutStorageBuy = root.findViewById(UIManager.getID(getActivity(), "rel_storage_buy_layout"));
        layoutStorageSave = root.findViewById(UIManager.getID(getActivity(), "rel_storage_layout"));
        rootView.addView(root);
    }

    private void initData() {
        // Runs after initView has set the static views, so the early return in setStorageStatus is
        // not taken.
        setStorageStatus();
        vExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only starts the charge; nothing in this listener refreshes the storage
                // layout.
                AppActivity.chargeFun("storage_island");
            }
        });

        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading runs on the GL thread. The first callback asks the player to confirm an
                // overwrite; the second shows a toast on the UI thread and ends the process once
                // the toast has been shown.
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The confirm callback from GlTransfer goes to showDialog, which answers
                        // it from the UI thread rather than from the GL thread this call starts
                        // on.
                        GlTransfer.glTransferLoad(new Function1<Function1<? super Boolean, Unit>, Unit>() {
                            @Override
                            public Unit invoke(Function1<? super Boolean, Unit> unitFunction1) {
                                showDialog(unitFunction1);
                                return null;
                            }
                        }, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                AppActivity.app.runOnUiThread(() -> {
                                    Toast.makeText(AppActivity.app, getResources().getString(R.string.game_exiting), Toast.LENGTH_LONG).show();

                                    // This ends the whole process after the long toast's 3.5 s.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 3500);
                                });
                                return null;
                            }
                        });
                    }
                });


            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cocos is asked to save first, with an empty argument, and then the native save
                // is queued on the GL thread.
                AppActivity.callCocosMethod("window.newCallNative.saveCloud", "");
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        GlTransfer.glTransferSave(new Function1<Integer, Unit>() {
                            @Override
                            public Unit invoke(Integer integer) {
                                // The result code is only logged, so the player gets no feedback
                                // from this dialog.
                                Log.i("xxoo_haidao_fy", "glTransferSave ret:" + integer);
                                return null;
                            }
                        },false);
                    }
                });
            }
        });
    }

    /**
     * Returns early until initView has set all three static views, so a call before the dialog is
     * first built does nothing.
     */
    public static void setStorageStatus(){
        if (btnBuy == null || layoutStorageSave == null || layoutStorageBuy == null) {
            return;
        }
        // The button label is the storage_island entry in defProductNumMap.
        btnBuy.setText(AppActivity.defProductNumMap.get("storage_island"));
        // The storage_buy test value picks the layout: "1" shows save when shouldStorage is set
        // and buy otherwise, "0" always shows save, and any other value leaves the visibility
        // unchanged.
        if (AppActivity.abtestMap.get("storage_buy").equals("1")) {
            if (AppActivity.shouldStorage) {
                layoutStorageBuy.setVisibility(View.GONE);
                layoutStorageSave.setVisibility(View.VISIBLE);
            } else {
                layoutStorageSave.setVisibility(View.GONE);
                layoutStorageBuy.setVisibility(View.VISIBLE);
            }
        } else if (AppActivity.abtestMap.get("storage_buy").equals("0")) {
            layoutStorageBuy.setVisibility(View.GONE);
            layoutStorageSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts an overwrite confirmation to the UI thread. No passes false and Yes passes true to the
     * GlTransfer callback before the alert closes. Closing the alert without pressing a button
     * never calls the callback.
     */
    private void showDialog(Function1<? super Boolean, Unit> unitFunction1) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The alert is built on AppActivity.app as its context, not on this fragment's
                // context.
                AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.app, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.game_success));
                builder.setMessage(getResources().getString(R.string.over_write));
                builder.setNegativeButton(getResources().getString(R.string.game_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        unitFunction1.invoke(false);
                        di.dismiss();

                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.game_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        unitFunction1.invoke(true);
                        di.dismiss();

                    }
                });
                builder.show();
            }
        });
    }
}
