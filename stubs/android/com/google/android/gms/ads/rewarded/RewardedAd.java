// Stand-in for Google Mobile Ads' rewarded ad (not served here). Loading finds no ad, unless a test
// has made one available with makeAvailable; that ad goes to the next load only, and showing it
// grants its reward at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static RewardItem available;

    private final RewardItem reward;

    private RewardedAd(RewardItem reward) {
        this.reward = reward;
    }

    public static void makeAvailable(final int amount, final String type) {
        available = new RewardItem() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getType() {
                return type;
            }
        };
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        if (available != null) {
            RewardedAd ad = new RewardedAd(available);
            available = null;
            callback.onAdLoaded(ad);
        }
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        listener.onUserEarnedReward(reward);
    }
}
