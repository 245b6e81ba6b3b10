/*
 * Robolectric tests that run the whole app against a local PixabayServer, which is started before
 * each test from a CSV of image records and stopped after it. The server's address reaches the app
 * through the KeyApiUrl preference. Each test opens MainActivity with AppRunner.start, which waits
 * for both tabs' first page. It then checks the rows the adapters hold: tile order by user name,
 * ad positions, paging, caching, and the error rows for offline, failing, empty and exhausted
 * searches. The last test drives EndlessRecycler alone with a fake layout manager.
 */
package vr.development.dog.wallpapers.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vr.development.dog.wallpapers.hd.AppRunner.*;

import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pixabay.PixabayServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

  private PixabayServer server;

  @Before
  public void startServer() throws Exception {
    serve("stubs/pixabay/images.csv");
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private void serve(String csv) throws Exception {
    // Each call replaces server, so stopServer stops only the most recent one.
    server = PixabayServer.start(csv);
    settings().putString("KeyApiUrl", server.api).commit();
  }

  /**
   * Only tile rows count, in list order, so credit, ad and text rows never change the result.
   */
  private static String tiles(List<Object> rows) {
    StringBuilder users = new StringBuilder();
    for (Object row : rows) {
      if (row instanceof ItemModel) {
        users.append(((ItemModel) row).user).append(' ');
      }
    }
    return users.toString().trim();
  }

  private static ErrorItem last(List<Object> rows) {
    // The cast throws ClassCastException when the list doesn't end in an error row.
    return (ErrorItem) rows.get(rows.size() - 1);
  }

  @Test
  public void startShowsPopularAndLatestTabs() {
    MainActivity activity = start();
    PagerAdapter pager = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
    assertEquals(2, pager.getCount());
    assertEquals("Popular", pager.getPageTitle(0));
    assertEquals("Latest", pager.getPageTitle(1));
  }

  @Test
  public void firstPageListsMatchesInTabOrderWithAdsOnRowBoundaries() {
    settings().putString("KeyOrientation", "horizontal").commit();
    MainActivity activity = start();
    List<Object> popular = rows(activity, 0);
    assertTrue(popular.get(0) instanceof CreditItem);
    assertEquals("Tia Anna Oli Hugo Jon Ben Uma Quin Eli", tiles(popular));
    // Both tabs hold the same nine matches, in different orders.
    assertEquals("Tia Eli Quin Ben Oli Anna Uma Hugo Jon", tiles(rows(activity, 1)));
    int first = Config.initialBreak(activity), spacing = Config.AdBreak(activity), span = Config.spanCount(activity);
    // Each gap minus its ad row must be whole rows so that every ad starts a row. With three
    // columns, first is 7 and spacing is 13, and both 6 and 12 divide by 3.
    assertEquals(0, (first - 1) % span);
    assertEquals(0, (spacing - 1) % span);
    for (int i = 0; i < popular.size(); i++) {
      // An ad is expected exactly at first, first + spacing, first + 2 * spacing and so on, and
      // nowhere else.
      assertEquals(i >= first && (i - first) % spacing == 0, popular.get(i) instanceof AdView);
    }
  }

  @Test
  public void scrollingAppendsPagesUntilTheLast() throws Exception {
    // The default server is stopped here, so that the one serving generated records replaces it
    // and is the one stopped after the test.
    server.stop();
    Path csv = Paths.get("target/dogs.csv");
    StringBuilder records = new StringBuilder();
    for (int i = 1; i <= 150; i++) {
      // Record i has user u<i>, the tag dog, photo type, a landscape size of 1920 by 1280, i
      // likes, a shared date and the safe flag.
      records.append(i).append(",u").append(i).append(",dog,photo,1920,1280,").append(i).append(",2024-01-01,true\n");
    }
    Files.writeString(csv, records);
    serve(csv.toString());
    MainActivity activity = start();
    List<Object> rows = rows(activity, 0);
    RecyclerView grid = grid(activity, 0);
    // The first load brings 100 of the 150 tiles.
    assertEquals(100, tiles(rows).split(" ").length);
    // scrolled always returns true after it scrolls, so each check moves to the bottom and lets
    // the listener load the next page.
    until(() -> scrolled(grid) && tiles(rows).split(" ").length == 150);
    // The loading row is appended again after the last tiles. The next request, for page 3 of 100,
    // starts at 200, which is past the 150 records, so the server answers 400.
    assertEquals("Loading...", rows.get(rows.size() - 1));
    until(() -> scrolled(grid) && rows.get(rows.size() - 1) instanceof ErrorItem);
    assertEquals("It appears that no more images to load.", last(rows).message);
  }

  private static boolean scrolled(RecyclerView grid) {
    // A large offset moves to the end of whatever is laid out.
    grid.scrollBy(0, 100000);
    return true;
  }

  @Test
  public void pageCacheServesTheSameSearchPageAndTab() {
    MainActivity first = start();
    String popular = tiles(rows(first, 0));
    String latest = tiles(rows(first, 1));
    // With the server gone, the second activity can show the same tiles only from a cache. A new
    // search word is not cached, so it fails.
    server.stop();
    MainActivity again = start();
    assertEquals(popular, tiles(rows(again, 0)));
    assertEquals(latest, tiles(rows(again, 1)));
    tab(again, 0).setImages(1, "poodle", true);
    // Row 0 becoming the error shows that the list was replaced, not appended to.
    until(() -> rows(again, 0).get(0) instanceof ErrorItem);
    assertEquals("Something went wrong", last(rows(again, 0)).title);
  }

  @Test
  public void offlineShowsNoInternetConnection() {
    // A null active network makes Config.checkInternet report offline.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    assertEquals("No internet connection", last(rows(start(), 0)).title);
  }

  @Test
  public void serverErrorOrUnreadableAnswerShowsSomethingWentWrong() {
    // The first address hits a path the server has no handler for, so it gets a 404. The second
    // hits the image path, which answers with PNG bytes or a 404, and neither is JSON.
    for (String address : new String[] {server.base + "/none?", server.base + "/img/1.png?"}) {
      settings().putString("KeyApiUrl", address).commit();
      assertEquals("Something went wrong", last(rows(start(), 1)).title);
    }
  }

  @Test
  public void noResultsRowNamesTheSearchWord() {
    // No record is expected to match zebra, and the message must show the word in bold tags.
    settings().putString("DefaultWord", "zebra").commit();
    ErrorItem error = last(rows(start(), 0));
    assertEquals("No results found", error.title);
    assertTrue(error.message.contains("<b>zebra</b>"));
  }

  @Test
  public void newSearchReplacesTheGrid() {
    MainActivity activity = start();
    tab(activity, 0).setImages(1, "dog poodle", true);
    // The server requires every term, so only records tagged both dog and poodle remain.
    until(() -> tiles(rows(activity, 0)).equals("Jon Eli"));
  }

  @Test
  public void eachAdLoadsAfterTheOneBeforeNonPersonalized() {
    // The AdView class used here shows this text when the request's AdMob extras set npa to 1.
    settings().putBoolean("ADS_PERSONALIZED", false).commit();
    int ads = 0;
    for (Object row : rows(start(), 0)) {
      if (row instanceof AdView) {
        ads++;
        assertEquals("Ad · non-personalized", ((TextView) ((AdView) row).getChildAt(0)).getText().toString());
      }
    }
    assertEquals(2, ads);
  }

  @Test
  public void endlessRecyclerAsksOncePerLoadAndAgainAfterReset() {
    // items[0] is the item count the fake manager reports, and items[1] counts onLoadMore calls.
    // The last visible item is always the final one, so every scroll is within the threshold.
    int[] items = {20, 0};
    GridLayoutManager manager = new GridLayoutManager(RuntimeEnvironment.getApplication(), 2) {
      @Override
      public int getItemCount() {
        return items[0];
      }

      @Override
      public int findLastVisibleItemPosition() {
        return items[0] - 1;
      }
    };
    EndlessRecycler listener = new EndlessRecycler(manager) {
      @Override
      public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        items[1]++;
      }
    };
    listener.onScrolled(null, 0, 10);
    // The second scroll sees the same count, so loading stays set and nothing is asked.
    listener.onScrolled(null, 0, 10);
    assertEquals(1, items[1]);
    // The changed count ends the first load, and the same scroll then asks for page 2.
    items[0] = 40;
    listener.onScrolled(null, 0, 10);
    assertEquals(2, items[1]);
    // After the reset, previousTotal is 0 and loading is false, so the next scroll asks again even
    // though the count is still 40.
    listener.resetState();
    listener.onScrolled(null, 0, 10);
    assertEquals(3, items[1]);
  }
}
