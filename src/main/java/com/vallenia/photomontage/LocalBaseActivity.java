/*
 * Base activity that fills one shared ad container with banner, native-banner or native ads from
 * Audience Network or AdMob. It also preloads and shows interstitials, asks for storage permission
 * and sends Firebase Analytics events. Each public loader reads a stored integer mode and the
 * configured unit ids, then picks a first network. That loader's failure listener calls the other
 * network, or the same one again, with isRetry true; a failed retry ends the chain or drops to a
 * smaller format. setActivity must run first, since the loaders, interstitial code, permission
 * helpers and analytics all go through getActivity(). Lifecycle overrides pause, resume and
 * destroy the ad objects kept in the fields.
 */
package com.vallenia.photomontage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.dialogs.MessageHelper;
import com.lornenex.oldage.faceswap.config.AdConfig;
import com.lornenex.oldage.faceswap.al.AdCloseListener;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.al.MoreAppsStore;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * Base activity
 */
public class LocalBaseActivity extends AppCompatActivity {

    /**
     * Holds the activity that preferences, ad constructors and analytics use as their Context; it
     * stays null until setActivity runs. Because the reference is weak, get() can also return null
     * once that activity has been collected.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Tag passed to Logger.logDebug by the banner, native and lifecycle code; the interstitial
     * preload path logs under MoreAppsStore.TAG instead.
     */
    private String logTag = "LocalBaseActivity";

    // app variables
    public MessageHelper permissionHelper = new MessageHelper();
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the activity; nothing in this class posts to it.
     */
    public Handler handler = new Handler();

    /**
     * The single container that every banner, native-banner and native loader clears and refills,
     * looked up lazily through R.id.adLayout. Only one ad view shows at a time, so a later load
     * replaces whatever an earlier loader put there. onDestroy sets it back to null.
     */
    private LinearLayout adLayout;

    /**
     * Current Audience Network banner. A failed load destroys it and sets it to null, and so does
     * onDestroy.
     */
    private AdView fbBannerAd;
    /**
     * Current AdMob banner view. onResume and onPause forward to it, and the failure listener and
     * onDestroy destroy it and set it to null.
     */
    private com.google.android.gms.ads.AdView googleBannerAd;

    /**
     * Audience Network native banner. Unlike the AdMob views, it is rendered into adLayout only
     * from its onAdLoaded callback.
     */
    private NativeBannerAd fbNativeBannerAd;
    /**
     * AdMob view used for the native-banner slot, built with the LARGE_BANNER size rather than as
     * a native ad object.
     */
    private com.google.android.gms.ads.AdView googleNativeBannerAd;

    /**
     * Audience Network native ad, rendered through NativeAdView once it has loaded.
     */
    private NativeAd fbNativeAd;
    /**
     * AdMob view used for the native slot, built with the MEDIUM_RECTANGLE size.
     */
    private com.google.android.gms.ads.AdView googleNativeAd;

    /**
     * Audience Network interstitial. loadFacebookInterstitialAd replaces it, and it is destroyed
     * after dismissal, on error, on onDestroy and, when the facebook_start_activity_ad preference
     * is set, on onUserLeaveHint.
     */
    private InterstitialAd fbInterstitialAd;

    /**
     * Preloaded AdMob interstitial. processDirectAd shows it, and it is cleared on close or
     * failure so the next preload builds a fresh one.
     */
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    /**
     * Callback saved by processDirectAd just before an interstitial is shown. Either network's
     * close or dismiss listener calls it, so the caller's next step runs only after the ad goes
     * away.
     */
    private AdCloseListener closeListener;
    /**
     * Indeterminate wait dialog, created on first use by setProcessDialogVisible(true) and reused
     * afterwards.
     */
    private ProgressDialog progressDialog;

    /**
     * Throws NullPointerException if setActivity has not been called yet, because activityRef is
     * still null.
     */
    public AppCompatActivity getActivity() {
        return activityRef.get();
    }

    /**
     * Must be called, usually with this activity, before any loader, interstitial, permission or
     * analytics method runs.
     */
    public void setActivity(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Picks the banner network from the banner_add_data preference. Mode 1 prefers AdMob, mode 2
     * prefers Audience Network, mode 3 uses Audience Network only and mode 4 uses AdMob only. Any
     * other value writes 0 and hides the container. Each first attempt passes isRetry false, so
     * the chosen loader may still fall back once to the other network when it fails.
     */
    public void loadBannerAd() {
        // With no network, the loaders are skipped entirely and the container is just hidden.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Logger.logDebug(logTag, "Banner loadBannerAd banner_add_data:" + AppUtils.getIntPref(getActivity(), "banner_add_data", 1));
            if (AppUtils.getIntPref(getActivity(), "banner_add_data", 1) == 1) {
                // When both unit ids are set, the choice between networks alternates by a stored
                // counter instead of always using the preferred one.
                if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty() && !new AdConfig().getFacebookBannerId(getActivity()).isEmpty()) {
                    //Load fb and google ad as per percentage
                    if (AppUtils.getBooleanPref(getActivity(), "check_previous_load_banner_add_data", false)) {
                        // The counter is read here but never written anywhere in this class; a
                        // missing value defaults to 1, and the divisor defaults to 2.
                        int loadingCount = AppUtils.getIntPref(getActivity(), "banner_ad_loading_generate_count", 1);
                        int percentage = AppUtils.getIntPref(getActivity(), "banner_ad_percentage", 2);
                        Logger.logDebug(logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + loadingCount);
                        Logger.logDebug(logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + percentage);
                        // The condition means loadingCount % percentage == 0. With percentage 2, a
                        // count of 4 gives remainder 0 and loads Audience Network, while 5 gives
                        // remainder 1 and loads AdMob. With percentage 3, only counts 3, 6, 9 and
                        // so on pick Audience Network.
                        if (!(loadingCount % percentage != 0)) {
                            loadFacebookBannerAd(false);
                        } else {
                            loadGoogleBannerAd(false);
                        }
                    } else {
                        // Without the previous-load flag, mode 1 always starts with AdMob.
                        loadGoogleBannerAd(false);
                    }
                } else if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                    loadGoogleBannerAd(false);
                } else if (!new AdConfig().getFacebookBannerId(getActivity()).isEmpty()) {
                    loadFacebookBannerAd(false);
                } else {
                    // No banner id at all: writing 0 means later calls land in the final else
                    // branch, because 0 is none of the modes 1 to 4.
                    AppUtils.setIntPref(getActivity(), "banner_add_data", 0);
                    hideBannerLayout();
                }
            } else if (AppUtils.getIntPref(getActivity(), "banner_add_data", 1) == 2) {
                if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty() && !new AdConfig().getFacebookBannerId(getActivity()).isEmpty()) {
                    //Load fb and google ad as per percentage
                    if (AppUtils.getBooleanPref(getActivity(), "check_previous_load_banner_add_data", false)) {
                        int loadingCount = AppUtils.getIntPref(getActivity(), "banner_ad_loading_generate_count", 1);
                        int percentage = AppUtils.getIntPref(getActivity(), "banner_ad_percentage", 2);
                        Logger.logDebug(logTag, "Banner loadBannerAdd::banner_ad_loading_generate_count>>" + loadingCount);
                        Logger.logDebug(logTag, "Banner loadBannerAdd::banner_ad_percentage>>" + percentage);
                        // Same divisibility test as mode 1, but here a count of 4 with percentage
                        // 2 loads AdMob and 5 loads Audience Network.
                        if (!(loadingCount % percentage != 0)) {
                            loadGoogleBannerAd(false);
                        } else {
                            loadFacebookBannerAd(false);
                        }
                    } else {
                        loadFacebookBannerAd(false);
                    }
                } else if (!new AdConfig().getFacebookBannerId(getActivity()).isEmpty()) {
                    loadFacebookBannerAd(false);
                } else if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                    loadGoogleBannerAd(false);
                } else {
                    AppUtils.setIntPref(getActivity(), "banner_add_data", 0);
                    hideBannerLayout();
                }
            } else if (AppUtils.getIntPref(getActivity(), "banner_add_data", 1) == 3) {
                if (!new AdConfig().getFacebookBannerId(getActivity()).isEmpty()) {
                    loadFacebookBannerAd(false);
                } else {
                    AppUtils.setIntPref(getActivity(), "banner_add_data", 0);
                    hideBannerLayout();
                }
            } else if (AppUtils.getIntPref(getActivity(), "banner_add_data", 1) == 4) {
                if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                    loadGoogleBannerAd(false);
                } else {
                    AppUtils.setIntPref(getActivity(), "banner_add_data", 0);
                    hideBannerLayout();
                }
            } else {
                AppUtils.setIntPref(getActivity(), "banner_add_data", 0);
                hideBannerLayout();
            }
        } else {
            hideBannerLayout();
        }
    }

    /**
     * Empties the shared container and collapses it to GONE, so the layout takes no space. When
     * called before any loader, it first looks the container up itself.
     */
    public void hideBannerLayout() {
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            // First lookup of the container, for the case where hiding happens before any loader
            // has cached it.
            adLayout = findViewById(R.id.adLayout);
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds an Audience Network banner, attaches it to the container at once and starts loading
     * it. If the load fails, the listener either hides the slot or hands off to a second attempt,
     * depending on isRetry and the stored mode.
     */
    private void loadFacebookBannerAd(final boolean isRetry) {
        Logger.logDebug(logTag, "Banner loadFacebookBannerAdd::isRetry>>" + isRetry);
        // Only on first use: cache the container and apply the render-mode tweak once, so later
        // loads skip both steps.
        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                //software rendering mode for lollipop and nexus devices
                boolean isLollipop = false;
                // Matches API 21 only, not 22, because this is an equality test against LOLLIPOP.
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    isLollipop = true;
                }
                // Model names are lower-cased before the check, so any capitalisation of "nexus"
                // in the device model matches.
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (adLayout != null) {
            // The 8 extra dp leave room for the bordered background. At density 3.0, 58 dp becomes
            // 174 px; applyDimension returns a float, and the int cast truncates it.
            int bannerHeight = 50;
            int px;
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight + 8, getResources().getDisplayMetrics());
            adLayout.setMinimumHeight(px);
            adLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }

        // Tablets get the 90 dp tall banner size, but the container minimum height stays at 58 dp
        // in both cases.
        final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        fbBannerAd = new AdView(getActivity(), new AdConfig().getFacebookBannerId(getActivity()), (isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50));
        // The listener captures isRetry, which decides whether a failure ends the chain or tries
        // once more.
        fbBannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.logDebug(logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(logTag, "Banner loadFacebookBannerAdd AdError :" + adError.getErrorCode());
                    logAdEvent("FB Banner " + adError.getErrorMessage());
                    // The failed view is destroyed and dropped so that onDestroy does not destroy
                    // it a second time.
                    if (fbBannerAd != null) {
                        fbBannerAd.destroy();
                        fbBannerAd = null;
                    }
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "Banner loadFacebookBannerAdd::onError>>" + isRetry);
                    // The failure is reported to MoreAppsStore before any fallback starts.
                    MoreAppsStore.onFacebookBannerFailed(getActivity());
                    // A failed retry is the end of the chain, so the slot is hidden.
                    if (isRetry) {
                        hideBannerLayout();
                    } else {
                        // In the two-network modes, the fallback goes to AdMob as a retry, so an
                        // AdMob failure after this hides the banner instead of coming back here.
                        // Without an AdMob id, the AdMob failure is reported too and the slot is
                        // hidden.
                        if (AppUtils.getIntPref(getActivity(), "banner_add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "banner_add_data", 1) == 2) {
                            if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                                loadGoogleBannerAd(true);
                            } else {
                                MoreAppsStore.onGoogleBannerFailed(getActivity());
                                hideBannerLayout();
                            }
                        } else {
                            // Mode 3, the Audience Network-only mode, gets one more Audience
                            // Network attempt; modes 1 and 2 take the branch above instead.
                            loadFacebookBannerAd(true);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug(logTag, "Banner loadFacebookBannerAdd:onAdLoaded");
                MoreAppsStore.onBannerLoaded(getActivity());
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(logTag, "Banner loadFacebookBannerAdd:onAdClicked");
                logAdClick("FB BANNER ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(logTag, "Banner loadFacebookBannerAdd:onLoggingImpression");
                logAdEvent("FB BANNER IMPRESSION");
            }
        });

        // The view is added right after loadAd, so it occupies the container while the request is
        // still in flight. The error listener removes it again if the load fails.
        fbBannerAd.loadAd();

        // Replaces whatever an earlier loader had placed in the shared container, then makes the
        // container visible.
        if (adLayout != null) {
            adLayout.removeAllViews();

            adLayout.addView(fbBannerAd);

            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * AdMob counterpart of loadFacebookBannerAd. It uses the same lazy lookup and the same isRetry
     * hand-off, but gives the container a 50 dp minimum height and a transparent background with
     * no margins.
     */
    private void loadGoogleBannerAd(final boolean isRetry) {
        Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:" + isRetry);
        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                //software rendering mode for lollipop and nexus devices
                boolean isLollipop = false;
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    isLollipop = true;
                }
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (adLayout != null) {
            int bannerHeight = 50;
            int px;
            // No extra padding here, unlike the 58 dp used for the Audience Network banner; at
            // density 2.0 this gives 100 px.
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight, getResources().getDisplayMetrics());
            adLayout.setMinimumHeight(px);
            adLayout.setBackgroundColor(Color.TRANSPARENT);
            // The cast only works when the container's parent is a LinearLayout. A
            // ClassCastException, or a NullPointerException when there are no params, is printed
            // and the margins stay as they were.
            try {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
                linearLayoutParams.setMargins(0, 0, 0, 0);
                adLayout.setLayoutParams(linearLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // MobileAds is initialised on every AdMob load whenever an app id is configured; an empty
        // id skips the call.
        if (!(new AdConfig().getAdMobAppId(getActivity()).isEmpty())) {
            MobileAds.initialize(getActivity(), new AdConfig().getAdMobAppId(getActivity()));
        }

        googleBannerAd = new com.google.android.gms.ads.AdView(getActivity());
        googleBannerAd.setAdUnitId(new AdConfig().getGoogleBannerId(getActivity()));
        // A first attempt asks for SMART_BANNER, which fits the screen width. A retry, including
        // the fallback from a failed Audience Network banner and the calls from the native
        // loaders, asks for the fixed 320x50 BANNER.
        if (isRetry) {
            googleBannerAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else {
            googleBannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        googleBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdLoaded");
                MoreAppsStore.onBannerLoaded(getActivity());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.logDebug(logTag, "Banner loadGoogleBannerAdd AdError:" + errorCode);
                    logAdEvent("ADM Banner " + errorCode);
                    // Destroying and dropping the failed view keeps onResume, onPause and
                    // onDestroy from touching it later.
                    if (googleBannerAd != null) {
                        googleBannerAd.destroy();
                        googleBannerAd = null;
                    }
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdFailedToLoad>>" + isRetry);
                    MoreAppsStore.onGoogleBannerFailed(getActivity());
                    // A failed retry hides the slot, which ends the fallback chain here.
                    if (isRetry) {
                        hideBannerLayout();
                    } else {
                        // In modes 1 and 2, the fallback goes to Audience Network as a retry. If
                        // its id is empty, that network is also reported as failed and the slot is
                        // hidden.
                        if (AppUtils.getIntPref(getActivity(), "banner_add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "banner_add_data", 1) == 2) {
                            if (!new AdConfig().getFacebookBannerId(getActivity()).isEmpty()) {
                                loadFacebookBannerAd(true);
                            } else {
                                MoreAppsStore.onFacebookBannerFailed(getActivity());
                                hideBannerLayout();
                            }
                        } else {
                            // Mode 4 retries AdMob once, now with the fixed BANNER size.
                            loadGoogleBannerAd(true);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdImpression");
                logAdEvent("ADM BANNER IMPRESSION");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug(logTag, "Banner loadGoogleBannerAdd:onAdClicked");
                logAdClick("ADM BANNER ADD CLICKED");
            }

        });
        // Every AdMob request goes through buildAdRequest, which applies the same content-rating
        // extras.
        googleBannerAd.loadAd(buildAdRequest());

        // As with the Audience Network banner, the view is attached before the load result
        // arrives.
        if (adLayout != null) {
            adLayout.removeAllViews();

            adLayout.addView(googleBannerAd);

            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same mode scheme as loadBannerAd, keyed on native_banner_add_data and its own counter and
     * flag keys. When no native-banner id fits, it drops to a standard AdMob banner instead of
     * just hiding. Here too, mode 1 prefers AdMob, mode 2 prefers Audience Network, mode 3 is
     * Audience Network only and mode 4 is AdMob only.
     */
    public void loadNativeBannerAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Logger.logDebug(logTag, "NativeBanner loadNativeBannerAd native_banner_add_data:" + AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1));
            if (AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 1) {
                if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty() && !new AdConfig().getFacebookNativeBannerId(getActivity()).isEmpty()) {
                    //Load fb and google ad as per percentage
                    if (AppUtils.getBooleanPref(getActivity(), "check_previous_load_native_banner_add_data", false)) {
                        int loadingCount = AppUtils.getIntPref(getActivity(), "native_banner_ad_loading_generate_count", 1);
                        int percentage = AppUtils.getIntPref(getActivity(), "native_banner_ad_percentage", 2);
                        Logger.logDebug(logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_loading_generate_count>>" + loadingCount);
                        Logger.logDebug(logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_percentage>>" + percentage);
                        // Example with the default percentage of 2: a count of 2 loads Audience
                        // Network and a count of 3 loads AdMob.
                        if (!(loadingCount % percentage != 0)) {
                            loadFacebookNativeBannerAd(false);
                        } else {
                            loadGoogleNativeBannerAd(false);
                        }
                    } else {
                        loadGoogleNativeBannerAd(false);
                    }
                } else if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                    loadGoogleNativeBannerAd(false);
                } else if (!new AdConfig().getFacebookNativeBannerId(getActivity()).isEmpty()) {
                    loadFacebookNativeBannerAd(false);
                } else {
                    // With no native-banner id, the mode is switched off for later calls. This
                    // call still tries an AdMob banner as a retry, so a failure there hides the
                    // slot without further fallback.
                    AppUtils.setIntPref(getActivity(), "native_banner_add_data", 0);
                    if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                        loadGoogleBannerAd(true);
                    } else {
                        hideNativeBannerLayout();
                    }
                }
            } else if (AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 2) {
                if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty() && !new AdConfig().getFacebookNativeBannerId(getActivity()).isEmpty()) {
                    //Load fb and google ad as per percentage
                    if (AppUtils.getBooleanPref(getActivity(), "check_previous_load_native_banner_add_data", false)) {
                        int loadingCount = AppUtils.getIntPref(getActivity(), "native_banner_ad_loading_generate_count", 1);
                        int percentage = AppUtils.getIntPref(getActivity(), "native_banner_ad_percentage", 2);
                        Logger.logDebug(logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_loading_generate_count>>" + loadingCount);
                        Logger.logDebug(logTag, "NativeBanner loadNativeBannerAdd::native_banner_ad_percentage>>" + percentage);
                        // In mode 2 a zero remainder picks AdMob, the opposite of mode 1.
                        if (!(loadingCount % percentage != 0)) {
                            loadGoogleNativeBannerAd(false);
                        } else {
                            loadFacebookNativeBannerAd(false);
                        }
                    } else {
                        loadFacebookNativeBannerAd(false);
                    }
                } else if (!new AdConfig().getFacebookNativeBannerId(getActivity()).isEmpty()) {
                    loadFacebookNativeBannerAd(false);
                } else if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                    loadGoogleNativeBannerAd(false);
                } else {
                    AppUtils.setIntPref(getActivity(), "native_banner_add_data", 0);
                    if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                        loadGoogleBannerAd(true);
                    } else {
                        hideNativeBannerLayout();
                    }
                }
            } else if (AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 3) {
                if (!new AdConfig().getFacebookNativeBannerId(getActivity()).isEmpty()) {
                    loadFacebookNativeBannerAd(false);
                } else {
                    AppUtils.setIntPref(getActivity(), "native_banner_add_data", 0);
                    hideNativeBannerLayout();
                }
            } else if (AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 4) {
                if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                    loadGoogleNativeBannerAd(false);
                } else {
                    AppUtils.setIntPref(getActivity(), "native_banner_add_data", 0);
                    if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                        loadGoogleBannerAd(true);
                    } else {
                        hideNativeBannerLayout();
                    }
                }

            } else {
                AppUtils.setIntPref(getActivity(), "native_banner_add_data", 0);
                hideNativeBannerLayout();
            }
        } else {
            hideNativeBannerLayout();
        }
    }

    /**
     * Same clear-and-collapse logic as hideBannerLayout, applied to the shared container.
     */
    public void hideNativeBannerLayout() {
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout = findViewById(R.id.adLayout);
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests an Audience Network native banner and renders it into the container only once it
     * has loaded. Until then the container keeps whatever it held, now with a 108 dp minimum
     * height and the bordered background.
     */
    private void loadFacebookNativeBannerAd(final boolean isRetry) {
        Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd::isRetry>>" + isRetry);
        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                //software rendering mode for lollipop and nexus devices
                boolean isLollipop = false;
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    isLollipop = true;
                }
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (adLayout != null) {
            // 108 dp leaves room for the 100 dp tall rendered template plus its border; at density
            // 2.0 this is 216 px.
            int bannerHeight = 108;
            int px;
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight, getResources().getDisplayMetrics());
            adLayout.setMinimumHeight(px);
            adLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }

        fbNativeBannerAd = new NativeBannerAd(getActivity(), new AdConfig().getFacebookNativeBannerId(getActivity()));
        fbNativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd AdError :" + adError.getErrorCode());
                    logAdEvent("FB Native Banner " + adError.getErrorMessage());
                    // Unregistering before destroy releases any view the ad was bound to before
                    // the object is dropped.
                    if (fbNativeBannerAd != null) {
                        fbNativeBannerAd.unregisterView();
                        fbNativeBannerAd.destroy();
                        fbNativeBannerAd = null;
                    }
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdFailedToLoad>>" + isRetry);
                    MoreAppsStore.onFacebookNativeBannerFailed(getActivity());
                    // After a failed retry, modes 1, 2 and 4 still try a standard AdMob banner as
                    // a last retry, while mode 3 just hides.
                    if (isRetry) {
                        if (AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 2 || AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 4) {
                            if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                                loadGoogleBannerAd(true);
                            } else {
                                hideNativeBannerLayout();
                            }
                        } else {
                            hideNativeBannerLayout();
                        }
                    } else {
                        // On a first failure in the two-network modes, the next try is the AdMob
                        // native banner as a retry. Without that id, the chain goes straight to
                        // the standard-banner step.
                        if (AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 2) {
                            if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                                loadGoogleNativeBannerAd(true);
                            } else {
                                MoreAppsStore.onGoogleNativeBannerFailed(getActivity());
                                if (AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 2 || AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 4) {
                                    if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                                        loadGoogleBannerAd(true);
                                    } else {
                                        hideNativeBannerLayout();
                                    }
                                } else {
                                    hideNativeBannerLayout();
                                }
                            }

                        } else {
                            // Mode 3 retries Audience Network once; mode 4 never reaches here on a
                            // first failure from this loader, because its first pick is AdMob.
                            loadFacebookNativeBannerAd(true);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd : onAdsLoaded");
                try {
                    // Loaded state is reported before rendering, so MoreAppsStore is notified even
                    // if the rendering below throws.
                    MoreAppsStore.onNativeBannerLoaded(getActivity());
                    // Checking isAdLoaded guards against a callback that arrives after an error
                    // already destroyed and nulled the ad.
                    if (fbNativeBannerAd != null && fbNativeBannerAd.isAdLoaded()) {
                        fbNativeBannerAd.unregisterView();

                        // Add the Audience Network ad to the ad view.
                        adLayout.removeAllViews();

                        // White card with grey title and description and blue button text and
                        // border, applied to the rendered template.
                        NativeAdViewAttributes attributes = new NativeAdViewAttributes(getActivity())
                                .setBackgroundColor(Color.WHITE)
                                .setTitleTextColor(0xff4e5665)
                                .setDescriptionTextColor(0xff90949c)
                                .setButtonBorderColor(0xff4080ff)
                                .setButtonTextColor(0xff4080ff)
                                .setButtonColor(Color.WHITE);
                        // HEIGHT_100 selects the 100 dp tall template, which matches the 108 dp
                        // minimum height set on the container.
                        final View adView = NativeBannerAdView.render(getActivity(), fbNativeBannerAd, NativeBannerAdView.Type.HEIGHT_100, attributes);
                        // Inserted at index 0 after removeAllViews, so it is the only child;
                        // setting VISIBLE undoes an earlier hide.
                        adLayout.addView(adView, 0);
                        adLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd:onAdClicked");
                logAdClick("FB NATIVE BANNER ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd:onLoggingImpression");
                logAdEvent("FB NATIVE BANNER IMPRESSION");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Logger.logDebug(logTag, "NativeBanner loadFacebookNativeBannerAdd : onMediaDownloaded");
            }
        });

        // Nothing is added to the container here, unlike the AdMob loaders. The view appears only
        // in onAdLoaded.
        fbNativeBannerAd.loadAd();
    }

    /**
     * AdMob path for the native-banner slot, using a LARGE_BANNER view with a 100 dp minimum
     * container height. Its failure listener falls back to the Audience Network native banner or
     * to a standard AdMob banner.
     */
    private void loadGoogleNativeBannerAd(final boolean isRetry) {
        Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:" + isRetry);
        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                //software rendering mode for lollipop and nexus devices
                boolean isLollipop = false;
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    isLollipop = true;
                }
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (adLayout != null) {
            // LARGE_BANNER is 320x100 dp, so 100 dp fits it exactly; at density 3.0 this is 300
            // px.
            int bannerHeight = 100;
            int px;
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight, getResources().getDisplayMetrics());
            adLayout.setMinimumHeight(px);
            adLayout.setBackgroundColor(Color.TRANSPARENT);
            try {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
                linearLayoutParams.setMargins(0, 0, 0, 0);
                adLayout.setLayoutParams(linearLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!(new AdConfig().getAdMobAppId(getActivity()).isEmpty())) {
            MobileAds.initialize(getActivity(), new AdConfig().getAdMobAppId(getActivity()));
        }

        googleNativeBannerAd = new com.google.android.gms.ads.AdView(getActivity());
        googleNativeBannerAd.setAdUnitId(new AdConfig().getGoogleNativeBannerId(getActivity()));
        googleNativeBannerAd.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        googleNativeBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLoaded");
                MoreAppsStore.onNativeBannerLoaded(getActivity());
                // The container is attached before loading, so this only makes it visible again if
                // a hide ran in between.
                if (adLayout != null) {
                    if (adLayout.getVisibility() == View.GONE) {
                        adLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd AdError:" + errorCode);
                    logAdEvent("ADM Native Banner " + errorCode);
                    if (googleNativeBannerAd != null) {
                        googleNativeBannerAd.destroy();
                        googleNativeBannerAd = null;
                    }
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdFailedToLoad>>" + isRetry);
                    MoreAppsStore.onGoogleNativeBannerFailed(getActivity());
                    // A failed retry does not end the chain here: it still tries a standard AdMob
                    // banner when that id exists, and hides otherwise.
                    if (isRetry) {
                        if (new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                            hideNativeBannerLayout();
                        } else {
                            loadGoogleBannerAd(true);
                        }
                    } else {
                        // In the two-network modes, a first failure moves to Audience Network as a
                        // retry. If that id is empty, the chain goes on to a standard AdMob
                        // banner.
                        if (AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "native_banner_add_data", 1) == 2) {
                            if (!new AdConfig().getFacebookNativeBannerId(getActivity()).isEmpty()) {
                                loadFacebookNativeBannerAd(true);
                            } else {
                                MoreAppsStore.onFacebookNativeBannerFailed(getActivity());
                                if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                                    loadGoogleBannerAd(true);
                                } else {
                                    hideNativeBannerLayout();
                                }
                            }

                        } else {
                            // Mode 4 retries the AdMob native banner once. Its failure then takes
                            // the retry branch above, which leads to the standard-banner step.
                            loadGoogleNativeBannerAd(true);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdImpression");
                logAdEvent("ADM NATIVE BANNER IMPRESSION");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug(logTag, "NativeBanner loadGoogleNativeBannerAdd:onAdClicked");
                logAdClick("ADM NATIVE BANNER ADD CLICKED");
            }

        });
        // The view is attached right after loadAd, replacing whatever the container held.
        googleNativeBannerAd.loadAd(buildAdRequest());

        if (adLayout != null) {
            adLayout.removeAllViews();

            adLayout.addView(googleNativeBannerAd);

            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses the native-ad network from add_data. Unlike the banner selectors, it uses no
     * counter: the previous-load flag alone sets the order. In modes 1 and 2, the flag puts
     * Audience Network first; without it, mode 1 starts with AdMob and mode 2 with Audience
     * Network. If neither native id is set, it falls through to the AdMob native banner and then
     * the standard banner, both as retries.
     */
    public void loadNativeAd() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            Logger.logDebug(logTag, "Native loadNativeAd add_data:" + AppUtils.getIntPref(getActivity(), "add_data", 1));
            Logger.logDebug(logTag, "Native loadNativeAd check_previous_load_native_add_data:" + AppUtils.getBooleanPref(getActivity(), "check_previous_load_native_add_data", false));
            if (AppUtils.getIntPref(getActivity(), "add_data", 1) == 1) {
                if (AppUtils.getBooleanPref(getActivity(), "check_previous_load_native_add_data", false)) {
                    if (!new AdConfig().getFacebookNativeId(getActivity()).isEmpty()) {
                        loadFacebookNativeAd(false);
                    } else if (!new AdConfig().getGoogleNativeId(getActivity()).isEmpty()) {
                        loadGoogleNativeAd(false);
                    } else if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                        // Falling back to a native banner with isRetry true means its own failure
                        // goes straight to a standard banner or hides.
                        loadGoogleNativeBannerAd(true);
                    } else if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                        loadGoogleBannerAd(true);
                    } else {
                        hideNativeAdLayout();
                    }
                } else {
                    if (!new AdConfig().getGoogleNativeId(getActivity()).isEmpty()) {
                        loadGoogleNativeAd(false);
                    } else if (!new AdConfig().getFacebookNativeId(getActivity()).isEmpty()) {
                        loadFacebookNativeAd(false);
                    } else if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                        loadGoogleNativeBannerAd(true);
                    } else if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                        loadGoogleBannerAd(true);
                    } else {
                        hideNativeAdLayout();
                    }
                }
            } else if (AppUtils.getIntPref(getActivity(), "add_data", 1) == 2) {
                if (AppUtils.getBooleanPref(getActivity(), "check_previous_load_native_add_data", false)) {
                    if (!new AdConfig().getFacebookNativeId(getActivity()).isEmpty()) {
                        loadFacebookNativeAd(false);
                    } else if (!new AdConfig().getGoogleNativeId(getActivity()).isEmpty()) {
                        loadGoogleNativeAd(false);
                    } else if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                        loadGoogleNativeBannerAd(true);
                    } else if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                        loadGoogleBannerAd(true);
                    } else {
                        hideNativeAdLayout();
                    }
                } else {
                    if (!new AdConfig().getFacebookNativeId(getActivity()).isEmpty()) {
                        loadFacebookNativeAd(false);
                    } else if (!new AdConfig().getGoogleNativeId(getActivity()).isEmpty()) {
                        loadGoogleNativeAd(false);
                    } else if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                        loadGoogleNativeBannerAd(true);
                    } else if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                        loadGoogleBannerAd(true);
                    } else {
                        hideNativeAdLayout();
                    }
                }
            } else if (AppUtils.getIntPref(getActivity(), "add_data", 1) == 3) {
                if (!new AdConfig().getFacebookNativeId(getActivity()).isEmpty()) {
                    loadFacebookNativeAd(false);
                } else {
                    hideNativeAdLayout();
                }
            } else if (AppUtils.getIntPref(getActivity(), "add_data", 1) == 4) {
                if (!new AdConfig().getGoogleNativeId(getActivity()).isEmpty()) {
                    loadGoogleNativeAd(false);
                } else if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                    loadGoogleNativeBannerAd(true);
                } else if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                    loadGoogleBannerAd(true);
                } else {
                    hideNativeAdLayout();
                }
            } else {
                hideNativeAdLayout();
            }
        } else {
            hideNativeAdLayout();
        }
    }

    /**
     * Same clear-and-collapse logic as the other hide methods, applied to the shared container.
     */
    public void hideNativeAdLayout() {
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        } else {
            adLayout = findViewById(R.id.adLayout);
            adLayout.removeAllViews();
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests an Audience Network native ad, renders it at a fixed 300 dp height once loaded, and
     * on failure walks down to the AdMob native ad, native banner or banner, depending on isRetry
     * and add_data.
     */
    private void loadFacebookNativeAd(final boolean isRetry) {
        Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd::isRetry>>" + isRetry);
        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                //software rendering mode for lollipop and nexus devices
                boolean isLollipop = false;
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    isLollipop = true;
                }
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (adLayout != null) {
            // 250 plus 58 gives a 308 dp minimum height; at density 2.0 this is 616 px.
            int bannerHeight = 250;
            int px;
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight + 58, getResources().getDisplayMetrics());
            adLayout.setMinimumHeight(px);
            adLayout.setBackgroundResource(R.drawable.ad_fb_custom_border);
        }

        fbNativeAd = new NativeAd(getActivity(), new AdConfig().getFacebookNativeId(getActivity()));

        fbNativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorMessage());
                    Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd onAdError : " + adError.getErrorCode());
                    logAdEvent("FB Native " + adError.getErrorMessage());
                    // The failed ad is unregistered and destroyed. Unlike the other failure
                    // listeners, this one does not clear the container before choosing the next
                    // step.
                    if (fbNativeAd != null) {
                        fbNativeAd.unregisterView();
                        fbNativeAd.destroy();
                        fbNativeAd = null;
                    }
                    // After a failed retry, modes 1, 2 and 3 move on to smaller AdMob formats as
                    // retries, native banner first and then the standard banner; mode 4 hides.
                    if (isRetry) {
                        if (AppUtils.getIntPref(getActivity(), "add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "add_data", 1) == 2 || AppUtils.getIntPref(getActivity(), "add_data", 1) == 3) {
                            if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                                loadGoogleNativeBannerAd(true);
                            } else {
                                if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                                    loadGoogleBannerAd(true);
                                } else {
                                    hideNativeAdLayout();
                                }
                            }

                        } else {
                            hideNativeAdLayout();
                        }
                    } else {
                        // In the two-network modes, a first failure tries the AdMob native ad as a
                        // retry. Without that id, it goes straight to the native-banner and banner
                        // chain.
                        if (AppUtils.getIntPref(getActivity(), "add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "add_data", 1) == 2) {
                            if (!new AdConfig().getGoogleNativeId(getActivity()).isEmpty()) {
                                loadGoogleNativeAd(true);
                            } else {
                                if (AppUtils.getIntPref(getActivity(), "add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "add_data", 1) == 2 || AppUtils.getIntPref(getActivity(), "add_data", 1) == 3) {
                                    if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                                        loadGoogleNativeBannerAd(true);
                                    } else {
                                        if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                                            loadGoogleBannerAd(true);
                                        } else {
                                            hideNativeAdLayout();
                                        }
                                    }

                                } else {
                                    hideNativeAdLayout();
                                }
                            }

                        } else {
                            // Modes 3 and 4 get one more Audience Network native attempt; mode 4
                            // only reaches here when it was entered directly with isRetry false.
                            loadFacebookNativeAd(true);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd : onAdsLoaded");

                try {
                    // The isAdLoaded check skips rendering if the ad was already destroyed by an
                    // error or by onDestroy.
                    if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
                        fbNativeAd.unregisterView();

                        // Add the Audience Network ad to the ad view.
                        adLayout.removeAllViews();

                        NativeAdViewAttributes attributes = new NativeAdViewAttributes(getActivity())
                                .setBackgroundColor(Color.WHITE)
                                .setTitleTextColor(0xff4e5665)
                                .setDescriptionTextColor(0xff90949c)
                                .setButtonBorderColor(0xff4080ff)
                                .setButtonTextColor(0xff4080ff)
                                .setButtonColor(Color.WHITE);

                        // Renders with the library's default native template and the colours
                        // above; the template needs an explicit height, which is set below.
                        final View adView = NativeAdView.render(getActivity(), fbNativeAd, attributes);

                        // Added with height 0 so that setAdViewHeight can replace the height once
                        // the view has layout params from the container.
                        adLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                        adLayout.setVisibility(View.VISIBLE);
                        setAdViewHeight(adView);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd:onAdClicked");
                logAdClick("FB NATIVE ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd:onLoggingImpression");
                logAdEvent("FB NATIVE IMPRESSION");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Logger.logDebug(logTag, "NativeAd loadFacebookNativeAdd : onMediaDownloaded");
            }
        });
        fbNativeAd.loadAd();
    }

    /**
     * Forces the rendered native view to 300 dp tall. It does nothing when the view is null.
     */
    private void setAdViewHeight(View adView) {
        if (adView == null) {
            return;
        }

        int desiredHeightDp = 300;

        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        // Uses the system display density, not the activity's resources. At density 2.625, 300 dp
        // becomes 787.5, and the int cast truncates it to 787 px.
        layoutParams.height = (int) (desiredHeightDp * Resources.getSystem().getDisplayMetrics().density);
        adView.setLayoutParams(layoutParams);
        // requestLayout makes the new height take effect, because the view is already attached to
        // the container.
        adView.requestLayout();

    }

    /**
     * AdMob path for the native slot, using a 300x250 MEDIUM_RECTANGLE view. Its failure listener
     * falls back to Audience Network native, then AdMob native banner, then standard banner.
     */
    private void loadGoogleNativeAd(final boolean isRetry) {
        Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:" + isRetry);
        if (adLayout == null) {
            adLayout = findViewById(R.id.adLayout);
            try {
                //software rendering mode for lollipop and nexus devices
                boolean isLollipop = false;
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
                    isLollipop = true;
                }
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (adLayout != null) {
            int adHeight = 250;
            int px;
            // 250 dp is the MEDIUM_RECTANGLE height; at density 3.0 this is 750 px.
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adHeight, getResources().getDisplayMetrics());
            adLayout.setMinimumHeight(px);
            adLayout.setBackgroundColor(Color.TRANSPARENT);
            try {
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
                linearLayoutParams.setMargins(0, 0, 0, 0);
                adLayout.setLayoutParams(linearLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unlike the two AdMob banner loaders, this one does not call MobileAds.initialize before
        // building the view.
        googleNativeAd = new com.google.android.gms.ads.AdView(getActivity());
        googleNativeAd.setAdUnitId(new AdConfig().getGoogleNativeId(getActivity()));
        googleNativeAd.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);

        googleNativeAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try {
                    Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad>>" + errorCode);
                    logAdEvent("ADM Native " + errorCode);
                    if (googleNativeAd != null) {
                        googleNativeAd.destroy();
                        googleNativeAd = null;
                    }
                    if (adLayout != null) {
                        adLayout.removeAllViews();
                    }
                    Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdFailedToLoad>>" + isRetry);
                    // A failed retry still tries the smaller AdMob formats as retries before
                    // hiding.
                    if (isRetry) {
                        if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                            loadGoogleNativeBannerAd(true);
                        } else {
                            if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                                loadGoogleBannerAd(true);
                            } else {
                                hideNativeAdLayout();
                            }
                        }

                    } else {
                        // In modes 1 and 2, a first failure tries Audience Network native as a
                        // retry, or the smaller AdMob formats when that id is empty.
                        if (AppUtils.getIntPref(getActivity(), "add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "add_data", 1) == 2) {
                            if (!new AdConfig().getFacebookNativeId(getActivity()).isEmpty()) {
                                loadFacebookNativeAd(true);
                            } else {
                                if (!new AdConfig().getGoogleNativeBannerId(getActivity()).isEmpty()) {
                                    loadGoogleNativeBannerAd(true);
                                } else {
                                    if (!new AdConfig().getGoogleBannerId(getActivity()).isEmpty()) {
                                        loadGoogleBannerAd(true);
                                    } else {
                                        hideNativeAdLayout();
                                    }
                                }

                            }

                        } else {
                            // Mode 4 retries the AdMob native ad once; the retry's failure then
                            // takes the native-banner and banner path above.
                            loadGoogleNativeAd(true);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdLeftApplication");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdImpression");
                logAdEvent("ADM NATIVE IMPRESSION");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.logDebug(logTag, "NativeAd loadGoogleNativeAdd:onAdClicked");
                logAdClick("ADM NATIVE ADD CLICKED");
            }

        });
        // Attached immediately after loadAd, in the same way as the other AdMob views.
        googleNativeAd.loadAd(buildAdRequest());

        if (adLayout != null) {
            adLayout.removeAllViews();

            adLayout.addView(googleNativeAd);

            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Resumes any AdMob views that exist after the activity itself resumes; Audience Network
     * objects have no resume call here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (googleBannerAd != null) {
                googleBannerAd.resume();
            }
            if (googleNativeBannerAd != null) {
                googleNativeBannerAd.resume();
            }
            if (googleNativeAd != null) {
                googleNativeAd.resume();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * AdMob views are paused before super.onPause, the reverse of the order in onResume.
     */
    @Override
    protected void onPause() {
        try {
            if (googleBannerAd != null) {
                googleBannerAd.pause();
            }
            if (googleNativeBannerAd != null) {
                googleNativeBannerAd.pause();
            }
            if (googleNativeAd != null) {
                googleNativeAd.pause();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        super.onPause();
    }

    /**
     * When the user leaves, the wait dialog is dismissed. If the facebook_start_activity_ad
     * preference is set, the pending Audience Network interstitial is also destroyed, so a late
     * onAdLoaded cannot show it.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.logDebug(logTag, "onUserLeaveHint<<" + AppUtils.getAppState(getActivity()) + ">>");


        try {
            setProcessDialogVisible(false);
            boolean isShowFB = AppUtils.getBooleanPref(getActivity(), "facebook_start_activity_ad", false);
            if (isShowFB && fbInterstitialAd != null) {
                fbInterstitialAd.destroy();
                fbInterstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Releases every ad object and clears the container before super.onDestroy. Each field is
     * nulled, so a second call or a late callback finds nothing to destroy.
     */
    @Override
    public void onDestroy() {
        try {
            Logger.logDebug(logTag, "onDestroy");
            setProcessDialogVisible(false);
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout = null;
            }

            if (fbBannerAd != null) {
                fbBannerAd.destroy();
                fbBannerAd = null;
            }
            if (googleBannerAd != null) {
                googleBannerAd.destroy();
                googleBannerAd = null;
            }

            if (fbNativeBannerAd != null) {
                fbNativeBannerAd.destroy();
                fbNativeBannerAd = null;
            }
            if (googleNativeBannerAd != null) {
                googleNativeBannerAd.destroy();
                googleNativeBannerAd = null;
            }

            if (fbNativeAd != null) {
                fbNativeAd.destroy();
                fbNativeAd = null;
            }
            if (googleNativeAd != null) {
                googleNativeAd.destroy();
                googleNativeAd = null;
            }

            if (fbInterstitialAd != null) {
                fbInterstitialAd.destroy();
                fbInterstitialAd = null;
            }
            // The AdMob interstitial object is only dropped, not destroyed.
            if (googleInterstitialAd != null) {
                googleInterstitialAd = null;
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // After the activity is torn down, the runtime is asked for a garbage collection, and any
        // exception from that is logged.
        super.onDestroy();
        try {
            Runtime.getRuntime().gc();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Preloads an interstitial only when the network is up and all four MoreAppsStore checks pass.
     * The network choice mirrors loadBannerAd, keyed on interstitial_add_data and its counter
     * keys. Nothing is shown here; processDirectAd shows what has loaded, except that a loaded
     * Audience Network ad shows at once when facebook_start_activity_ad is set.
     */
    public void preloadInterstitialAd() {
        Logger.logDebug(logTag, "Interstitial CheckProcessAd : Call");
        // MoreAppsStore.onCheckProcessAd runs before its checks are read and logged below.
        MoreAppsStore.onCheckProcessAd(getActivity());
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canAdRewardVideoImpressionsInterval : " + MoreAppsStore.canAdRewardVideoImpressionsInterval(getActivity()));
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canAdImpressionsInterval : " + MoreAppsStore.canAdImpressionsInterval(getActivity()));
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canShowDirectAd : " + MoreAppsStore.canShowDirectAd(getActivity()));
        Logger.logDebug(logTag, "Interstitial CheckProcessAd canShowDisplayActivityAd : " + MoreAppsStore.canShowDisplayActivityAd(getActivity()));
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // The checks are nested, so the first one that returns false stops the preload without
            // any fallback.
            if (MoreAppsStore.canShowDisplayActivityAd(getActivity())) {
                if (MoreAppsStore.canAdRewardVideoImpressionsInterval(getActivity())) {
                    if (MoreAppsStore.canAdImpressionsInterval(getActivity())) {
                        if (MoreAppsStore.canShowDirectAd(getActivity())) {
                            Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd interstitial_add_data:" + AppUtils.getIntPref(getActivity(), "interstitial_add_data", 1));
                            try {
                                if (AppUtils.getIntPref(getActivity(), "interstitial_add_data", 1) == 1) {
                                    // When both ids exist, the previous-load flag defaults to true
                                    // here, unlike the false default in the banner selectors. So
                                    // the counter decides the network unless the flag was stored
                                    // as false.
                                    if (!new AdConfig().getGoogleInterstitialId(getActivity()).isEmpty() && !new AdConfig().getFacebookInterstitialId(getActivity()).isEmpty()) {
                                        //Load fb and google ad as per percentage
                                        if (AppUtils.getBooleanPref(getActivity(), "check_previous_load_add_data", true)) {
                                            int loadingCount = AppUtils.getIntPref(getActivity(), "interstitial_ad_loading_generate_count", 1);
                                            int percentage = AppUtils.getIntPref(getActivity(), "interstitial_ad_percentage", 2);
                                            Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_loading_generate_count>>" + loadingCount);
                                            Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_percentage>>" + percentage);
                                            // A stored percentage of 0 would make % throw
                                            // ArithmeticException, which the catch below logs, and
                                            // nothing loads. Otherwise a count of 6 with
                                            // percentage 3 picks Audience Network and 7 picks
                                            // AdMob.
                                            if (!(loadingCount % percentage != 0)) {
                                                loadFacebookInterstitialAd(false);
                                            } else {
                                                preloadGoogleInterstitialAd(false);
                                            }
                                        } else {
                                            preloadGoogleInterstitialAd(false);
                                        }
                                    } else if (!new AdConfig().getGoogleInterstitialId(getActivity()).isEmpty()) {
                                        preloadGoogleInterstitialAd(false);
                                    } else if (!new AdConfig().getFacebookInterstitialId(getActivity()).isEmpty()) {
                                        loadFacebookInterstitialAd(false);
                                    } else {
                                        // With no interstitial id, the mode is written as 0, and
                                        // later preloads reach the final else branch.
                                        AppUtils.setIntPref(getActivity(), "interstitial_add_data", 0);
                                    }
                                } else if (AppUtils.getIntPref(getActivity(), "interstitial_add_data", 1) == 2) {
                                    if (!new AdConfig().getGoogleInterstitialId(getActivity()).isEmpty() && !new AdConfig().getFacebookInterstitialId(getActivity()).isEmpty()) {
                                        //Load fb and google ad as per percentage
                                        if (AppUtils.getBooleanPref(getActivity(), "check_previous_load_add_data", true)) {
                                            int loadingCount = AppUtils.getIntPref(getActivity(), "interstitial_ad_loading_generate_count", 1);
                                            int percentage = AppUtils.getIntPref(getActivity(), "interstitial_ad_percentage", 2);
                                            Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_loading_generate_count>>" + loadingCount);
                                            Logger.logDebug(logTag, "Interstitial preLoadInterstitialAd::interstitial_ad_percentage>>" + percentage);
                                            // Mode 2 reverses mode 1: a zero remainder picks
                                            // AdMob, and otherwise Audience Network loads.
                                            if (!(loadingCount % percentage != 0)) {
                                                preloadGoogleInterstitialAd(false);
                                            } else {
                                                loadFacebookInterstitialAd(false);
                                            }
                                        } else {
                                            loadFacebookInterstitialAd(false);
                                        }
                                    } else if (!new AdConfig().getFacebookInterstitialId(getActivity()).isEmpty()) {
                                        loadFacebookInterstitialAd(false);
                                    } else if (!new AdConfig().getGoogleInterstitialId(getActivity()).isEmpty()) {
                                        preloadGoogleInterstitialAd(false);
                                    } else {
                                        AppUtils.setIntPref(getActivity(), "interstitial_add_data", 0);
                                    }
                                } else if (AppUtils.getIntPref(getActivity(), "interstitial_add_data", 1) == 3) {
                                    if (!new AdConfig().getFacebookInterstitialId(getActivity()).isEmpty()) {
                                        loadFacebookInterstitialAd(false);
                                    } else {
                                        AppUtils.setIntPref(getActivity(), "interstitial_add_data", 0);
                                    }
                                } else if (AppUtils.getIntPref(getActivity(), "interstitial_add_data", 1) == 4) {
                                    if (!new AdConfig().getGoogleInterstitialId(getActivity()).isEmpty()) {
                                        preloadGoogleInterstitialAd(false);
                                    } else {
                                        AppUtils.setIntPref(getActivity(), "interstitial_add_data", 0);
                                    }
                                } else {
                                    AppUtils.setIntPref(getActivity(), "interstitial_add_data", 0);
                                }
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a preloaded interstitial if one is ready, or runs adCloseListener at once. Either way,
     * the caller's continuation runs exactly once: after the ad closes, immediately, or after an
     * exception.
     */
    public void processDirectAd(@NonNull AdCloseListener adCloseListener) {
        try {
            Logger.logDebug(logTag, "Interstitial processDirectAd : Call");
            // When the MoreAppsStore interval check fails, no ad is shown and the listener runs
            // right away.
            if (MoreAppsStore.canAdRewardVideoImpressionsInterval(getActivity())) {
                // AdMob is checked first, so if both networks have an ad ready, the AdMob one is
                // shown.
                if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
                    Logger.logDebug(logTag, "Interstitial processDirectAd interstitialGooglePreLoadAd  Already Loaded");
                    // The listener must be stored before show(), because the close or dismiss
                    // callback reads closeListener to continue.
                    closeListener = adCloseListener;
                    MoreAppsStore.markInterstitialShown(getActivity());
                    MoreAppsStore.saveInterstitialShowState(getActivity());
                    // Records when the interstitial was shown, under the same key that the
                    // Audience Network auto-show path writes.
                    AppUtils.setLongPref(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                    googleInterstitialAd.show();
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded() && !fbInterstitialAd.isAdInvalidated()) {
                    Logger.logDebug(logTag, "Interstitial processDirectAd interstitialFacebookPreLoadAd  Already Loaded");
                    closeListener = adCloseListener;
                    MoreAppsStore.markInterstitialShown(getActivity());
                    MoreAppsStore.saveInterstitialShowState(getActivity());
                    AppUtils.setLongPref(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                    fbInterstitialAd.show();
                } else {
                    Logger.logDebug(logTag, "Interstitial processDirectAd isPreLoadInterstitialAd  Not Loaded");
                    adCloseListener.onAdClosed();
                }
            } else {
                adCloseListener.onAdClosed();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            adCloseListener.onAdClosed();
        }

    }

    /**
     * Shows or dismisses the wait dialog used while an Audience Network interstitial loads. Errors
     * are logged and never thrown to the caller.
     */
    private void setProcessDialogVisible(boolean visible) {
        try {
            if (visible) {
                // The dialog is created once and cancelable, so the user can back out of the wait.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle("");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                }
                boolean isShowFB = AppUtils.getBooleanPref(getActivity(), "facebook_start_activity_ad", false);
                boolean isProcessAd = AppUtils.getBooleanPref(getActivity(), "show_process_ad", false);
                // The dialog only appears when both show_process_ad and facebook_start_activity_ad
                // are true; otherwise visible=true just creates it.
                if (isProcessAd && isShowFB) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            } else {
                // Both cancel and hide are called; nothing happens if the dialog was never
                // created.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();

                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Replaces any earlier Audience Network interstitial with a new one and loads it with video
     * caching. It may show as soon as it loads, and on failure it hands off once to AdMob or to a
     * second Audience Network attempt.
     */
    private void loadFacebookInterstitialAd(final boolean isRetry) {
        Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:new loaded");
        // The wait dialog opens before the request, and every outcome below closes it: load,
        // error, dismissal or click.
        setProcessDialogVisible(true);
        // The previous ad is destroyed first, so only one Audience Network interstitial exists at
        // a time.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
            fbInterstitialAd = null;
        }
        // Created with this activity as its Context rather than through getActivity().
        fbInterstitialAd = new InterstitialAd(this, new AdConfig().getFacebookInterstitialId(getActivity()));
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                setProcessDialogVisible(false);
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onAdLoaded");
                // This auto-show path records the shown state and timestamp the same way
                // processDirectAd does.
                if (AppUtils.getBooleanPref(getActivity(), "facebook_start_activity_ad", false)) {
                    MoreAppsStore.markInterstitialShown(getActivity());
                    MoreAppsStore.saveInterstitialShowState(getActivity());
                    AppUtils.setLongPref(getActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                    fbInterstitialAd.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorMessage());
                    Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd AdError :" + adError.getErrorCode());
                    setProcessDialogVisible(false);
                    if (fbInterstitialAd != null) {
                        fbInterstitialAd.destroy();
                        fbInterstitialAd = null;
                    }
                    logAdEvent("FB Interstitial " + adError.getErrorMessage());
                    MoreAppsStore.onFacebookInterstitialFailed(getActivity());
                    // Only a first failure falls back. A failed retry just reports the error,
                    // because there is no container to hide.
                    if (!isRetry) {
                        // In modes 1 and 2, the fallback is an AdMob preload as a retry; if there
                        // is no AdMob id, that failure is reported to MoreAppsStore as well.
                        if (AppUtils.getIntPref(getActivity(), "interstitial_add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "interstitial_add_data", 1) == 2) {
                            if (!new AdConfig().getGoogleInterstitialId(getActivity()).isEmpty()) {
                                preloadGoogleInterstitialAd(true);
                            } else {
                                MoreAppsStore.onGoogleInterstitialFailed(getActivity());
                            }
                        } else {
                            // Modes 3 and 4 retry Audience Network once; mode 4 only gets here if
                            // this loader was reached from the AdMob fallback.
                            loadFacebookInterstitialAd(true);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDismissed");
                setProcessDialogVisible(false);
                if (fbInterstitialAd != null) {
                    fbInterstitialAd.destroy();
                    fbInterstitialAd = null;
                }
                if (closeListener != null) {
                    closeListener.onAdClosed();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onAdClicked");
                setProcessDialogVisible(false);
                logAdClick("FB INTERSTITIAL ADD CLICKED");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onLoggingImpression");
                logAdEvent("FB INTERSTITIAL IMPRESSION");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Logger.logDebug(logTag, "Interstitial loadFacebookInterstitialAd:onInterstitialDisplayed");
            }
        });
        // CacheFlag.VIDEO asks the library to cache video assets along with the ad.
        fbInterstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    /**
     * Starts a new AdMob interstitial load unless one is already loaded or in flight. The result
     * stays in the field for processDirectAd to show, and its close callback runs the stored
     * closeListener.
     */
    private void preloadGoogleInterstitialAd(final boolean isRetry) {
        // Skipping an ad that is loaded or loading keeps repeated preload calls from discarding a
        // ready ad.
        if (googleInterstitialAd != null && (googleInterstitialAd.isLoaded() || googleInterstitialAd.isLoading())) {
            Logger.logDebug(MoreAppsStore.TAG, "Interstitial preloadGoogleInterstitialAd Already Loaded");
        } else {
            Logger.logDebug(MoreAppsStore.TAG, "Interstitial preloadGoogleInterstitialAd New Load");
            // Created with this activity as its Context; any earlier object is simply replaced.
            googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            googleInterstitialAd.setAdUnitId(new AdConfig().getGoogleInterstitialId(getActivity()));
            googleInterstitialAd.loadAd(buildAdRequest());
            googleInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.logDebug(MoreAppsStore.TAG, "Interstitial preloadGoogleInterstitialAd: New onAdLoaded");

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Logger.logDebug(MoreAppsStore.TAG, "Interstitial preloadGoogleInterstitialAd: onAdOpened");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        if (googleInterstitialAd != null) {
                            googleInterstitialAd = null;
                        }
                        Logger.logDebug(MoreAppsStore.TAG, "Interstitial preloadGoogleInterstitialAd: AdError:" + errorCode);
                        logAdEvent("ADM Interstitial " + errorCode);
                        MoreAppsStore.onGoogleInterstitialFailed(getActivity());
                        // As with Audience Network, only a first failure falls back: to Audience
                        // Network as a retry in modes 1 and 2, or to one more AdMob attempt
                        // otherwise.
                        if (!isRetry) {
                            if (AppUtils.getIntPref(getActivity(), "interstitial_add_data", 1) == 1 || AppUtils.getIntPref(getActivity(), "interstitial_add_data", 1) == 2) {
                                if (!new AdConfig().getFacebookInterstitialId(getActivity()).isEmpty()) {
                                    loadFacebookInterstitialAd(true);
                                } else {
                                    MoreAppsStore.onFacebookInterstitialFailed(getActivity());
                                }
                            } else {
                                preloadGoogleInterstitialAd(true);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Logger.logDebug(MoreAppsStore.TAG, "Interstitial preloadGoogleInterstitialAd: onAdClicked");
                    logAdClick("ADM INTERSTITIAL ADD CLICKED");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logger.logDebug(MoreAppsStore.TAG, "interstitialGooglePreLoadAd: onAdImpression");
                    logAdEvent("ADM INTERSTITIAL IMPRESSION");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Logger.logDebug(MoreAppsStore.TAG, "Interstitial preloadGoogleInterstitialAd: onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Logger.logDebug(MoreAppsStore.TAG, "Interstitial preloadGoogleInterstitialAd: onAdClosed");
                    if (googleInterstitialAd != null) {
                        googleInterstitialAd = null;
                    }
                    if (closeListener != null) {
                        closeListener.onAdClosed();
                    }
                }
            });
        }
    }

    /**
     * Build the AdRequest.
     */
    private AdRequest buildAdRequest() {
        // The network extras bundle is attached to the AdMob adapter class, so the rating limit
        // applies to every banner, native and interstitial request built here.
        Bundle extras = new Bundle();
        // Requests only ads rated G under the maximum content rating setting.
        extras.putString("max_ad_content_rating", "G");
        // Each call builds a new request; the request is explicitly not tagged as child-directed.
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(false)
                .build();
    }


    /**
     * Requests storage permission, or shows the denied message when asking again would do nothing.
     * Results arrive in the activity's onRequestPermissionsResult with the given requestCode.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {
        // shouldShowRequestPermissionRationale returns false both before the first request and
        // after the user chose not to be asked again. This stored flag tells those two cases
        // apart.
        boolean firstTimePermission = AppUtils.getBooleanPref(getActivity(), "firstTimePermission", true);
        // After an earlier denial, only the permission still needing a rationale is requested,
        // write first and then read.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);

        } else if (firstTimePermission) {
            // The flag is cleared before the first combined request, so a later call with no
            // rationale goes to the denied message.
            AppUtils.setBooleanPref(getActivity(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);

        } else {
            // No rationale and not the first time means the system would not show the dialog, so
            // the app explains the denial itself.
            MessageHelper.showPermissionDeniedMessage(getActivity());
        }
    }

    /**
     * Reports true only when both write and read external storage are granted.
     */
    public boolean hasStoragePermission() {
        // Before API 23, permissions are granted at install time, so the runtime check is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Logs an APP_OPEN event, tagged with a LEVEL_NAME value of mobile_activate_app. Any exception
     * is printed and swallowed.
     */
    public void logActivateApp() {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            // logDeactivateApp sends the same APP_OPEN event name, so this LEVEL_NAME value is
            // what tells the two apart.
            bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, "mobile_activate_app");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also logs APP_OPEN, but with mobile_deactivate_app in LEVEL_NAME.
     */
    public void logDeactivateApp() {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, "mobile_deactivate_app");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs VIEW_ITEM with the given content type plus the free-form content string.
     */
    public void logViewItem(String content_type, String content) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
            // "content" is a custom parameter key, not one of the FirebaseAnalytics.Param
            // constants.
            bundle.putString("content", content);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends SELECT_CONTENT with the given label as CONTENT_TYPE. The ad listeners use it for load
     * errors and impressions, such as "FB Banner " followed by the error message.
     */
    public void logAdEvent(String content_type) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds exactly the same event as logAdEvent, so a click differs only in its label text, such
     * as "ADM BANNER ADD CLICKED".
     */
    public void logAdClick(String content_type) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs LEVEL_END with the caller's level name; a failure to get the analytics instance is
     * printed and ignored.
     */
    public void logLevelEnd(String level_name) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, level_name);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
