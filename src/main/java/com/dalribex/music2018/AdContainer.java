package com.dalribex.music2018;

/**
 * The place a network puts its ad view in.
 */
public interface AdContainer {
}
