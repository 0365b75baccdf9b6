package com.dalribex.music2018;

/** Stand-in for an ad network: it shows no ad. */
public final class AdNetworkNine extends AdNetwork {
}
