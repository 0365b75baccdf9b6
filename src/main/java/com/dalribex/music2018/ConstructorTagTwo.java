/*
 * Empty type; the package-private byte constructor ignores its argument and delegates.
 */
package com.dalribex.music2018;

public final class ConstructorTagTwo {
    ConstructorTagTwo(byte b) {
        this();
    }

    private ConstructorTagTwo() {
    }
}
