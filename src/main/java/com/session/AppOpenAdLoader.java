/*
 * Loads and shows an AppLovin MAX app-open ad for the unit id taken from settings, and reports
 * each outcome to the CachedAd it is handed. The MAX ad object is created on the first load and
 * then reused. One AdEventListener is built over the loadCallback and showCallback cells; load
 * fills one and show fills the other before calling into the SDK. Calls go load, then show, and
 * show without a ready ad reports a failure.
 */
package com.session;

import com.applovin.mediation.ads.MaxAppOpenAd;

import kotlinx.atomicfu.AtomicFU;
import kotlinx.atomicfu.AtomicRef;

public final class AppOpenAdLoader implements Component {
    public final String adUnitId;
    public MaxAppOpenAd appOpenAd;
    public final AtomicRef<CachedAd> loadCallback;
    public final AtomicRef<CachedAd> showCallback;

    public AppOpenAdLoader() {
        this.adUnitId = Diagnostics.INSTANCE.getSettings().getAppOpenAdUnitId();
        this.loadCallback = AtomicFU.atomic(null);
        this.showCallback = AtomicFU.atomic(null);
    }

    @Override public void bind(CachedAd ad, Label callback) {
        Component.Defaults.bindDefault(this, ad, callback);
    }

    @Override public boolean isReady() {
        return AppLovinAds.INSTANCE.getSdkInitialized();
    }

    @Override public String getTitle() {
        return adUnitId;
    }

    @Override public String getSummary() {
        return Decoders.decode(new byte[]{}, new byte[]{});
    }

    @Override public boolean isClosed() {
        return false;
    }

    @Override public void load(CachedAd ad) {
        // An empty unit id fails the load at once, without creating or touching the SDK object.
        if (adUnitId.length() == 0) {
            ad.dispatch(AdEventType.LOAD_FAILED, new Exception(Decoders.decoder.decode(new byte[]{}, new byte[]{9})));
            return;
        }
        
        // Created once, so the listener is attached only on the first load and later loads reuse
        // the same pair of callback cells.
        if (appOpenAd == null) {
            appOpenAd = new MaxAppOpenAd(adUnitId, AppContext.getActivity());
            AdEventListener listener = new AdEventListener(loadCallback, showCallback);
            appOpenAd.setRevenueListener(listener);
            appOpenAd.setListener(listener);
        }
        
        // A previous loadAd already finished, so success is reported straight away and
        // loadCallback is cleared so no earlier waiting ad stays in the shared cell.
        if (appOpenAd.isReady()) {
            loadCallback.setValue(null);
            ad.dispatch(AdEventType.LOADED, true);
        } else {
            // The ad is stored in the cell the listener was given before loadAd starts, so the ad
            // is already in place when the SDK calls back.
            loadCallback.setValue(ad);
            appOpenAd.loadAd();
        }
    }

    @Override public void show(CachedAd ad) {
        if (appOpenAd != null && appOpenAd.isReady()) {
            // Stored before showAd for the same reason as in load: the listener holds this cell.
            showCallback.setValue(ad);
            appOpenAd.showAd(ad.getDisplayTitle(), ad.describe());
        } else {
            ad.dispatch(AdEventType.SHOW_FAILED, new Exception(Decoders.decoder.decode(new byte[]{}, new byte[]{9})));
        }
    }
}
