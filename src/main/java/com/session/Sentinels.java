/*
 * Holds one shared int constant, UNSET, equal to -1.
 */
package com.session;

public final class Sentinels {
    public static final int UNSET = -1;
}
