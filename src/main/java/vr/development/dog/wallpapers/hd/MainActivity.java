/*
 * Shows activity_main and gives its ViewPager a ViewPagerAdapter with a page count of 2. The tests
 * expect these pages to be titled Popular and Latest.
 */
package vr.development.dog.wallpapers.hd;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

public class MainActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ViewPager viewPager = findViewById(R.id.pager);
    viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), 2));
  }
}
