/*
 * Launches the app under Robolectric and checks its start screen. It expects exactly two tabs,
 * DEVICE then CONFIGURATION, and the reader-open button. After switching to CONFIGURATION, it
 * expects eight pager pages with fixed titles in order, the first being a
 * Configuration_ComProtocol fragment.
 */
package com.galriro.ufrandroidtool;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBothTabsAndTheEightConfigurationPagesInOrder() {
        App app = App.launch();
        TabLayout tabs = app.view(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("DEVICE", tabs.getTabAt(0).getText().toString());
        assertEquals("CONFIGURATION", tabs.getTabAt(1).getText().toString());
        app.view(R.id.btnReaderOpen);

        App.selectTab(tabs, "CONFIGURATION");
        PagerAdapter pages = ((ViewPager) app.view(R.id.viewConfigurationPager)).getAdapter();
        String[] titles = {"COM PROTOCOL", "SIGNALIZATION", "TAG EMULATION", "ASYNC UID", "ANTI-COLLISION",
                "AUTOSLEEP", "READER KEYS", "BAUDRATE"};
        // The count is checked before the loop because the loop only looks at titles.length pages,
        // so extra pages would otherwise go unnoticed.
        assertEquals(titles.length, pages.getCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], pages.getPageTitle(i).toString());
        // If the pager's adapter is not a FragmentPagerAdapter, this cast throws
        // ClassCastException, which also fails the test.
        assertEquals(Configuration_ComProtocol.class, ((androidx.fragment.app.FragmentPagerAdapter) pages).getItem(0).getClass());
    }
}
