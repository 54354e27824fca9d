/*
 * Declares an ad source and a helper that runs a bidding waterfall over it. loadBidAds first asks
 * the source's key for one extra biddable ad, appends that ad's bid result to the list and
 * re-sorts the list by price. It then walks the list from position 0, wrapping and loading each ad
 * until one succeeds. A success reports win and loss levels to the bidders and hands the wrapper
 * to the callback, while running off the end hands it null. The same list object is mutated by the
 * append step and read by the walk, and the callback chain starts the walk only after the bid step
 * has ended.
 */
package com.pelrizo.support.ad.base.loader.source;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import android.content.Context;

import com.pelrizo.support.ad.base.AdContext;
import com.pelrizo.support.ad.base.AdRequest;
import com.pelrizo.support.ad.base.BiddableAd;
import com.pelrizo.support.ad.base.load.AdLoadListener;
import com.pelrizo.support.ad.base.loader.wrapper.AdWrapper;
import com.pelrizo.support.ad.base.loader.wrapper.LoadParams;
import com.pelrizo.support.ad.base.loader.wrapper.RequestAdWrapper;
import com.pelrizo.support.ad.base.model.AdGroup;
import com.pelrizo.support.ad.base.util.PriceFormatter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Implementations supply the context, the key used for the extra bid request, a way to wrap one
 * request for loading (a null wrapper makes the walk skip that ad), and a plain list loader.
 */
public interface AdSource<T extends AdWrapper> {

    Context getContext();

    String getAdKey();

    T wrapAd(AdRequest request);

    /**
     * Receives the requests that loadAdByKey fetched, or an empty list when that request came back
     * empty or failed.
     */
    void loadAds(List<AdRequest> list, Function1<? super T, Unit> callback);

    final class AdSourceHelper {

        /**
         * A null ads list is replaced with a fresh empty list. That one list object is passed to
         * both the bid step and the later walk, so the appended bid result is visible to the walk.
         */
        public static <T extends AdWrapper> void loadBidAds(AdSource<T> source, List<AdRequest> ads, Function1<? super T, Unit> callback) {
            List<AdRequest> list = ads == null ? new ArrayList<>() : ads;
            fetchAds(source, list, new LoadSourcesTask(source, list, callback));
        }

        /**
         * Passes the first group's requests to source.loadAds. Empty and failed requests pass an
         * empty list instead, and a null group list is also turned into an empty one.
         */
        public static <T extends AdWrapper> void loadAdByKey(final AdSource<T> source, String adKey, final Function1<? super T, Unit> callback) {
            AdContext.requestAds$default(AdContext.INSTANCE, new String[]{adKey}, new AdLoadListener() {
                @Override
                public void onLoadEmpty() {
                    source.loadAds(new ArrayList<>(), callback);
                }

                @Override
                public void onLoadFailed(String[] keys, String sdkAppId, Throwable throwable) {
                    source.loadAds(new ArrayList<>(), callback);
                }

                @Override
                public void onLoadSuccessful(List<AdGroup> ad) {
                    List<AdRequest> list = ad.get(0).getList();
                    source.loadAds(list == null ? new ArrayList<>() : list, callback);
                }
            }, null, 4, null);
        }

        /**
         * The callback runs only after the key's bid step ends: through AdAppendCallback after a
         * bid result, or directly when no biddable ad came back.
         */
        private static <T extends AdWrapper> void fetchAds(AdSource<T> source, List<AdRequest> ads, Function0<Unit> callback) {
            new AdKeyLoader(source.getAdKey()).load(new SourceLoadCallback(ads, callback, source));
        }

        // Sorts the ads by descending price
        private static <T extends AdWrapper> void sortByPrice(AdSource<T> source, List<AdRequest> ads) {
            if (ads != null && ads.size() > 1) {
                CollectionsKt.sortWith(ads, new Comparator() {
                    public final int compare(Object o, Object o1) {
                        AdRequest other = (AdRequest) o1;
                        PriceFormatter formatter = PriceFormatter.INSTANCE;
                        // The arguments are compared second against first, so a higher parsed
                        // price sorts earlier; for example, an ad priced 3 is placed before one
                        // priced 1.
                        return ComparisonsKt.compareValues(formatter.parsePrice(other.getOr()),
                                formatter.parsePrice(((AdRequest) o).getOr()));
                    }
                });
            }
        }

        /**
         * Tries the ad after position index, so an index of -1 starts at the first ad. An empty
         * list, or having passed the last position, ends with callback(null). A non-null wrapper
         * hands control to SourceTryCallback, which either stops or continues from nextIndex. For
         * example, with three ads and index 1 only position 2 is tried, and with index 2 the
         * callback gets null.
         */
        private static <T extends AdWrapper> void tryLoadNext(AdSource<T> source, List<AdRequest> ads, Function1<? super T, Unit> callback, int index) {
            Unit handled;
            int nextIndex = index + 1;
            if (ads.isEmpty()) {
                callback.invoke(null);
            } else if (nextIndex >= ads.size()) {
                callback.invoke(null);
            } else {
                AdRequest nextAd = ads.get(nextIndex);
                T wrapper = source.wrapAd(nextAd);
                if (wrapper != null) {
                    wrapper.load(new LoadParams(nextAd, new SourceTryCallback<>(source, ads, callback, wrapper, nextIndex)));
                    handled = Unit.INSTANCE;
                } else {
                    handled = null;
                }
                // handled stays null only when wrapAd returned null, so the recursion to the next
                // position happens only then.
                if (handled == null) {
                    tryLoadNext(source, ads, callback, nextIndex);
                }
            }
        }

        // Tells the other bidding ads that the given ad won, with a level that depends on their place in the list
        private static <T extends AdWrapper> void applyPriceLevels(AdSource<T> source, AdRequest ad, List<AdRequest> ads) {
            int index;
            // Collects only the biddable ads that carry bid data, since those are the ones told
            // about the outcome.
            List<AdRequest> bidList = new ArrayList<>();
            for (AdRequest o : ads) {
                if ((o instanceof BiddableAd) && ((BiddableAd) o).hasBidData()) {
                    bidList.add(o);
                }
            }
            String adKey = source.getAdKey();
            // Nothing is reported when the source has no key, when the winner is not in the list,
            // or when no ad carries bid data.
            if (adKey != null && !StringsKt.isBlank(adKey) && ads.contains(ad) && !bidList.isEmpty()) {
                index = ads.indexOf(ad);
                if (ad instanceof BiddableAd) {
                    BiddableAd bidAd = (BiddableAd) ad;
                    if (bidAd.hasBidData()) {
                        // The winner receives the ad just after it in the price-sorted list, or
                        // null when it is last.
                        bidAd.onWin(ads.size() > index + 1 ? ads.get(index + 1) : null);
                    }
                }
                // The winner is dropped so that it is not also told it lost.
                if (bidList.contains(ad)) {
                    bidList.remove(ad);
                }
                Iterator<AdRequest> it = bidList.iterator();
                while (it.hasNext()) {
                    AdRequest bidder = it.next();
                    int bidderIndex = ads.indexOf(bidder);
                    if ((bidder instanceof BiddableAd) && ((BiddableAd) bidder).hasBidData()) {
                        // A bidder placed after the winner ranks lower in the sorted list. For
                        // example, with ads [A, B, C] and winner B at index 1, C at index 2 gets
                        // LOW_PRICE and A at index 0 gets OTHER.
                        if (bidderIndex > index) {
                            ((BiddableAd) bidder).onLoss(ad, PriceLevel.LOW_PRICE);
                        } else {
                            ((BiddableAd) bidder).onLoss(ad, PriceLevel.OTHER);
                        }
                    }
                }
            }
        }

        /**
         * When bit 4 of the mask is set, the index defaults to -1 so that tryLoadNext starts at
         * position 0. A non-null marker is rejected with an exception.
         */
        public static void startLoadBidAd$default(AdSource adSource, List list, Function1 callback, int index, int defaultsMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startLoadBidAd");
            }
            if ((defaultsMask & 4) != 0) {
                index = -1;
            }
            tryLoadNext(adSource, list, callback, index);
        }

        /**
         * loadFromIndex, updatePriceLevels and sortAds expose the private helpers to the nested
         * callback classes and to AdAppendCallback in this package.
         */
        public static final void loadFromIndex(AdSource adSource, List ads, Function1 callback, int index) {
            tryLoadNext(adSource, ads, callback, index);
        }

        public static final void updatePriceLevels(AdSource adSource, AdRequest ad, List ads) {
            applyPriceLevels(adSource, ad, ads);
        }

        public static final void sortAds(AdSource adSource, List ads) {
            sortByPrice(adSource, ads);
        }

        static final class SourceLoadCallback extends Lambda implements Function1 {

            final List ads;
            final Function0 callback;
            final AdSource source;

            /**
             * A non-null ad is asked to bid, and AdAppendCallback appends the outcome and then
             * runs the continuation. A null ad skips straight to the continuation, so the walk
             * starts in both cases.
             */
            public final void onBidAd(final BiddableAd bidAd) {
                Unit handled;
                if (bidAd == null) {
                    handled = null;
                } else {
                    bidAd.bid(new AdAppendCallback(this.callback, this.ads, this.source));
                    handled = Unit.INSTANCE;
                }
                if (handled == null) {
                    this.callback.invoke();
                }
            }

            @Override
            public Object invoke(Object o) {
                onBidAd((BiddableAd) o);
                return Unit.INSTANCE;
            }

            SourceLoadCallback(List ads, Function0 callback, AdSource source) {
                super(1);
                this.ads = ads;
                this.callback = callback;
                this.source = source;
            }
        }

        /**
         * Continuation that runs once the bid step is over and starts the walk over the shared
         * list.
         */
        static final class LoadSourcesTask extends Lambda implements Function0 {

            final List ads;
            final Function1 callback;
            final AdSource source;

            public final void start() {
                AdSource adSource = this.source;
                List list = this.ads;
                if (list == null) {
                    list = new ArrayList();
                }
                // Mask 4 makes the index default to -1, so the 0 passed here is not used and the
                // walk begins at position 0.
                startLoadBidAd$default(adSource, list, this.callback, 0, 4, null);
            }

            @Override
            public Object invoke() {
                start();
                return Unit.INSTANCE;
            }

            LoadSourcesTask(AdSource source, List ads, Function1 callback) {
                super(0);
                this.source = source;
                this.ads = ads;
                this.callback = callback;
            }
        }

        /**
         * One instance is built per load attempt and remembers the position it tried, so that a
         * failure resumes right after it.
         */
        static final class SourceTryCallback<T extends AdWrapper> extends Lambda implements Function1 {

            final List ads;
            final Function1 callback;
            final int nextIndex;
            final T wrapper;
            final AdSource source;

            public final void onTried(boolean success) {
                // On success the walk ends. Price levels are reported only for RequestAdWrapper
                // wrappers, whose request is taken as the winner, and then the wrapper goes to the
                // callback.
                if (success) {
                    if (this.wrapper instanceof RequestAdWrapper) {
                        updatePriceLevels(this.source, ((RequestAdWrapper) this.wrapper).getRequest(), this.ads);
                    }
                    this.callback.invoke(this.wrapper);
                    return;
                }
                // On failure, loadFromIndex tries position nextIndex + 1; for example, a failure
                // at position 0 moves on to position 1.
                loadFromIndex(this.source, this.ads, this.callback, this.nextIndex);
            }

            @Override
            public Object invoke(Object o) {
                onTried(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }

            SourceTryCallback(AdSource source, List ads, Function1 callback, T wrapper, int nextIndex) {
                super(1);
                this.source = source;
                this.ads = ads;
                this.callback = callback;
                this.wrapper = wrapper;
                this.nextIndex = nextIndex;
            }
        }
    }
}
