package in.net.velbelix.travelogue;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

/**
 * Hosts two tabs: position 0 is Pending Payments (fr_Pending) and position 1 is Payout Details
 * (fr_Payout).
 */
public class fr_history extends android.support.v4.app.Fragment {

    private TabLayout tabLayout;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    SharedPreferenceStore sharedPref;
    Button B_refresh;
    boolean flag=false;
    int limit = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fr_history, container, false);
        sharedPref = new SharedPreferenceStore(getActivity());
        sharedPref.setflag("false");

        // Create the adapter that will return a fragment for each of the two
        // tabs. They are this fragment's own children, so they are rebuilt with its view.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.container_history);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout = (TabLayout)rootView.findViewById(R.id.tabLayout_history);
        tabLayout.setupWithViewPager(mViewPager);

        B_refresh = (Button)rootView.findViewById(R.id.refresh_history);
        B_refresh.setOnClickListener(new View.OnClickListener() {
            ProgressDialog progressDialog;
            @Override
            public void onClick(View v) {
                System.out.println(mViewPager.getCurrentItem());
                mSectionsPagerAdapter.notifyDataSetChanged();

                // On either tab, setting the adapter again rebuilds the pages because
                // getItemPosition never reports a change. Resets the stored paging end so the
                // next scroll load asks for 10 to 20 again.
                sharedPref.setlimit(limit);
                mViewPager.setAdapter(mSectionsPagerAdapter);

            }
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The list tabs share the stored paging end, so the pages start again from page one. A
        // view that is not laid out yet (a recreated one) builds its pages for the first time.
        if (isVisible() && isVisibleToUser && mViewPager.isLaidOut()) {
            sharedPref.setlimit(limit);
            mViewPager.setAdapter(mSectionsPagerAdapter);
        }
    }


     public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result is POSITION_UNCHANGED, so notifyDataSetChanged alone does not
            // recreate existing pages.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
         // Stays null for positions outside 0 to 1. getCount keeps the pager within that range.
         Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new fr_Pending();
                    // Records which page was created most recently. The pager also creates the
                    // neighbouring page, so this need not be the visible tab.
                    flag = true;
                    break;
                case 1:
                    fragment = new fr_Payout();
                    flag = false;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = "Pending Payments";
                    break;
                case 1:
                    title = "Payout Details";
                    break;
            }
            return title;
        }
    }
}
