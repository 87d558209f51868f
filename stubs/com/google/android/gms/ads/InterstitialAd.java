// Stand-in for the Google Mobile Ads InterstitialAd, written for this project: it keeps its
// settings but never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

  private final Context context;
  private String adUnitId;
  private AdListener adListener;

  public InterstitialAd(Context context) {
    this.context = context;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  /** Does nothing: no ad is loaded. */
  public void loadAd(AdRequest request) {
  }

  /** Always false, because nothing is ever loaded. */
  public boolean isLoaded() {
    return false;
  }

  /** Does nothing. */
  public void show() {
  }
}
