package com.session

import android.app.Activity
import android.content.Intent
import com.safedk.android.utils.Logger

/**
 * Helper for launching a picker activity and reporting its outcome through [TaskDispatch].
 */
internal class PickerHelper(val delegate: ApiClient) {
    /**
     * Sends a request through [FacebookShare] and dispatches its result.
     * @param shareId Share session identifier
     * @param requestId Request identifier passed along with it
     * @param success Id under which the result is dispatched
     */
    fun sendRequest(shareId: (String), requestId: String, success: Int) {
        FacebookShare().shareLink(shareId, requestId) { shared ->
            // Notify about share completion
            TaskDispatch.dispatch(success, if (shared) 1 else 0)
        }
    }

    /**
     * Opens the picker activity.
     * @param shareId Share session identifier
     * @param requestId Text handed to the picker
     * @param success Id under which the result is dispatched
     */
    fun launchPicker(shareId: String, requestId: String, success: Int) {

        // Set up callback for when the picker returns
        val operationId = TaskDispatch.getQueue().subscribe { _: Int, _: Any?, _: Completion ->
            TaskDispatch.dispatch(success, 1, true)
        }

        AppUtils.runSafely(operationId) {
            // Create and configure the intent
            val intent = Intent(Decoders.decode(byteArrayOf(), byteArrayOf())).apply {
                type = Decoders.decode(byteArrayOf(), byteArrayOf(9))
                putExtra(Decoders.decode(byteArrayOf(), byteArrayOf()), requestId)
            }

            // Register this operation to handle the result
            ActivityResultRouter.register(6003, operationId)

            // Launch the picker
            safedkStartActivityForResult(
                AppContext.activity,
                intent,
                6003
            )

            // Mark the dispatch operation as complete
            TaskDispatch.dispatch(operationId, true)
        }
    }

    companion object {
        // Logs the call and skips it when there is no intent
        @JvmStatic
        fun safedkStartActivityForResult(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
