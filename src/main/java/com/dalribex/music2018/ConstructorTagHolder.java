/*
 * Holds one shared ConstructorTag, built when this class initializes.
 */
package com.dalribex.music2018;

final class ConstructorTagHolder {
    public static final ConstructorTag tag = new ConstructorTag((byte) 0);
}
