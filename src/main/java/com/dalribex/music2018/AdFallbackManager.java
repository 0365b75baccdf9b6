/*
 * Keeps a static set of fourteen ad network slots, forwards the activity lifecycle calls onCreate,
 * onResume and onPause to every slot that is non-null, and picks the next network to try through
 * the FallbackCallback interface. resetFallbackIndex sets a shared index to zero;
 * getNextFallbackNetwork advances it, searches upward for a candidate, marks the one it finds as a
 * fallback that reports back to this object, and asks it to show in an ad view found inside the
 * given container. All state is static, so every instance shares one index and one set of
 * networks. The only slot this class ever fills is the LeadBolt one, lazily, inside
 * getNextFallbackNetwork.
 */
package com.dalribex.music2018;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackCallback {
    /**
     * Each network slot stays null until something assigns it, and every lifecycle method below
     * skips null slots, so an empty slot is never called.
     */
    private static AdMobNetwork fallbackNetworkOne;
    private static AdNetworkTwo fallbackNetworkTwo;
    private static AdNetworkThree fallbackNetworkThree;
    private static NoAdsNetworkA fallbackNetworkFour;
    private static AdNetworkFour fallbackNetworkFive;
    private static LeadBoltNetwork fallbackNetworkSix;
    private static AdNetworkSix fallbackNetworkSeven;
    private static NoAdsNetworkD fallbackNetworkEight;
    private static AdNetworkSeven fallbackNetworkNine;
    private static NoAdsNetworkE fallbackNetworkTen;
    private static AdNetworkEight fallbackNetworkEleven;
    private static NoAdsNetworkC fallbackNetworkTwelve;
    private static NoAdsNetworkB fallbackNetworkThirteen;
    private static AdNetworkNine fallbackNetworkFourteen;

    /**
     * Shared position in the fallback order: set to 0 by resetFallbackIndex and raised by one on
     * each getNextFallbackNetwork call that has a container.
     */
    private static int fallbackIndex;

    /**
     * Both flags are final and set to false in the static initializer, so any branch guarded by
     * debugEnabled is fixed at class load.
     */
    private static final boolean debugEnabled;
    private static final boolean testEnabled;

    /**
     * The static initializer sets slotSix to 0 and every other slot from slotOne to
     * slotTwentyEight to -1.
     */
    private static int slotOne;
    private static int slotTwo;
    private static int slotThree;
    private static int slotFour;
    private static int slotFive;
    private static int slotSix;
    private static int slotSeven;
    private static int slotEight;
    private static int slotNine;
    private static int slotTen;
    private static int slotEleven;
    private static int slotTwelve;
    private static int slotThirteen;
    private static int slotFourteen;
    private static int slotFifteen;
    private static int slotSixteen;
    private static int slotSeventeen;
    private static int slotEighteen;
    private static int slotNineteen;
    private static int slotTwenty;
    private static int slotTwentyOne;
    private static int slotTwentyTwo;
    private static int slotTwentyThree;
    private static int slotTwentyFour;
    private static int slotTwentyFive;
    private static int slotTwentySix;
    private static int slotTwentySeven;
    private static int slotTwentyEight;
    /**
     * Starts as false in the static initializer.
     */
    private static boolean fallbackActive;

    /**
     * Upper bound for the search index in getNextFallbackNetwork; once the index passes it the
     * search stops and yields no network.
     */
    private static final int maxFallbackIndex;

    static {
        debugEnabled = false;
        testEnabled = false;
        slotOne = -1;
        slotTwo = -1;
        slotThree = -1;
        slotFour = -1;
        slotFive = -1;
        slotSix = 0;
        slotSeven = -1;
        slotEight = -1;
        slotNine = -1;
        slotTen = -1;
        slotEleven = -1;
        slotTwelve = -1;
        slotThirteen = -1;
        slotFourteen = -1;
        slotFifteen = -1;
        slotSixteen = -1;
        slotSeventeen = -1;
        slotEighteen = -1;
        slotNineteen = -1;
        slotTwenty = -1;
        slotTwentyOne = -1;
        slotTwentyTwo = -1;
        slotTwentyThree = -1;
        slotTwentyFour = -1;
        slotTwentyFive = -1;
        slotTwentySix = -1;
        slotTwentySeven = -1;
        slotTwentyEight = -1;
        fallbackActive = false;
        // With debugEnabled false this is max(0, 9) = 9; with it true, max(1, 9) is still 9.
        maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
    }

    static void noopHook() {
    }

    /**
     * Starts a new fallback round: after this, the next getNextFallbackNetwork call searches from
     * index 1.
     */
    @Override
    public final void resetFallbackIndex() {
        fallbackIndex = 0;
    }

    /**
     * Picks the next candidate network and, when one is found, tries to show it in an ad view
     * inside containerView; it returns nothing, so callers learn no outcome here.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View containerView) {
        // A null container returns at once and leaves fallbackIndex unchanged.
        if (containerView != null) {
            // The field is advanced once per call before the search; the loop then works on a
            // local copy, so its extra increments are never written back.
            int index = fallbackIndex + 1;
            fallbackIndex = index;
            AdNetwork nextNetwork;
            // LeadBolt is the only candidate, and only when debugEnabled is set and the index is -1
            while (true) {
                // Trace with fallbackIndex at 0 and debugEnabled false: index starts at 1, each
                // pass through 9 takes the continue branch, index reaches 10 > 9 and nextNetwork
                // becomes null. If fallbackIndex is already 9 or more, index starts above 9 and
                // the loop exits on its first test.
                if (index > maxFallbackIndex) {
                    nextNetwork = null;
                    break;
                }
                if (!debugEnabled || index != -1) {
                    index++;
                    continue;
                }
                // The LeadBolt network is built once and reused on later picks; once assigned, the
                // lifecycle forwarding methods include it too.
                if (fallbackNetworkSix == null) {
                    fallbackNetworkSix = new LeadBoltNetwork();
                }
                nextNetwork = fallbackNetworkSix;
                break;
            }
            if (nextNetwork != null) {
                // Both fields are set before the ad view lookup, so they stay set on the network
                // even when no view of its width is found.
                nextNetwork.fallbackCallback = this;
                nextNetwork.isFallback = true;
            }
            if (nextNetwork != null) {
                // The network's ad width is passed to ViewFinder.findAdView; a null view ends the
                // call without asking the network to show anything.
                View adView = ViewFinder.findAdView(containerView, nextNetwork.getAdWidth());
                if (adView != null) {
                    // The boolean result of canShowAdIn is not used; the call returns the same way
                    // whatever it reports.
                    nextNetwork.canShowAdIn(activity, adView);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Calls onCreate on each non-null slot in the fixed order from fallbackNetworkOne to
     * fallbackNetworkFourteen.
     */
    static void onCreateNetworks(Activity activity) {
        if (fallbackNetworkOne != null) {
            fallbackNetworkOne.onCreate(activity);
        }
        if (fallbackNetworkTwo != null) {
            fallbackNetworkTwo.onCreate(activity);
        }
        if (fallbackNetworkThree != null) {
            fallbackNetworkThree.onCreate(activity);
        }
        if (fallbackNetworkFour != null) {
            fallbackNetworkFour.onCreate(activity);
        }
        if (fallbackNetworkFive != null) {
            fallbackNetworkFive.onCreate(activity);
        }
        if (fallbackNetworkSix != null) {
            fallbackNetworkSix.onCreate(activity);
        }
        if (fallbackNetworkSeven != null) {
            fallbackNetworkSeven.onCreate(activity);
        }
        if (fallbackNetworkEight != null) {
            fallbackNetworkEight.onCreate(activity);
        }
        if (fallbackNetworkNine != null) {
            fallbackNetworkNine.onCreate(activity);
        }
        if (fallbackNetworkTen != null) {
            fallbackNetworkTen.onCreate(activity);
        }
        if (fallbackNetworkEleven != null) {
            fallbackNetworkEleven.onCreate(activity);
        }
        if (fallbackNetworkTwelve != null) {
            fallbackNetworkTwelve.onCreate(activity);
        }
        if (fallbackNetworkThirteen != null) {
            fallbackNetworkThirteen.onCreate(activity);
        }
        if (fallbackNetworkFourteen != null) {
            fallbackNetworkFourteen.onCreate(activity);
        }
    }

    // Only reads each configured network; nothing further is done with it.
    static void prepareNetworks() {
        if (fallbackNetworkOne != null) {
            AdMobNetwork networkOne = fallbackNetworkOne;
        }
        if (fallbackNetworkTwo != null) {
            AdNetworkTwo networkTwo = fallbackNetworkTwo;
        }
        if (fallbackNetworkThree != null) {
            AdNetworkThree networkThree = fallbackNetworkThree;
        }
        if (fallbackNetworkFour != null) {
            NoAdsNetworkA networkFour = fallbackNetworkFour;
        }
        if (fallbackNetworkFive != null) {
            AdNetworkFour networkFive = fallbackNetworkFive;
        }
        if (fallbackNetworkSix != null) {
            LeadBoltNetwork networkSix = fallbackNetworkSix;
        }
        if (fallbackNetworkSeven != null) {
            AdNetworkSix networkSeven = fallbackNetworkSeven;
        }
        if (fallbackNetworkEight != null) {
            NoAdsNetworkD networkEight = fallbackNetworkEight;
        }
        if (fallbackNetworkNine != null) {
            AdNetworkSeven networkNine = fallbackNetworkNine;
        }
        if (fallbackNetworkTen != null) {
            NoAdsNetworkE networkTen = fallbackNetworkTen;
        }
        if (fallbackNetworkEleven != null) {
            AdNetworkEight networkEleven = fallbackNetworkEleven;
        }
        if (fallbackNetworkTwelve != null) {
            NoAdsNetworkC networkTwelve = fallbackNetworkTwelve;
        }
        if (fallbackNetworkThirteen != null) {
            NoAdsNetworkB networkThirteen = fallbackNetworkThirteen;
        }
        if (fallbackNetworkFourteen != null) {
            AdNetworkNine networkFourteen = fallbackNetworkFourteen;
        }
    }

    /**
     * Calls onResume on each non-null slot, in the same order as onCreateNetworks.
     */
    static void onResumeNetworks(Activity activity) {
        if (fallbackNetworkOne != null) {
            fallbackNetworkOne.onResume(activity);
        }
        if (fallbackNetworkTwo != null) {
            fallbackNetworkTwo.onResume(activity);
        }
        if (fallbackNetworkThree != null) {
            fallbackNetworkThree.onResume(activity);
        }
        if (fallbackNetworkFour != null) {
            fallbackNetworkFour.onResume(activity);
        }
        if (fallbackNetworkFive != null) {
            fallbackNetworkFive.onResume(activity);
        }
        if (fallbackNetworkSix != null) {
            fallbackNetworkSix.onResume(activity);
        }
        if (fallbackNetworkSeven != null) {
            fallbackNetworkSeven.onResume(activity);
        }
        if (fallbackNetworkEight != null) {
            fallbackNetworkEight.onResume(activity);
        }
        if (fallbackNetworkNine != null) {
            fallbackNetworkNine.onResume(activity);
        }
        if (fallbackNetworkTen != null) {
            fallbackNetworkTen.onResume(activity);
        }
        if (fallbackNetworkEleven != null) {
            fallbackNetworkEleven.onResume(activity);
        }
        if (fallbackNetworkTwelve != null) {
            fallbackNetworkTwelve.onResume(activity);
        }
        if (fallbackNetworkThirteen != null) {
            fallbackNetworkThirteen.onResume(activity);
        }
        if (fallbackNetworkFourteen != null) {
            fallbackNetworkFourteen.onResume(activity);
        }
    }

    // Only reads each configured network; nothing further is done with it.
    static void prepareNetworksAgain() {
        if (fallbackNetworkOne != null) {
            AdMobNetwork networkOne = fallbackNetworkOne;
        }
        if (fallbackNetworkTwo != null) {
            AdNetworkTwo networkTwo = fallbackNetworkTwo;
        }
        if (fallbackNetworkThree != null) {
            AdNetworkThree networkThree = fallbackNetworkThree;
        }
        if (fallbackNetworkFour != null) {
            NoAdsNetworkA networkFour = fallbackNetworkFour;
        }
        if (fallbackNetworkFive != null) {
            AdNetworkFour networkFive = fallbackNetworkFive;
        }
        if (fallbackNetworkSix != null) {
            LeadBoltNetwork networkSix = fallbackNetworkSix;
        }
        if (fallbackNetworkSeven != null) {
            AdNetworkSix networkSeven = fallbackNetworkSeven;
        }
        if (fallbackNetworkEight != null) {
            NoAdsNetworkD networkEight = fallbackNetworkEight;
        }
        if (fallbackNetworkNine != null) {
            AdNetworkSeven networkNine = fallbackNetworkNine;
        }
        if (fallbackNetworkTen != null) {
            NoAdsNetworkE networkTen = fallbackNetworkTen;
        }
        if (fallbackNetworkEleven != null) {
            AdNetworkEight networkEleven = fallbackNetworkEleven;
        }
        if (fallbackNetworkTwelve != null) {
            NoAdsNetworkC networkTwelve = fallbackNetworkTwelve;
        }
        if (fallbackNetworkThirteen != null) {
            NoAdsNetworkB networkThirteen = fallbackNetworkThirteen;
        }
        if (fallbackNetworkFourteen != null) {
            AdNetworkNine networkFourteen = fallbackNetworkFourteen;
        }
    }

    /**
     * Calls onPause on each non-null slot, in the same order as creation and resume, not reversed.
     */
    static void onPauseNetworks(Activity activity) {
        if (fallbackNetworkOne != null) {
            fallbackNetworkOne.onPause(activity);
        }
        if (fallbackNetworkTwo != null) {
            fallbackNetworkTwo.onPause(activity);
        }
        if (fallbackNetworkThree != null) {
            fallbackNetworkThree.onPause(activity);
        }
        if (fallbackNetworkFour != null) {
            fallbackNetworkFour.onPause(activity);
        }
        if (fallbackNetworkFive != null) {
            fallbackNetworkFive.onPause(activity);
        }
        if (fallbackNetworkSix != null) {
            fallbackNetworkSix.onPause(activity);
        }
        if (fallbackNetworkSeven != null) {
            fallbackNetworkSeven.onPause(activity);
        }
        if (fallbackNetworkEight != null) {
            fallbackNetworkEight.onPause(activity);
        }
        if (fallbackNetworkNine != null) {
            fallbackNetworkNine.onPause(activity);
        }
        if (fallbackNetworkTen != null) {
            fallbackNetworkTen.onPause(activity);
        }
        if (fallbackNetworkEleven != null) {
            fallbackNetworkEleven.onPause(activity);
        }
        if (fallbackNetworkTwelve != null) {
            fallbackNetworkTwelve.onPause(activity);
        }
        if (fallbackNetworkThirteen != null) {
            fallbackNetworkThirteen.onPause(activity);
        }
        if (fallbackNetworkFourteen != null) {
            fallbackNetworkFourteen.onPause(activity);
        }
    }
}
