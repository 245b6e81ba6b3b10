package vr.development.dog.wallpapers.hd;

import static vr.development.dog.wallpapers.hd.AppRunner.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pixabay.PixabayServer;

/** Starts the app against the Pixabay stand-in: mvn -q test -Dtest=RunApp [-Dword=...]. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

  /**
   * Prints each tab's rows, waits until the visible tiles have their bitmaps, and saves a
   * screenshot of the window to target/screen.png.
   */
  @Test
  public void run() throws Exception {
    PixabayServer server = PixabayServer.start("stubs/pixabay/images.csv");
    // This is an optional search word taken from -Dword. When it is absent, the DefaultWord
    // preference is not written.
    String word = System.getProperty("word");
    settings().putString("KeyApiUrl", server.api).commit();
    if (word != null) {
      settings().putString("DefaultWord", word).commit();
    }
    MainActivity activity = start();
    ViewPager pager = activity.findViewById(R.id.pager);
    for (int tab = 0; tab < 2; tab++) {
      System.out.println("== " + pager.getAdapter().getPageTitle(tab));
      for (Object row : rows(activity, tab)) {
        // Prints one line per row, prefixed with its kind. Error messages go through Html.fromHtml
        // so that their markup is dropped from the printed text.
        System.out.println(row instanceof CreditItem ? "credit  " + ((CreditItem) row).url
            : row instanceof ItemModel ? "tile    " + ((ItemModel) row).user + "  " + ((ItemModel) row).imageURL
            : row instanceof AdView ? "ad      " + ((TextView) ((AdView) row).getChildAt(0)).getText()
            : row instanceof ErrorItem ? "error   " + ((ErrorItem) row).title + ": " + Html.fromHtml(((ErrorItem) row).message, 0)
            : "text    " + row);
      }
    }
    RecyclerView grid = grid(activity, 0);
    // Every laid-out ImageView must hold a BitmapDrawable, not its colour, before this returns.
    // Children that aren't images, such as ads and text rows, count as done.
    until(() -> {
      boolean loaded = true;
      for (int i = 0; i < grid.getChildCount(); i++) {
        loaded &= !(grid.getChildAt(i) instanceof ImageView) || ((ImageView) grid.getChildAt(i)).getDrawable() instanceof BitmapDrawable;
      }
      return loaded;
    });
    // In NATIVE graphics mode Robolectric draws real pixels, so the decor view renders into this
    // bitmap as the screen looks.
    View root = activity.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(screen));
    // The target folder must already exist, as it does after a Maven build.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: target/screen.png");
    server.stop();
  }
}
