/*
 * Asks for the next page once the last visible item is within six positions of the end. After it
 * asks, it waits until the layout's item count changes, so a burst of scroll events leads to only
 * one request per load. resetState starts the count over for a new list.
 */
package vr.development.dog.wallpapers.hd;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecycler extends RecyclerView.OnScrollListener {

  private static final int THRESHOLD = 6;

  private final GridLayoutManager layoutManager;
  private int page = 0;
  private int previousTotal = 0;
  private boolean loading = false;

  EndlessRecycler(GridLayoutManager layoutManager) {
    this.layoutManager = layoutManager;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    int total = layoutManager.getItemCount();
    // A load is over once the item count has changed.
    if (loading && total != previousTotal) {
      loading = false;
    }
    if (!loading && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total) {
      loading = true;
      previousTotal = total;
      // The page number is raised before the call, so the first request is for page 1.
      onLoadMore(++page, total, recyclerView);
    }
  }

  void resetState() {
    page = 0;
    previousTotal = 0;
    loading = false;
  }

  public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
