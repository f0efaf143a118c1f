package com.fenletec.parent.sync

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenletec.shared.net.FcmRegistrar

/**
 * Wake-on-push: an incoming FCM message only triggers a pull, and a rotated
 * token is re-registered before pulling again.
 */
class ParentMessagingService : FirebaseMessagingService() {

    /**
     * Message contents are ignored; any push, whatever its payload, only starts a pull.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        Log.i(TAG, "push received — pulling now")
        ParentSync.pullAsync(this)
    }

    override fun onNewToken(token: String) {
        // The token rotated: drop the old registration so the next pull
        // registers the new one.
        Log.i(TAG, "FCM token rotated")
        FcmRegistrar.invalidate(this)
        // Runs after invalidate, so this pull finds no registration and registers the new token.
        ParentSync.pullAsync(this)
    }

    private companion object {
        const val TAG = "PPParentFcm"
    }
}
