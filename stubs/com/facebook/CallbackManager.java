// Stand-in for the Facebook SDK's CallbackManager: a token passed when registering callbacks; the stand-in flows answer directly.
package com.facebook;

public interface CallbackManager {
    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            // The object is empty; the SDK's manager passes onActivityResult to registered
            // callbacks.
            return new CallbackManager() {
            };
        }
    }
}
