/*
 * Hosts the reader-configuration screen as a tab strip over a ViewPager with eight child fragment
 * pages. The page fragments are created once and kept in fields. Later onCreateView calls, such as
 * after returning from the back stack, reuse the same instances but build a fresh adapter. The tab
 * titles come from the adapter, so each title stays paired with its page. The native uFCoder
 * library is loaded when the class is initialised, and a library object is created each time the
 * view is built.
 */
package com.galriro.ufrandroidtool;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galriro.uFCoder;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConfigurationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConfigurationFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Page instances kept across view recreation so each tab keeps the same fragment object and
     * its state.
     */
    private Configuration_AntiCollision antiCollisionFragment;
    private Configuration_ComProtocol comProtocolFragment;
    private Configuration_Tagemulation tagEmulationFragment;
    private Configuration_AsyncUid asyncUidFragment;
    private Configuration_Baudrate baudrateFragment;
    private Configuration_Signalization signalizationFragment;
    private Configuration_AutoSleep autoSleepFragment;
    private Configuration_ReaderKeys readerKeysFragment;

    public ConfigurationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ConfigurationFragment.
     */
    public static ConfigurationFragment newInstance(String param1, String param2) {
        ConfigurationFragment fragment = new ConfigurationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    //library object
    uFCoder uFCoder;

    //load native library
    static {
        // Runs once, when the class is initialised. Other classes load the same library; repeated
        // loads of one library name in the same class loader are ignored.
        System.loadLibrary("uFCoder");
    }

    private ViewPager viewConfigurationPager;
    private TabLayout tabConfigurationLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_configuration, container, false);

        //initialize library object
        uFCoder = new uFCoder(contentView.getContext());

        viewConfigurationPager = contentView.findViewById(R.id.viewConfigurationPager);
        tabConfigurationLayout = contentView.findViewById(R.id.tabConfigurationLayout);

        // Each page is created only if its field is still null, so only the first onCreateView
        // allocates them.
        if(comProtocolFragment == null) {
            comProtocolFragment = new Configuration_ComProtocol();
        }

        if(tagEmulationFragment == null) {
            tagEmulationFragment = new Configuration_Tagemulation();
        }

        if(antiCollisionFragment == null) {
            antiCollisionFragment = new Configuration_AntiCollision();
        }

        if(asyncUidFragment == null) {
            asyncUidFragment = new Configuration_AsyncUid();
        }

        if(baudrateFragment == null) {
            baudrateFragment = new Configuration_Baudrate();
        }

        if(readerKeysFragment == null) {
            readerKeysFragment = new Configuration_ReaderKeys();
        }

        if(signalizationFragment == null) {
            signalizationFragment = new Configuration_Signalization();
        }

        if(autoSleepFragment == null) {
            autoSleepFragment = new Configuration_AutoSleep();
        }

        // Linking the tabs first lets TabLayout rebuild its tabs from getPageTitle when setAdapter
        // is called below.
        tabConfigurationLayout.setupWithViewPager(viewConfigurationPager);
        // Pages are added through this fragment's child fragment manager. With
        // BEHAVIOR_SET_USER_VISIBLE_HINT, page visibility is signalled through setUserVisibleHint
        // rather than lifecycle state.
        ViewConfigurationPagerAdapter viewConfigurationPagerAdapter = new ViewConfigurationPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        // Tab order is the order of these calls, not the order the fields were filled above.
        // Reordering these lines reorders the tabs.
        viewConfigurationPagerAdapter.addFragment(comProtocolFragment, "COM PROTOCOL");
        viewConfigurationPagerAdapter.addFragment(signalizationFragment, "SIGNALIZATION");
        viewConfigurationPagerAdapter.addFragment(tagEmulationFragment, "TAG EMULATION");
        viewConfigurationPagerAdapter.addFragment(asyncUidFragment, "ASYNC UID");
        viewConfigurationPagerAdapter.addFragment(antiCollisionFragment, "ANTI-COLLISION");
        viewConfigurationPagerAdapter.addFragment(autoSleepFragment, "AUTOSLEEP");
        viewConfigurationPagerAdapter.addFragment(readerKeysFragment, "READER KEYS");
        viewConfigurationPagerAdapter.addFragment(baudrateFragment, "BAUDRATE");

        viewConfigurationPager.setAdapter(viewConfigurationPagerAdapter);

        return contentView;
    }

    /**
     * Serves pages and titles from two parallel lists. Index i in fragments matches index i in
     * fragmentTitle, and addFragment keeps them aligned.
     */
    private class ViewConfigurationPagerAdapter extends FragmentPagerAdapter {
        public List<Fragment> fragments = new ArrayList<>();
        public List<String> fragmentTitle = new ArrayList<>();
        public ViewConfigurationPagerAdapter(FragmentManager manager, int behavior) {
            super(manager, behavior);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitle.add(title);
        }

        /**
         * Returns the stored instance rather than creating a new one. FragmentPagerAdapter calls
         * this only when the child fragment manager has no fragment for that position.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitle.get(position);
        }

        /**
         * Only delegates to the superclass, so paging state is saved as FragmentPagerAdapter would
         * save it.
         */
        @Override
        public Parcelable saveState() {
            return super.saveState();
        }
    }
}
