/*
 * Base class for a processing stage. It carries a numeric limit, a handler that takes an id, an
 * input and the StateWrapper, an optional label, a queue to which enqueue appends, and an optional
 * tag set. Subclasses decide how a single item is handled and how process drains the stage. This
 * class supplies only queue access and tag filtering through matchesTags.
 */
package com.session;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PipelineStage<T1, T2> {
    public final int limit;

    @NotNull
    public final Function3<Integer, T1, StateWrapper, Unit> handler;

    @Nullable
    public String label;

    @NotNull
    public final ArrayDeque<T2> queue;

    /**
     * A null value means the stage sets no tag requirement, and it matches any set.
     */
    @Nullable
    public Set<Integer> tags;

    public PipelineStage(int i, @NotNull Function3<? super Integer, ? super T1, ? super StateWrapper, Unit> function3) {
        Decoders.decode(new byte[0], new byte[0]);
        this.limit = i;
        // The cast only narrows the wildcard types so the handler can be invoked directly.
        this.handler = (Function3<Integer, T1, StateWrapper, Unit>) function3;
        this.queue = new ArrayDeque<>();
    }

    public final void setLabel(@Nullable String str) {
        this.label = str;
    }

    public final int getLimit() {
        return this.limit;
    }

    @NotNull
    public final Function3<Integer, T1, StateWrapper, Unit> getHandler() {
        return this.handler;
    }

    @Nullable
    public final String getLabel() {
        return this.label;
    }

    @NotNull
    public final ArrayDeque<T2> getQueue() {
        return this.queue;
    }

    @Nullable
    public final Set<Integer> getTags() {
        return this.tags;
    }

    @NotNull
    public final PipelineStage<T1, T2> addTags(int... iArr) {
        Decoders.decode(new byte[0], new byte[]{9});
        // The set is created on first use. LinkedHashSet keeps insertion order and silently drops
        // duplicate tags.
        if (this.tags == null) {
            this.tags = new LinkedHashSet<>();
        }
        for (int i : iArr) {
            Set<Integer> set = this.tags;
            set.add(Integer.valueOf(i));
        }
        // Returns this so that calls can be chained.
        return this;
    }

    @Nullable
    public final Set<Integer> getTagSet() {
        return this.tags;
    }

    public final void setTags(@Nullable Set<Integer> set) {
        // Stores the given set itself, so later changes by the caller affect matching; passing
        // null removes the tag requirement.
        this.tags = set;
    }

    // True when every tag of this stage is contained in the given set.
    public boolean matchesTags(@NotNull Set<Integer> set) {
        Decoders.decode(new byte[0], new byte[0]);
        // Example: tags {1, 2} match {1, 2, 3} but not {1}. A null or empty tag set matches
        // anything, including an empty set.
        Set<Integer> set2 = this.tags;
        if (set2 == null) {
            return true;
        }
        for (Integer num : set2) {
            if (!set.contains(Integer.valueOf(num.intValue()))) {
                return false;
            }
        }
        return true;
    }

    public final boolean enqueue(T2 t2) {
        // ArrayDeque.add always returns true.
        return this.queue.add(t2);
    }

    public final boolean hasPending() {
        return !this.queue.isEmpty();
    }

    public abstract void handle(T2 t2, @NotNull StateWrapper stateWrapper);

    public abstract void process(@NotNull StateWrapper stateWrapper);
}
