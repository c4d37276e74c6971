package com.session

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback

/** Fire-and-forget callback — discards the response immediately. */
internal class NoOpCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf()).forEach { }
    }
    override fun onResponse(call: Call, response: okhttp3.Response) {
        StringDecoder.decode(byteArrayOf(), byteArrayOf()).forEach { }
        response.close()
    }
}
