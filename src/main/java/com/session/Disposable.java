/*
 * Declares one method, refresh, with no arguments and no result, for implementers to define.
 */
package com.session;

public interface Disposable {
    void refresh();
}
