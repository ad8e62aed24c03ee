// Stand-in for Google Mobile Ads' RewardedVideoAd: loads answer "no fill" unless a test calls fillNextLoads(true); show() plays opened, started, rewarded, completed, closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A class with a public constructor here; in the SDK, RewardedVideoAd is an interface, reached
 * only through MobileAds.getRewardedVideoAdInstance.
 */
public class RewardedVideoAd {

    /** The reward every stand-in video grants. */
    public static final String REWARD_TYPE = "reward";
    public static final int REWARD_AMOUNT = 1;

    private static volatile boolean fillLoads;

    /** Test hook: while on, loads answer onRewardedVideoAdLoaded instead of a failure. Off by default. */
    public static void fillNextLoads(boolean fill) {
        fillLoads = fill;
    }

    private RewardedVideoAdListener listener;
    private boolean loaded;
    /** Bumped by destroy(); callbacks posted before it are dropped. */
    private int generation;

    /** Made by MobileAds.getRewardedVideoAdInstance, which hands out one per process. */
    public RewardedVideoAd() {
    }

    public void setUserId(String userId) {
    }

    /** The listener set when a callback runs gets it. */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Answers later, on the main thread: onRewardedVideoAdLoaded when filling, else onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL). */
    public void loadAd(String adUnitId, AdRequest request) {
        final boolean fill = fillLoads;
        post(new Callback() {
            @Override
            void call(RewardedVideoAdListener l) {
                loaded = fill;
                if (fill) {
                    l.onRewardedVideoAdLoaded();
                } else {
                    l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Plays the whole video's callbacks, each posted to the main thread; does nothing when no ad is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(new Callback() {
            @Override
            void call(RewardedVideoAdListener l) {
                l.onRewardedVideoAdOpened();
            }
        });
        post(new Callback() {
            @Override
            void call(RewardedVideoAdListener l) {
                l.onRewardedVideoStarted();
            }
        });
        // All five callbacks are posted at once here; the SDK calls them as the user watches, and
        // calls onRewarded only once the video has earned the reward.
        post(new Callback() {
            @Override
            void call(RewardedVideoAdListener l) {
                l.onRewarded(new RewardItem(REWARD_TYPE, REWARD_AMOUNT));
            }
        });
        post(new Callback() {
            @Override
            void call(RewardedVideoAdListener l) {
                l.onRewardedVideoCompleted();
            }
        });
        post(new Callback() {
            @Override
            void call(RewardedVideoAdListener l) {
                l.onRewardedVideoAdClosed();
            }
        });
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    /** Drops the listener, the loaded ad and every callback not yet run; the instance can load again after a new listener is set. */
    public void destroy(Context context) {
        generation++;
        loaded = false;
        listener = null;
    }

    private void post(final Callback callback) {
        final int postedIn = generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (postedIn == generation && listener != null) {
                    callback.call(listener);
                }
            }
        });
    }

    private abstract static class Callback {
        abstract void call(RewardedVideoAdListener listener);
    }
}
