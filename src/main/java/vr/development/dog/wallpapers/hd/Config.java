/*
 * Collects small helpers the app shares: typed reads and writes of a named, app-private
 * SharedPreferences file, a network check, a colour palette and the grid's layout numbers.
 * spanCount sets the column count from the screen width, and initialBreak and AdBreak build on it
 * so every ad lands at the start of a row after the credit row. Writes use apply, so they reach
 * memory at once and disk later. Logging goes through setLog_e, which prints only when its flag is
 * set.
 */
package vr.development.dog.wallpapers.hd;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Config {

  private static final int[] COLORS = {0xFFE57373, 0xFFFFB74D, 0xFFFFF176, 0xFFAED581, 0xFF4DB6AC,
      0xFF4FC3F7, 0xFF7986CB, 0xFFBA68C8, 0xFFF06292, 0xFFA1887F};

  private static SharedPreferences prefs(Context context, String name) {
    // Each name is its own preferences file, and MODE_PRIVATE limits it to this app.
    return context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  static String G_String(String key, String def, Context context, String name) {
    return prefs(context, name).getString(key, def);
  }

  static int G_Int(String key, int def, Context context, String name) {
    return prefs(context, name).getInt(key, def);
  }

  static boolean G_Boolean(String key, boolean def, Context context, String name) {
    return prefs(context, name).getBoolean(key, def);
  }

  static void S_String(String key, String value, Context context, String name) {
    prefs(context, name).edit().putString(key, value).apply();
  }

  static void S_Int(String key, int value, Context context, String name) {
    prefs(context, name).edit().putInt(key, value).apply();
  }

  static void S_Boolean(String key, boolean value, Context context, String name) {
    prefs(context, name).edit().putBoolean(key, value).apply();
  }

  static boolean checkInternet(Context context) {
    NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
    // With no active network the manager gives null, which counts as offline.
    return info != null && info.isConnected();
  }

  /** One column per 110dp of screen width, at least two. */
  static int spanCount(Context context) {
    // A 411dp-wide screen gives 411 / 110 = 3 columns, and anything under 330dp falls back to two.
    return Math.max(2, context.getResources().getConfiguration().screenWidthDp / 110);
  }

  static int getTheColor(int n) {
    // n counts from 1: n = 1 gives the first colour, and n = 11 wraps back to it. An n of 0 or
    // below gives a negative index and throws.
    return COLORS[(n - 1) % COLORS.length];
  }

  /** The first ad's index: after the credit row and two rows of tiles. */
  static int initialBreak(Context context) {
    // With three columns the first ad sits at index 7: index 0 is the credit, and 1 to 6 are two
    // rows of tiles.
    return 1 + 2 * spanCount(context);
  }

  /** From one ad to the next: the ad row and four rows of tiles. */
  static int AdBreak(Context context) {
    // With three columns the next ad comes 13 positions later, at 20, leaving 12 tiles, or four
    // full rows, in between.
    return 1 + 4 * spanCount(context);
  }

  /**
   * Nothing is printed unless log is true. priority takes Log's levels, such as Log.ERROR.
   */
  static void setLog_e(String message, int priority, boolean log) {
    if (log) {
      Log.println(priority, "Config", message);
    }
  }
}
