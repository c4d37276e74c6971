/*
 * Implements a Storage backed by one Database that every instance shares, built by the nested
 * holder class. Each operation builds a key by placing this instance's getKey() between two
 * decoded strings, then reads from or writes to the shared database with that key. isOpen only
 * reports the public enabled flag.
 */
package com.session;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public class RemoteStore extends Storage {
    /**
     * Starts false and is never assigned in this class, so isOpen stays false until a caller sets
     * it.
     */
    public boolean enabled;

    public RemoteStore(String facilityId) {
        super(facilityId);
        Decoders.decode(new byte[]{}, new byte[]{});
    }

    @Override
    public Object execute(String tableKey, String str) {
        Decoders.decode(new byte[]{}, new byte[]{});
        Decoder2 decoder = Decoders.decoder;
        decoder.decode(new byte[]{}, new byte[]{9});
        StoreHolder storeHolder = StoreHolder.INSTANCE;
        Database store = storeHolder.getStore();
        String key = decoder.decode(new byte[]{}, new byte[]{}) + this.getKey() + decoder.decode(new byte[]{}, new byte[]{});
        
        long l = store.queryCount(key, tableKey, str);
        Object result = null;
        // The count is returned boxed only when positive; a zero or negative count comes back as
        // null, so callers must treat null as no rows.
        if (l > 0) {
            result = l;
        }
        return result;
    }

    @Override
    public boolean isOpen() {
        return this.enabled;
    }

    @Override
    public void store(Object obj) {
        Decoders.decode(new byte[]{}, new byte[]{});
        StoreHolder storeHolder = StoreHolder.INSTANCE;
        storeHolder.getStore().execute(Decoders.decoder.decode(new byte[]{}, new byte[]{9}) + this.getKey() + Decoders.decoder.decode(new byte[]{}, new byte[]{}), obj);
    }

    @Override
    public Map<String, Object> getPayload() {
        StoreHolder storeHolder = StoreHolder.INSTANCE;
        Database store = storeHolder.getStore();
        String key = Decoders.decode(new byte[]{}, new byte[]{}) + this.getKey() + Decoders.decoder.decode(new byte[]{}, new byte[]{9});
        return store.queryMap(key);
    }

    @Override
    public void setListener(Function1<? super Map<String, ? extends Object>, Unit> function1) {
        Decoders.decode(new byte[]{}, new byte[]{});
        // Calls the listener once, right away, with null rather than a map, and does not keep it
        // for later calls.
        function1.invoke(null);
    }

    public static final class StoreHolder
        {
            public static final StoreHolder INSTANCE = new StoreHolder();
            /**
             * Set by the static initializer when the holder class is first used, so a single
             * Database serves every RemoteStore instance.
             */
            public static final Database store;

            static {
                String string = Decoders.decode(new byte[]{}, new byte[]{});
                List listOf = CollectionsKt.listOf(new String[]{Decoders.decoder.decode(new byte[]{}, new byte[]{9}), Decoders.decoder.decode(new byte[]{}, new byte[]{})});
                store = new Database(string, listOf);
            }

            public final Database getStore() {
                return store;
            }
        }
}
