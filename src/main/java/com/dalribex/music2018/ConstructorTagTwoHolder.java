/*
 * Holds one shared ConstructorTagTwo, built when this class initializes.
 */
package com.dalribex.music2018;

final class ConstructorTagTwoHolder {
    public static final ConstructorTagTwo tag = new ConstructorTagTwo((byte) 0);
}
