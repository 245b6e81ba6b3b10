/*
 * Shows a scrolling grid of image search results from the Pixabay API, fetched 100 hits per page.
 * The credit row, loading row, error rows, image rows and inline banner ads all sit in the one
 * mixed list myData. setUpRecyclerView builds the grid, wires endless scrolling and asks for page
 * 1. setImages serves a page from shared-preference cache or fetches it with Volley, and setPhotos
 * parses the JSON into rows, caches it and calls addBannerAds, which inserts AdViews and lets
 * loadBannerAd load them one after another. toPage, canScroll and adPosition carry paging and ad
 * spacing between these calls, and onAttach must set mContext before the view is created.
 */
package vr.development.dog.wallpapers.hd;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewImages extends Fragment {

  private RecyclerView recyclerView_new;
  private View view;

  private Context mContext;
  /**
   * Mixed rows: CreditItem, a String loading marker, ItemModel images, AdView banners and
   * ErrorItem. The span lookup dispatches on these types, and so does the paging code, which
   * treats a trailing String as the loading marker to remove.
   */
  private List<Object> myData = new ArrayList<>();
  private MainAdapter adapter;

  /**
   * Cycles 1 to 10 across every image added, so colours keep rotating across pages; from 0 the
   * first hit gets 1, and the hit after a 10 gets 1 again.
   */
  private int colorFilterNew = 0;
  private EndlessRecycler scrollListener;
  /**
   * Becomes true after the first parsed page and stays true, which gates both onLoadMore and the
   * trailing loading row on page-1 reloads.
   */
  private boolean canScroll = false;

  /**
   * Fallback query, replaced by whatever searchKey the latest setImages call received, so later
   * pages reuse the current search.
   */
  private String mySearch = "(dog)(-rodent)(-rose)(-cat)(-wolf)(-flower)(-hunter)(-hyena)(-hot)(-girl)(-seal)";

  /**
   * Page last requested; raised by onLoadMore and when a later page comes back empty, and reset to
   * 1 whenever page 1 is parsed.
   */
  private int toPage = 1;

  /**
   * Picks "latest" or "popular" order and is appended to the last-page and page-data cache keys,
   * so the two orders cache pages separately.
   */
  private boolean isLatest = true;

  /**
   * No-argument constructor the system uses when it recreates the fragment; that path keeps
   * isLatest at true.
   */
  public NewImages() {}
  NewImages(boolean isLatest) {
    this.isLatest = isLatest;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept, so returning to this fragment does not set up the list again or
    // send a second page-1 request.
    if (view == null) {
      view = inflater.inflate(R.layout.fragments_layout, container, false);
      setUpRecyclerView(view);
    }
    return view;
  }

  @SuppressWarnings("ConstantConditions")
  private void setUpRecyclerView(View v) {

    recyclerView_new = v.findViewById(R.id.recycler_id);
    recyclerView_new.setHasFixedSize(false);

    myData.add(new CreditItem("https://pixabay.com"));
    myData.add("Loading...");

    final int spanCount = Config.spanCount(mContext);

    final GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, spanCount);
    // Images take one cell and every other row type fills the full width; with spanCount 3, two
    // full-width rows and six images give four visual rows.
    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        Object recyclerViewItem = myData.get(position);
        if (recyclerViewItem instanceof ItemModel) {
          return 1;
        } else if (recyclerViewItem instanceof AdView || recyclerViewItem instanceof String || recyclerViewItem instanceof ErrorItem || recyclerViewItem instanceof CreditItem) {
          return spanCount;
        }
        return 1;
      }
    });

    recyclerView_new.setLayoutManager(mLayoutManager);
    scrollListener = new EndlessRecycler(mLayoutManager) {
      @Override
      public void onLoadMore(int page, int totalItemsCount, RecyclerView v) {
        // canScroll stays false until a page has been parsed, so scrolling cannot request page 2
        // before page 1 arrives.
        if (canScroll) {
          toPage++;
          setImages(toPage, mySearch, false);
        }
      }
    };
    // Adds the scroll listener to RecyclerView
    recyclerView_new.addOnScrollListener(scrollListener);
    adapter = new MainAdapter(myData, mContext, recyclerView_new);
    recyclerView_new.setAdapter(adapter);

    // The saved default word wins over mySearch; setImages then stores it in mySearch for later
    // pages.
    String setSearchWord = Config.G_String("DefaultWord", mySearch, mContext, "sharedpref");
    setImages(toPage, setSearchWord, false);
  }

  /**
   * Loads page nPage for searchKey into myData. With clear set, it first resets the list to credit
   * plus loading rows. Results arrive through setPhotos, from cache at once or from the network
   * callback later; failures are shown as ErrorItem rows.
   */
  void setImages(final int nPage, final String searchKey, boolean clear) {

    mySearch = searchKey;
    if (clear) {
      myData.clear();
      myData.add(new CreditItem("https://pixabay.com"));
      myData.add("Loading...");
      adapter.notifyDataSetChanged();
    }

    // A cache hit needs all three: the search flagged as cached, a saved last page at or above
    // nPage, and stored JSON for this page and order. For example, last page 3 with stored page 2
    // serves page 2 without a request.
    boolean isCached = Config.G_Boolean("KeySearch" + searchKey, false, mContext, "sharedCachePref");
    int lastPage = Config.G_Int("KeyLastpage" + searchKey + isLatest, -1, mContext, "sharedCachePref");
    String storedData = Config.G_String("KeySearchData" + searchKey + nPage + isLatest, "null", mContext, "sharedCachePref");

    if (isCached && (lastPage >= nPage) && !storedData.equalsIgnoreCase("null")) {
      setPhotos(storedData, nPage, searchKey, false);
    } else {
      if (Config.checkInternet(mContext)) {
        final String order = isLatest ? "latest" : "popular";
        final String orientation = Config.G_String("KeyOrientation", "all", mContext, "sharedpref");
        final boolean safeMode = Config.G_Boolean("KeySafeMode", true, mContext, "sharedpref");
        final String apiKey = "YOUR_PIXABAY_API_KEY";
        final String imageType = "photo";
        final int howmany = 100;
        final String lang = "en";
        final boolean editorsChoice = false;

        Map<String, String> params = new HashMap<>();
        params.put("key", apiKey);
        params.put("order", order);
        // Encoded because the parameters are later joined by text replacement, and a raw comma or
        // space in the search word would corrupt that join.
        params.put("q", Uri.encode(searchKey));
        params.put("page", String.valueOf(nPage));
        params.put("per_page", String.valueOf(howmany));
        params.put("orientation", orientation);
        params.put("image_type", imageType);
        params.put("safesearch", String.valueOf(safeMode));
        params.put("pretty", "false");
        params.put("editors_choice", String.valueOf(editorsChoice));
        params.put("lang", lang);
        // HashMap.toString gives "{key=a, q=b}", which becomes "key=a&q=b", so the search word is
        // encoded first. Parameter order follows HashMap iteration.
        String pixaCall = Config.G_String("KeyApiUrl", "https://pixabay.com/api/?", mContext, "sharedpref") + params.toString().replace(",", "&").replace("{", "").replace("}", "").replace(" ", "").trim();

        // Requests go on the adapter's queue, so image loads and API calls share one Volley queue.
        RequestQueue queue = adapter.queue;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, pixaCall,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                setPhotos(response, nPage, searchKey, true);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {

                // A failed page 1 replaces the whole list. A later page swaps only a trailing
                // loading marker, so repeated failures do not stack error rows.
                if (nPage == 1) {
                  myData.clear();
                  myData.add(new ErrorItem("Something went wrong", "Something went wrong. We are working on getting this fixed as soon as we can. Please check your internet connection or try again later.", R.drawable.ic_error, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
                  adapter.notifyDataSetChanged();
                } else {
                  if (myData.size() > 0) {
                    if (myData.get(myData.size() - 1) instanceof String) {
                      myData.remove(myData.size() - 1);
                      myData.add(new ErrorItem("", "It appears that no more images to load.", R.drawable.no_internet, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
                      adapter.notifyDataSetChanged();
                    }
                  }
                }
              }
            });
        // Set the timeout in milliseconds until a retry attempt is made
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
      } else {
        // Offline mode mirrors the error branch: a full-screen message on page 1, or the loading
        // marker replaced with an offline row on later pages.
        if (nPage == 1) {
          myData.clear();
          myData.add(new ErrorItem("No internet connection", "You're offline. Check mobile data or Wi-Fi and try again.", R.drawable.no_internet, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
          adapter.notifyDataSetChanged();
        } else {
          if (myData.get(myData.size() - 1) instanceof String) {
            myData.remove(myData.size() - 1);
            myData.add(new ErrorItem("No internet connection", "You're offline. Check mobile data or Wi-Fi and try again.", R.drawable.no_internet, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }

  /**
   * Parses a Pixabay JSON response into image rows for nPage. It caches the raw JSON only when
   * fromNetwork is true, and sets canScroll once parsing succeeds. Any parse or field error falls
   * into the catch block.
   */
  private void setPhotos(String JSONData, int nPage, String searchKey, boolean fromNetwork) {

    try {

      JSONObject jsonData = new JSONObject(JSONData);
      int total = jsonData.getInt("total");
      JSONArray hits = jsonData.getJSONArray("hits");

      if (nPage != 1) {

        // Check Any Result
        if (hits.length() == 0) {
          Log.e("FATAL", "noResult: " + JSONData + " Page:" + nPage);

          // An empty later page leaves the list as it is and requests the next page straight away.
          ++toPage;
          setImages(toPage, mySearch, false);

        } else {
          // Drops the trailing loading marker before appending. It also drops a leading ErrorItem,
          // such as the no-results row shown when page 1 had a total of 0.
          if (myData.get(myData.size() - 1) instanceof String) {
            myData.remove(myData.size() - 1);
          }
          if (myData.get(0) instanceof ErrorItem) {
            myData.remove(0);
          }

          // Add image items to the list
          for (int i = 0; i < hits.length(); i++) {
            if (colorFilterNew < 10) {
              ++colorFilterNew;
            } else {
              colorFilterNew = 1;
            }
            JSONObject hit = hits.getJSONObject(i);
            String imageURL = hit.getString("largeImageURL");
            String imageUSER = hit.getString("user");
            String imagePagesURL = hit.getString("pageURL");
            myData.add(new ItemModel(0, imageURL, imageUSER, imagePagesURL, Config.getTheColor(colorFilterNew)));
          }

          // Marks the search cached, records this page as the newest cached page and stores its
          // raw JSON under a key built from search word, page and order.
          if (fromNetwork && JSONData != null) {
            Config.S_Boolean("KeySearch" + searchKey, true, mContext, "sharedCachePref");
            Config.S_Int("KeyLastpage" + searchKey + isLatest, nPage, mContext, "sharedCachePref");
            Config.S_String("KeySearchData" + searchKey + nPage + isLatest, JSONData, mContext, "sharedCachePref");
          } else if (fromNetwork) {
            Log.e("FATAL", " <" + nPage + "> ====>X DATA: Null");
          }

          // New ads continue from adPosition, so spacing carries on from the previous page.
          addBannerAds(adPosition);

          myData.add("Loading..."); //loading more
          adapter.notifyDataSetChanged();
        }

      } else { // nPage = 1

        // Page 1 restarts paging and ad spacing, and destroys the old AdViews before the list is
        // cleared so they are released.
        toPage = 1;

        adPosition = Config.initialBreak(mContext);
        for (Object object : myData) {
          if (object instanceof AdView) {
            ((AdView) object).destroy();
          }
        }

        if (total == 0) {
          Log.e("FATAL", "noResult: " + JSONData + " Page:" + nPage);
          // The marker word is later swapped for searchKey, and the result is HTML that the
          // ErrorItem row displays.
          String noResult = "Your search - <big><b>" + "WEXPAOIEHFNGAUSODP" + "</b></big> - did not match any results." +
                  "<br><br>Suggestions:<br><br>" +
                  "&nbsp;&nbsp;&nbsp;●&nbsp;Make sure that all words are spelled correctly.<br>" +
                  "&nbsp;&nbsp;&nbsp;●&nbsp;Try different keywords.<br>" +
                  "&nbsp;&nbsp;&nbsp;●&nbsp;Try more general keywords.";
          noResult = noResult.replace("WEXPAOIEHFNGAUSODP", searchKey);
          myData.clear();
          myData.add(new ErrorItem("No results found", noResult, R.drawable.ic_error, Gravity.START));
          adapter.notifyDataSetChanged();
          // After the no-results row is shown, the listener is reset and page 2 is requested; if
          // it has hits, the branch above removes this error row.
          scrollListener.resetState();
          ++toPage;
          setImages(toPage, mySearch, false);
        } else {
          myData.clear();
          // Set Pixabay Credit Info
          myData.add(new CreditItem("https://pixabay.com"));

          for (int i = 0; i < hits.length(); i++) {
            if (colorFilterNew < 10) {
              ++colorFilterNew;
            } else {
              colorFilterNew = 1;
            }
            JSONObject hit = hits.getJSONObject(i);
            String imageURL = hit.getString("largeImageURL");
            String imageUSER = hit.getString("user");
            String imagePagesURL = hit.getString("pageURL");
            myData.add(new ItemModel(0, imageURL, imageUSER, imagePagesURL, Config.getTheColor(colorFilterNew)));
          }

          if (fromNetwork && myData.size() > 0) {
            Config.S_Boolean("KeySearch" + searchKey, true, mContext, "sharedCachePref");
            Config.S_Int("KeyLastpage" + searchKey + isLatest, nPage, mContext, "sharedCachePref");
            Config.S_String("KeySearchData" + searchKey + nPage + isLatest, JSONData, mContext, "sharedCachePref");
          }

          addBannerAds(adPosition);

          // On the very first load canScroll is still false, so no trailing loading row is added.
          // Later page-1 loads do add it.
          if (canScroll) {
            myData.add("Loading..."); //loading more
          }
          adapter.notifyDataSetChanged();
          // Jumps back to the top and resets the endless listener so its page counting starts
          // fresh for the new result set.
          recyclerView_new.smoothScrollToPosition(0);
          scrollListener.resetState();
        }
      }

      canScroll = true;
    } catch (Exception e) {

      // A parse failure on a later page replaces its loading marker with an error row.
      if (nPage == 1) {
        myData.clear();
        Config.setLog_e("" + e, Log.ERROR, true);
        myData.add(new ErrorItem("Something went wrong", "Something went wrong. We are working on getting this fixed as soon as we can. Please check your internet connection or try again later.", R.drawable.ic_error, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
        adapter.notifyDataSetChanged();
      } else {
        if (myData.get(myData.size() - 1) instanceof String) {
          myData.remove(myData.size() - 1);
        }
        myData.add(new ErrorItem("Something went wrong", "", R.drawable.ic_error, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
        adapter.notifyDataSetChanged();
      }
      Log.e("FATAL", " <" + nPage + "> ====> ERROR: " + e);
    }
  }

  @Override
  public void onAttach(Context context) {
    // Stored before the view is created, because setUpRecyclerView, the Config calls and getAdSize
    // all read mContext.
    this.mContext = context;
    super.onAttach(context);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Releases every banner still in the list when the fragment is destroyed.
    for (Object object : myData) {
      if (object instanceof AdView) {
        ((AdView) object).destroy();
      }
    }
    super.onDestroy();
  }

  /**
   * Index in myData where the next banner goes; advanced by one ad break per inserted ad and reset
   * to Config.initialBreak on page 1.
   */
  private int adPosition = 0;


  private AdSize getAdSize() {
    // Determine the screen width to use for the ad width.
    Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;

    int adWidth = (int) (outMetrics.widthPixels / density);

    return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(mContext, adWidth);
  }

  /**
   * Inserts banners from adPosition onward; each insert grows the list, so the bound grows too.
   * With adPosition 4, a break of 10 and 25 rows, ads go in at 4, 14 and 24, the list ends at 28
   * rows, the loop stops at 34, and adPosition is left at 34. Loading then starts at the first new
   * ad.
   */
  private void addBannerAds(int initAdPosition) {

    // Loop through the items list and place a new AdView after every ad break.
    for (int i = adPosition; i <= myData.size(); i += Config.AdBreak(mContext)) {

      AdSize adSize = getAdSize();
      final AdView adView = new AdView(mContext);
      adView.setAdSize(adSize);
      adView.setAdUnitId(getString(R.string.large_banner_id));
      adPosition += Config.AdBreak(mContext);
      myData.add(i, adView);
    }
    loadBannerAd(initAdPosition, myData);
  }

  /**
   * Loads banners one at a time: the ad at index loads, then, on success or failure, the chain
   * moves on one ad break further. The chain stops at the list's end or at any index that no
   * longer holds an AdView.
   */
  private void loadBannerAd(final int index, final List<Object> items) {

    if (index >= items.size()) {
      return;
    }

    Object item = items.get(index);

    if (item instanceof AdView) {

      final AdView adView = (AdView) item;

      // Set an AdListener on the AdView to wait for the previous Banner Ad to finish loading
      // before loading the next ad in the items list.
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          // The previous Banner Ad was loaded successfully, call this method again to load the next ad in the items list.
          loadBannerAd(index + Config.AdBreak(mContext), items);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
          loadBannerAd(index + Config.AdBreak(mContext), items);
        }
      });

      AdRequest adRequest;
      // The "npa" extra set to "1" asks the ads SDK for non-personalized ads when the user has
      // turned personalization off.
      if (Config.G_Boolean("ADS_PERSONALIZED", true, mContext, "sharedpref")) {
        adRequest = new AdRequest.Builder().build();
      } else {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
      }
      adView.loadAd(adRequest);
    }
  }

}
