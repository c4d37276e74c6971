/*
 * A two-method contract implemented by credential sources such as FacebookLoginProvider and
 * PlayGamesAuth.
 */
package com.session;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Result source that reports a value or an error to a callback.
 */
public interface ResultSource<T> {

    void onResult(Function2<? super T, ? super Throwable, Unit> function2);

    void cancel();
}
