package com.session

import org.cocos2dx.javascript.ui.UIManager
import android.app.ProgressDialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

class LoadingDialog : ProgressDialog(AppContext.activity) {

    private var messageView: TextView? = null

    private fun setupView() {
        super.setCancelable(false)
        super.setCanceledOnTouchOutside(false)

        try {
            val layoutName = Decoders.decode(byteArrayOf(), byteArrayOf(9))
            val msgName = Decoders.decode(byteArrayOf(), byteArrayOf())

            val root = layoutInflater.inflate(UIManager.getLayout(context, layoutName), null)

            messageView = root.findViewById<TextView>(UIManager.getID(context, msgName))
            super.setContentView(root)
        } catch (e: Throwable) {
            AppLog.instance.reportError(e)
        }

        val lp = window!!.attributes
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupView()
    }

    fun updateMessage(msg: String?) {
        if (msg == null || msg.length == 0) {
            messageView?.text = ""
        } else {
            messageView?.text = msg
        }
    }

    companion object {
        private val lazyInstance: Lazy<LoadingDialog> = lazy { LoadingDialog() }
        fun getInstance(): LoadingDialog = lazyInstance.value
    }
}
