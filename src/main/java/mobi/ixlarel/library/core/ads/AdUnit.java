/*
 * Fills one container with ads from a fixed list of network names. The constructor copies the
 * given queue and calls load, which refills a working queue from that list. next releases the
 * previous ad, polls the next name and builds that network's request with a listener that calls
 * show on success or fail on error. fail logs and calls next, so failures move down the list. show
 * puts the view in the container and schedules _reload, which restarts from the first name.
 * destroy cancels the pending reload and releases the current ad.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.ixlarel.library.core.R;

/**
 * Walks the mediation queue: each network is asked in turn until one has an ad, which then fills
 * the container and is reloaded from the queue's head after the reload seconds. When every
 * network has failed, the listener hears onNoAdToShow.
 */
public abstract class AdUnit {

    public interface AdUnitListener {
        void onNoAdToShow();
    }

    private Context _context;
    private ViewGroup _container;
    /**
     * Kept unchanged so that every reload starts from the first network; the caller's queue is
     * copied, so polling here never empties it.
     */
    private List<String> _mediations;
    /**
     * The networks not yet tried in the current round; load rebuilds it.
     */
    private Queue<String> _queue;
    private int _reloadSeconds;
    private AdUnitListener _listener;
    private boolean _isBanner;
    /**
     * A Handler made with no arguments is bound to the thread that builds the unit, so _reload
     * runs on that thread.
     */
    private Handler _handler = new Handler();
    /**
     * The request that is in flight or being shown. It is typed Object because the networks share
     * no base class, and destroyAd decides by its type how to release it.
     */
    private Object _ad;

    /**
     * Posted by show after each success and removed by destroy.
     */
    private Runnable _reload = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    AdUnit(Context context, ViewGroup container, Queue<String> mediationQueue, int reloadSeconds, AdUnitListener listener, boolean isBanner) {
        _context = context;
        _container = container;
        _mediations = new ArrayList<>(mediationQueue);
        _reloadSeconds = reloadSeconds;
        _listener = listener;
        _isBanner = isBanner;
        // Loading starts inside the constructor. With an empty queue, onNoAdToShow is heard before
        // the constructor returns.
        load();
    }

    public static void adLog(String tag, String msg) {
        Log.d("Ads " + tag, msg);
    }

    public void destroy() {
        // The callback is removed first so that a pending reload cannot start a new request after
        // this.
        _handler.removeCallbacks(_reload);
        destroyAd();
    }

    private void load() {
        // Example: for the list [fb_banner, admob], each round starts at fb_banner, even when
        // admob served the previous round.
        _queue = new LinkedList<>(_mediations);
        next();
    }

    private void next() {
        // The previous ad is released before the next network is asked, so at most one request is
        // held at a time.
        destroyAd();
        final String network = _queue.poll();
        // poll gives null on an empty queue, which means every network has failed this round; no
        // reload is scheduled then.
        if (network == null) {
            _listener.onNoAdToShow();
            return;
        }
        adLog(getClass().getSimpleName(), "request " + network);

        // Names must match exactly; each network's ad id comes from a string resource.
        if (network.equals("fb_native")) {
            final NativeAd nativeAd = new NativeAd(_context, _context.getString(R.string.ad_id_fb_native));
            nativeAd.setAdListener(facebookListener(network));
            _ad = nativeAd;
            nativeAd.loadAd();
        } else if (network.equals("fb_banner") || network.equals("fb_rec")) {
            // For Facebook, the name alone picks the size and id, not _isBanner.
            com.facebook.ads.AdView adView = network.equals("fb_banner")
                    ? new com.facebook.ads.AdView(_context, _context.getString(R.string.ad_id_fb_banner), AdSize.BANNER_HEIGHT_50)
                    : new com.facebook.ads.AdView(_context, _context.getString(R.string.ad_id_fb_rec), AdSize.RECTANGLE_HEIGHT_250);
            adView.setAdListener(facebookListener(network));
            _ad = adView;
            adView.loadAd();
        } else if (network.equals("admob")) {
            final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(_context);
            // AdMob picks its size and id from _isBanner, so the single name "admob" serves both
            // kinds.
            adView.setAdSize(_isBanner ? com.google.android.gms.ads.AdSize.BANNER : com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(_context.getString(_isBanner ? R.string.ad_id_admob_banner : R.string.ad_id_admob_rec));
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    show(adView);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    fail(network, "error " + errorCode);
                }
            });
            _ad = adView;
            adView.loadAd(new AdRequest.Builder().build());
        } else if (network.equals("mopub") || network.equals("mopub_rec")) {
            MoPubView adView = new MoPubView(_context);
            // "mopub" takes the banner id and "mopub_rec" takes the rectangle id.
            adView.setAdUnitId(_context.getString(network.equals("mopub") ? R.string.ad_id_mopub : R.string.ad_id_mopub_rec));
            adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    show(banner);
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    fail(network, String.valueOf(errorCode));
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                }
            });
            _ad = adView;
            adView.loadAd();
        } else if (network.equals("mopub_native")) {
            MoPubNative moPubNative = new MoPubNative(_context, _context.getString(R.string.ad_id_mopub_native), new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(com.mopub.nativeads.NativeAd nativeAd) {
                    // The view is inflated from the ad_native layout registered below, with the
                    // title and text bound by the ViewBinder; prepare registers the view with the
                    // SDK for impressions and clicks.
                    View view = nativeAd.createAdView(_context, _container);
                    nativeAd.renderAdView(view);
                    nativeAd.prepare(view);
                    show(view);
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    fail(network, String.valueOf(errorCode));
                }
            });
            // The renderer is registered before makeRequest so that a loaded ad can be rendered.
            moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(new ViewBinder.Builder(R.layout.ad_native)
                    .titleId(R.id.lblAdTitle)
                    .textId(R.id.lblAdText)
                    .build()));
            _ad = moPubNative;
            moPubNative.makeRequest();
        } else {
            // "house" (the maker's own ads) has no source in this library, so it passes on like
            // any name without a network.
            fail(network, "no such network");
        }
    }

    private AdListener facebookListener(final String network) {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                fail(network, adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A Facebook native ad arrives as data and is rendered into a template, HEIGHT_100
                // for a banner and HEIGHT_300 for a rectangle; banner and rectangle AdViews are
                // already Views.
                show(ad instanceof NativeAd
                        ? NativeAdView.render(_context, (NativeAd) ad, _isBanner ? NativeAdView.Type.HEIGHT_100 : NativeAdView.Type.HEIGHT_300)
                        : (View) ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
    }

    private void show(View adView) {
        // The old view is removed so the container holds one ad at a time.
        _container.removeAllViews();
        _container.addView(adView);
        // Example: reloadSeconds 30 posts _reload 30,000 ms later. The long multiplication keeps a
        // large value from overflowing int.
        _handler.postDelayed(_reload, _reloadSeconds * 1000L);
    }

    private void fail(String network, String error) {
        adLog(getClass().getSimpleName(), network + " failed: " + error);
        // Each failure moves on to the next name, and after the last one next reports
        // onNoAdToShow.
        next();
    }

    private void destroyAd() {
        // Each network type has its own destroy. Null, or an object of any other type, is just
        // dropped.
        if (_ad instanceof Ad)
            ((Ad) _ad).destroy();
        else if (_ad instanceof com.google.android.gms.ads.AdView)
            ((com.google.android.gms.ads.AdView) _ad).destroy();
        else if (_ad instanceof MoPubView)
            ((MoPubView) _ad).destroy();
        else if (_ad instanceof MoPubNative)
            ((MoPubNative) _ad).destroy();
        _ad = null;
    }
}
