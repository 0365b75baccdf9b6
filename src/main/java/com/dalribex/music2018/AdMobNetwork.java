package com.dalribex.music2018;

/** Stand-in for the AdMob ad network: it shows no ad. */
public final class AdMobNetwork extends AdNetwork {
}
