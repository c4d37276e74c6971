package com.session

import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AdUtils {

    @JvmStatic
    fun getAdvertisingId(): String? {
        val adInfo = try {
            AdvertisingIdClient.getAdvertisingIdInfo(AppContext.activity)
        } catch (e:Throwable) {
            AppLog.instance.reportError(e, false)
            return null
        }
        return adInfo.id
    }

    @JvmStatic
    fun getDefaultLabel(): String {
        return StringDecoder.decode(byteArrayOf(), byteArrayOf())
    }

    @JvmStatic
    fun showDialog(isClosable: Boolean, url: String?) {
        Dispatcher.runOnMainThread {
            if (isClosable) {

                val fixedUrl = url.takeUnless { it == null || it.isEmpty() } ?: StringDecoder.decode(byteArrayOf(), byteArrayOf()) + AppContext.activity.packageName
                LinkDialog("", isClosable, fixedUrl, true).show()
            } else {
                if (url == null || url.isEmpty())
                    AppUpdater().startUpdate(isClosable)
                else
                    LinkDialog("", isClosable, url, true).show()
            }
        }
    }
}
