/*
 * Turns a mixed list of rows into grid views and picks a layout by each row's class: ItemModel
 * tiles, AdView banners, String loading text, ErrorItem rows and CreditItem rows. The caller owns
 * the list and changes it in place, and the adapter only reads it by position. Each adapter
 * fetches tile images through its own Volley queue and shows the tile's colour until the bitmap
 * arrives.
 */
package vr.development.dog.wallpapers.hd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  // Layouts by view type: tile, ad, loading text, error, credit.
  private static final int[] LAYOUTS = {R.layout.item_image, R.layout.item_ad, R.layout.item_text, R.layout.item_error, R.layout.item_text};

  /**
   * This list is shared with the caller, which adds and removes rows, and the tests read it
   * directly.
   */
  final List<Object> items;
  private final Context mContext;
  final RequestQueue queue;

  MainAdapter(List<Object> items, Context context, RecyclerView recyclerView) {
    this.items = items;
    this.mContext = context;
    this.queue = Volley.newRequestQueue(context);
  }

  @Override
  public int getItemViewType(int position) {
    Object item = items.get(position);
    // The numbers index LAYOUTS, so the two must change together. Any class not matched, such as
    // ItemModel, gets 0, the tile layout. A String gets 2, item_text, and the final else branch of
    // onBindViewHolder prints it.
    return item instanceof AdView ? 1 : item instanceof String ? 2 : item instanceof ErrorItem ? 3 : item instanceof CreditItem ? 4 : 0;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mContext).inflate(LAYOUTS[viewType], parent, false);
    // An empty anonymous holder is enough, because binding works on itemView directly.
    return new RecyclerView.ViewHolder(view) {};
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Object item = items.get(position);
    View view = holder.itemView;
    if (item instanceof ItemModel) {
      final ItemModel model = (ItemModel) item;
      final ImageView image = (ImageView) view;
      // A tile that already shows or awaits this image is left as it is; the tag also keeps a late
      // answer from landing on a recycled tile.
      if (model.imageURL.equals(image.getTag())) {
        return;
      }
      image.setTag(model.imageURL);
      image.setImageDrawable(new ColorDrawable(model.color));
      // A width and height of 0 keep the bitmap at full size. The error listener is null, so a
      // failed download leaves the colour showing.
      queue.add(new ImageRequest(model.imageURL, bitmap -> {
        if (model.imageURL.equals(image.getTag())) {
          image.setImageBitmap(bitmap);
        }
      }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, null));
    } else if (item instanceof AdView) {
      AdView adView = (AdView) item;
      // A view can have only one parent, so the ad is taken from the holder that last showed it
      // before it is added here.
      if (adView.getParent() != null) {
        ((ViewGroup) adView.getParent()).removeView(adView);
      }
      ((FrameLayout) view).removeAllViews();
      ((FrameLayout) view).addView(adView);
    } else if (item instanceof ErrorItem) {
      ErrorItem error = (ErrorItem) item;
      ((ImageView) view.findViewById(R.id.error_icon)).setImageResource(error.imageRes);
      ((TextView) view.findViewById(R.id.error_title)).setText(error.title);
      TextView message = view.findViewById(R.id.error_message);
      // The message may carry tags, such as the <b> around the search word, and these are rendered
      // as formatting.
      message.setText(Html.fromHtml(error.message, Html.FROM_HTML_MODE_LEGACY));
      message.setGravity(error.gravity);
    } else if (item instanceof CreditItem) {
      TextView credit = (TextView) view;
      credit.setText("Images from " + ((CreditItem) item).url);
      // WEB_URLS turns the address in the text into a tappable link.
      Linkify.addLinks(credit, Linkify.WEB_URLS);
    } else {
      ((TextView) view).setText(String.valueOf(item));
    }
  }
}
