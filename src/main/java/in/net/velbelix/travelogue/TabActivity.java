/*
 * The app's start screen. On creation it makes sure a server URL is stored, then builds a
 * three-page ViewPager whose pages come from SectionsPagerAdapter and links a TabLayout to it so
 * the tabs show the adapter's page titles. The options menu has one item handled here, which
 * starts FeedbackActivity; any other item goes to the default handling.
 */
package in.net.velbelix.travelogue;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import in.net.velbelix.travelogue.Storage.SharedPreferenceStore;

/**
 * The launcher. Hosts three tabs: position 0 is Requests (fr_Package_request), 1 is Accepted
 * (Acceptedpackagelist) and 2 is History (fr_history). The menu opens FeedbackActivity.
 */
public class TabActivity extends AppCompatActivity {

    SharedPreferenceStore sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        // The server URL is stored once, from the string resource, so a stored one is kept.
        sharedPref = new SharedPreferenceStore(this);
        // The value "no" is taken to mean that no URL has been stored yet; any other value, such
        // as one stored before launch, is left as it is.
        if (sharedPref.getServerURL().equals("no")) {
            sharedPref.setServerURL(getString(R.string.server_url));
        }

        ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
        // Keeps all three tabs alive, so each keeps its list while another tab is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Called after setAdapter so that the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each page position to a new fragment; getItem, getCount and getPageTitle must agree on
     * the same order, or a tab would be labelled for the wrong list. FragmentPagerAdapter calls
     * getItem only when the fragment manager does not already hold the fragment for that position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new fr_Package_request();
                case 1:
                    return new Acceptedpackagelist();
                // Position 2 lands here; as getCount is 3, no higher position is asked for.
                default:
                    return new fr_history();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Requests";
                case 1:
                    return "Accepted";
                default:
                    return "History";
            }
        }
    }
}
