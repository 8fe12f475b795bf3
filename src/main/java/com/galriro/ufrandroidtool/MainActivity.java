package com.galriro.ufrandroidtool;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows the shared log and the DEVICE and CONFIGURATION tabs. Every fragment casts its host to
 * this class and writes to txtMainLog.
 */
public class MainActivity extends AppCompatActivity {

    public EditText txtMainLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Found before the pager makes any fragment view, so the fragments can read it.
        txtMainLog = findViewById(R.id.txtMainLog);

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        tabLayout.setupWithViewPager(viewPager);
        final Fragment[] fragments = {new DeviceFragment(), new ConfigurationFragment()};
        final String[] fragmentTitle = {"DEVICE", "CONFIGURATION"};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return fragmentTitle[position];
            }
        });
    }
}
