// Stand-in for the Facebook SDK's MessageDialog: no server; a share completes at once as for a player who sends it,
// with a locally made post id, or fails with a FacebookException when the content has no link.
package com.facebook.share.widget;

import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import java.util.UUID;

public class MessageDialog {
    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Only checks for null; the SDK also checks whether the device can show a dialog for this
     * content.
     */
    public boolean canShow(ShareLinkContent content) {
        return content != null;
    }

    public void show(ShareLinkContent content) {
        FacebookCallback<Sharer.Result> cb = callback;
        if (cb == null) {
            return;
        }
        if (content.getContentUrl() == null || content.getContentUrl().toString().isEmpty()) {
            cb.onError(new FacebookException("Share content has no link"));
        } else {
            cb.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        }
    }
}
