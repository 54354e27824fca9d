/*
 * Holds at most one loaded reward video ad for an ad key and plays it on the given activity. load
 * hands this source to AdSourceHelper.loadAdByKey and keeps the LoadedAd it gets in ad; each
 * LoadedAd built by wrapAd owns a RewardVideoAD whose events come back to it. The model's state is
 * the pair ad and playing: show sets playing, and the player's close clears both, after which
 * loadNewAd can start the next load.
 */
package com.pelrizo.support.adp.videocache;

import android.app.Activity;
import android.content.Context;

import com.pelrizo.support.ad.base.AdRequest;
import com.pelrizo.support.ad.base.loader.source.AdSource;
import com.pelrizo.support.ad.base.loader.wrapper.LoadParams;
import com.pelrizo.support.ad.base.loader.wrapper.RequestAdWrapper;
import com.pelrizo.support.ad.gdt.bidding.GdtBiddingAd;
import com.pelrizo.support.adp.callback.AdListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * One cached video ad of an ad key. It loads through the ad code (the key's ads from AdContext,
 * bidding, then tried in order) and plays through the ad network's reward video player, whose show,
 * click, completion and close reach the listener; a GDT bidding ad's show and click URLs are
 * tracked. successAd runs once a video has played to its end and loadNewAd once it has closed.
 */
public class VideoAdModel implements AdSource<VideoAdModel.LoadedAd> {
    private final Activity activity;
    private final String adKey;
    private boolean enable = true;
    /**
     * Null until a load succeeds, after a failed load, and after the ad closes.
     */
    private LoadedAd ad;
    /**
     * True from a successful show until onADClose; while it is set, load and show refuse to act.
     */
    private boolean playing;
    private AdListener listener;
    private Function0<Unit> successAd;
    private Function0<Unit> loadNewAd;

    public VideoAdModel(Activity activity, String adKey) {
        this.activity = activity;
        this.adKey = adKey;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public String getAdKey() {
        return adKey;
    }

    @Override
    public LoadedAd wrapAd(AdRequest request) {
        return new LoadedAd(request);
    }

    @Override
    public void loadAds(List<AdRequest> list, Function1<? super LoadedAd, Unit> callback) {
        AdSource.AdSourceHelper.loadBidAds(this, list, callback);
    }

    /**
     * Loads an ad unless a ready one is held; done gets whether one is ready. A playing model does
     * not load.
     */
    public void load(Function1<? super Boolean, Unit> done) {
        // A playing model answers false and a model holding a valid ad answers true; neither
        // starts a new load.
        if (playing || isAvailable()) {
            done.invoke(!playing);
            return;
        }
        AdSource.AdSourceHelper.loadAdByKey(this, adKey, loaded -> {
            // The result replaces the held ad, which may be one whose player is no longer valid; a
            // failed load stores null.
            ad = loaded;
            if (loaded != null && listener != null) {
                listener.onLoaded(loaded.request);
            }
            done.invoke(loaded != null);
            return Unit.INSTANCE;
        });
    }

    /**
     * Plays the ready ad; false when there is none or one is playing.
     */
    public boolean show() {
        if (playing || !isAvailable()) {
            return false;
        }
        // Set before showAD so that a show or load arriving during playback is turned away.
        playing = true;
        ad.player.showAD(activity);
        return true;
    }

    /**
     * Plays at once, loading first when no ad is ready; the listener hears an error when none can
     * play.
     */
    public void directPlay() {
        if (show()) {
            return;
        }
        load(ready -> {
            // Example: while an ad plays, show is false, load answers false, and the listener gets
            // "no ad to play". If load succeeds but show still fails, the same error follows.
            if ((!ready || !show()) && listener != null) {
                listener.onError("no ad to play");
            }
            return Unit.INSTANCE;
        });
    }

    public boolean isLoaded() {
        return ad != null;
    }

    /**
     * True while the loaded ad has not been shown.
     */
    public boolean isAvailable() {
        // isLoaded stays true for a held ad whose player is no longer valid, while this check is
        // false for it.
        return ad != null && ad.player.isValid();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public AdListener getListener() {
        return listener;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public Function0<Unit> getSuccessAd() {
        return successAd;
    }

    public void setSuccessAd(Function0<Unit> successAd) {
        this.successAd = successAd;
    }

    public Function0<Unit> getLoadNewAd() {
        return loadNewAd;
    }

    public void setLoadNewAd(Function0<Unit> loadNewAd) {
        this.loadNewAd = loadNewAd;
    }

    /**
     * The player of one of the key's ads.
     */
    public final class LoadedAd implements RequestAdWrapper, RewardVideoADListener {
        private final AdRequest request;
        private final RewardVideoAD player;
        private LoadParams params;

        LoadedAd(AdRequest request) {
            this.request = request;
            // The LoadedAd is the player's own listener, so every player event reaches the methods
            // below.
            player = new RewardVideoAD(activity, request.getSid(), this);
        }

        @Override
        public AdRequest getRequest() {
            return request;
        }

        @Override
        public void load(LoadParams params) {
            // params is kept because onADLoad and onError answer the load through its callback.
            this.params = params;
            player.loadAD();
        }

        @Override
        public void onADLoad() {
            params.getCallback().invoke(true);
        }

        @Override
        public void onError(int code, String message) {
            // An invalid player that is not the held ad counts as a failed load and is answered
            // through params. Otherwise the error belongs to the held ad or a valid ad and goes to
            // listener.
            if (!player.isValid() && ad != this) {
                params.getCallback().invoke(false);
            } else if (listener != null) {
                listener.onError(message);
            }
        }

        @Override
        public void onADShow() {
            // A GDT bidding request tracks its show before the listener hears of it.
            if (request instanceof GdtBiddingAd) {
                ((GdtBiddingAd) request).trackSus();
            }
            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void onADClick() {
            if (request instanceof GdtBiddingAd) {
                ((GdtBiddingAd) request).trackCus();
            }
            if (listener != null) {
                listener.onVideoBarClick();
            }
        }

        @Override
        public void onVideoComplete() {
            if (listener != null) {
                // Both onSuccess and onComplete are sent, then successAd runs even when there is
                // no listener.
                listener.onSuccess();
                listener.onComplete();
            }
            if (successAd != null) {
                successAd.invoke();
            }
        }

        @Override
        public void onADClose() {
            // playing and ad are cleared before loadNewAd runs, because load returns at once while
            // playing is true.
            playing = false;
            ad = null;
            if (listener != null) {
                listener.onClose(request);
            }
            if (loadNewAd != null) {
                loadNewAd.invoke();
            }
        }
    }
}
