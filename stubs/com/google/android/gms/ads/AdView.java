// Stand-in for the Google Mobile Ads AdView, written for this project: an empty view that
// never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Does nothing: no ad is loaded. */
  public void loadAd(AdRequest request) {
  }
}
