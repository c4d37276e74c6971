/*
 * Supplies the event dispatchers and pipeline stages to wire up. Defaults.defaultSinks is
 * available to implementers that have no sinks.
 */
package com.session;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public interface SinkProvider {

    public final class Defaults {
        @NotNull
        public static List<EventDispatcher<?>> defaultSinks(@NotNull SinkProvider sinkProvider) {
            // Kotlin's emptyList is read-only, so callers cannot add to it.
            return CollectionsKt.emptyList();
        }
    }

    @NotNull
    List<EventDispatcher<?>> getSinks();

    @NotNull
    List<PipelineStage<?, ?>> getStages();
}
