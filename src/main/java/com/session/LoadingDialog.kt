/*
 * Shows a progress dialog that the user cannot cancel, with its content inflated from a layout
 * that UIManager looks up by name and a text view whose message can be changed later. The
 * companion keeps one dialog and reuses it while AppContext.activity stays the same.
 */
package com.session

import org.cocos2dx.javascript.ui.UIManager
import android.app.ProgressDialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

class LoadingDialog : ProgressDialog(AppContext.activity) {

    private val activity = AppContext.activity

    private var messageView: TextView? = null

    private fun setupView() {
        super.setCancelable(false)
        super.setCanceledOnTouchOutside(false)

        // If the layout or view lookup fails, the error is logged and messageView can stay null,
        // so later updates change nothing.
        try {
            val layoutName = Decoders.decode(byteArrayOf(), byteArrayOf(9))
            val msgName = Decoders.decode(byteArrayOf(), byteArrayOf())

            val root = layoutInflater.inflate(UIManager.getLayout(context, layoutName), null)

            messageView = root.findViewById<TextView>(UIManager.getID(context, msgName))
            super.setContentView(root)
        } catch (e: Throwable) {
            AppLog.instance.reportError(e)
        }

        // The window is set to wrap its content whether or not inflation succeeded.
        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
    }

    /**
     * Null and empty input both clear the text, and when messageView is null the call does
     * nothing.
     */
    fun updateMessage(msg: String?) {
        if (msg == null || msg.length == 0) {
            messageView?.text = ""
        } else {
            messageView?.text = msg
        }
    }

    companion object {
        private var instance: LoadingDialog? = null

        // One dialog per activity: a new activity gets a new dialog, and the old one's is let go
        fun getInstance(): LoadingDialog =
            instance?.takeIf { it.activity === AppContext.activity } ?: LoadingDialog().also { instance = it }
    }
}
