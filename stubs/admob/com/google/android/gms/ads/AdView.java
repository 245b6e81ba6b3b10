// Stand-in for the Google Mobile Ads SDK's AdView, which no registry here serves: loadAd shows a
// plain placeholder banner of the ad's size and tells the listener that the ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdView extends FrameLayout {

  private AdSize adSize;
  private AdListener adListener;

  public AdView(Context context) {
    super(context);
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
  }

  public void setAdUnitId(String adUnitId) {}

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
    boolean npa = extras != null && "1".equals(extras.getString("npa"));
    TextView banner = new TextView(getContext());
    banner.setText(npa ? "Ad · non-personalized" : "Ad");
    banner.setGravity(Gravity.CENTER);
    banner.setTextColor(Color.WHITE);
    banner.setBackgroundColor(0xFF37474F);
    float density = getResources().getDisplayMetrics().density;
    removeAllViews();
    addView(banner, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density), Gravity.CENTER));
    if (adListener != null) {
      adListener.onAdLoaded();
    }
  }

  public void destroy() {
    removeAllViews();
  }
}
