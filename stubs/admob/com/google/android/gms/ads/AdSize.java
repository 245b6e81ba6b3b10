// Stand-in for the Google Mobile Ads SDK's AdSize: a banner's width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

  final int width;
  final int height;

  AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
    return new AdSize(width, 50);
  }
}
