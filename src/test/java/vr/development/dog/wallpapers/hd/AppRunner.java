package vr.development.dog.wallpapers.hd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a user does, for the tests and RunApp. */
class AppRunner {

  static SharedPreferences.Editor settings() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("sharedpref", 0).edit();
  }

  /** Runs the main looper until the condition holds, for ten seconds at most. */
  static void until(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      LockSupport.parkNanos(10_000_000);
    }
  }

  /** Opens MainActivity and waits until each tab's first page is in. */
  static MainActivity start() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    for (int tab = 0; tab < 2; tab++) {
      List<Object> rows = rows(activity, tab);
      until(() -> rows.size() != 2 || !(rows.get(1) instanceof String));
    }
    return activity;
  }

  static NewImages tab(MainActivity activity, int position) {
    return (NewImages) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
  }

  static RecyclerView grid(MainActivity activity, int position) {
    return tab(activity, position).getView().findViewById(R.id.recycler_id);
  }

  static List<Object> rows(MainActivity activity, int position) {
    return ((MainAdapter) grid(activity, position).getAdapter()).items;
  }
}
