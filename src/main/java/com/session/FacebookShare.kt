/*
 * Shares a web link through the Facebook Messenger message dialog and reports the outcome to the
 * caller as a Boolean. shareLink builds the link content, registers a ShareCallback that maps
 * success to true and cancel or error to false, then shows the dialog. Every failure before the
 * dialog opens also reports false.
 */
package com.session

import android.net.Uri
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog

class FacebookShare {

    /**
     * Adapts the SDK result callback to the Boolean callback; errors are also sent to the app
     * error log.
     */
    private class ShareCallback(
        private val callback: (Boolean) -> Unit
    ) : FacebookCallback<Sharer.Result> {
        override fun onSuccess(result: Sharer.Result) {
            StringCodec.decode(byteArrayOf(), byteArrayOf())
            shareLogger.logDebug { StringCodec.decode(byteArrayOf(), byteArrayOf()) }
            callback(true)
        }

        override fun onCancel() {
            shareLogger.logDebug { StringCodec.decode(byteArrayOf(), byteArrayOf()) }
            callback(false)
        }

        override fun onError(e: FacebookException) {
            StringCodec.decode(byteArrayOf(), byteArrayOf())
            shareLogger.logError { StringCodec.decode(byteArrayOf(), byteArrayOf()) }
            AppLog.instance.reportError(e)
            callback(false)
        }
    }

    // Shares the link through the Messenger dialog; the callback receives whether it succeeded.
    fun shareLink(
        tag: String,
        link: String,
        callback: (Boolean) -> Unit
    ) {
        StringCodec.decode(byteArrayOf(), byteArrayOf())
        StringCodec.decode(byteArrayOf(), byteArrayOf(9))
        StringCodec.decode(byteArrayOf(), byteArrayOf())
        try {
            val uri = Uri.parse(link)
            val linkBuilder = ShareLinkContent.Builder()
                .setContentUrl(uri)
            // An empty tag adds no hashtag; otherwise a tag like "news" becomes "#news".
            if (tag.isNotEmpty()) {
                linkBuilder.setShareHashtag(
                    ShareHashtag.Builder()
                        .setHashtag("#" + tag)
                        .build()
                )
            }
            val content = linkBuilder.build()
            val messageDialog = MessageDialog(AppContext.activity)
            // The callback is registered before show so the dialog's result is routed to
            // ShareCallback.
            messageDialog.registerCallback(
                CallbackFactory.create(),
                ShareCallback(callback)
            )
            if (messageDialog.canShow(content)) {
                messageDialog.show(content)
            } else {
                AppLog.instance.reportError(Exception(StringCodec.decode(byteArrayOf(), byteArrayOf())))
                callback(false)
            }
        } catch (e: Throwable) {
            AppLog.instance.reportError(e)
            callback(false)
        }
    }

    companion object {
        private val shareLogger = TaggedLogger(FacebookLoginProvider::class)
    }
}
