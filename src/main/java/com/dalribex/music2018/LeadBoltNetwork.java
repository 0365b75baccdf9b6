package com.dalribex.music2018;

/** Stand-in for the LeadBolt ad network: it shows no ad. */
public class LeadBoltNetwork extends AdNetwork {
}
