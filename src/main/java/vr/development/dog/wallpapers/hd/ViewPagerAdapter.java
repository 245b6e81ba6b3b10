/*
 * Supplies the two tabs, "Popular" and "Latest", each a NewImages fragment in the matching sort
 * order.
 */
package vr.development.dog.wallpapers.hd;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {

  private String[] tabTitles = {"Popular", "Latest"};
  private int tabCount;

  ViewPagerAdapter(FragmentManager fm, int behavior) {
    super(fm, behavior);
    // The tab count is the same value handed to the superclass as behavior.
    tabCount = behavior;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return tabTitles[position];
  }

  @Override
  public long getItemId(int position) {
    return super.getItemId(position);
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
        // Position 0 passes false, which gives popular order; position 1 passes true, which gives
        // latest.
        return new NewImages(false);
      case 1:
        return new NewImages(true);
      default:
        return null;
    }
  }

  @Override
  public int getCount() {
    return tabCount;
  }

}
