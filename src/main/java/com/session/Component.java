/*
 * Contract for a unit that loads and shows content for a CachedAd and reports its title, summary,
 * ready state and closed state. Only bind has a default body.
 */
package com.session;

import org.jetbrains.annotations.NotNull;

public interface Component {

    public final class Defaults {
        /**
         * Ignores the component, the CachedAd and the label, so a component that keeps the default
         * bind attaches nothing.
         */
        public static void bindDefault(@NotNull Component component, @NotNull CachedAd cachedAd, @NotNull Label label) {
            Decoders.decode(new byte[0], new byte[0]);
            Decoders.decoder.decode(new byte[]{106, 109}, new byte[]{9});
        }

        /**
         * Implementers can delegate isReady here to report that they are never ready.
         */
        public static boolean isReadyDefault(@NotNull Component component) {
            return false;
        }
    }

    default void bind(@NotNull CachedAd cachedAd, @NotNull Label label) { Defaults.bindDefault(this, cachedAd, label); }

    @NotNull
    String getSummary();

    @NotNull
    String getTitle();

    boolean isClosed();

    boolean isReady();

    void show(@NotNull CachedAd cachedAd);

    void load(@NotNull CachedAd cachedAd);
}
