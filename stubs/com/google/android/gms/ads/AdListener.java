// Stand-in for the Google Mobile Ads AdListener, written for this project: the callbacks are
// never called, since the stand-in ads never load.
package com.google.android.gms.ads;

public abstract class AdListener {

  public void onAdLoaded() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }

  public void onAdOpened() {
  }

  public void onAdLeftApplication() {
  }

  public void onAdClosed() {
  }
}
