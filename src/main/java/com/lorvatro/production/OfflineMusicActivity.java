/*
 * Device music library shown as three tabbed pages (albums, artists, playlists) in a ViewPager
 * linked to a TabLayout. It also re-sends the visible hint to the first page once the pager has
 * laid it out.
 */
package com.lorvatro.production;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.ArtistsFragment;
import app.ui.OfflineAlbumsFragment;
import app.ui.PlaylistsFragment;

import com.google.android.material.tabs.TabLayout;

/**
 * The device's music in three tabs: albums, artists and offline playlists.
 */
public class OfflineMusicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_music);
        Toolbar toolbar = findViewById(R.id.toolbar_offline_music);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.music_library));

        // Each page is built once and kept in this array, and the number passed to newInstance
        // matches its tab index.
        final Fragment[] pages = {OfflineAlbumsFragment.newInstance(0), ArtistsFragment.newInstance(1), PlaylistsFragment.newInstance(2)};
        final String[] titles = {getString(R.string.albums), getString(R.string.artist), getString(R.string.playlist)};
        final ViewPager viewPager = findViewById(R.id.viewpager_offline_music);
        // With this behaviour the pager calls setUserVisibleHint on pages as tabs change, which
        // the pages use to start loading.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs_offline_music);
        // Tab labels come from getPageTitle, so titles must stay in the same order as pages.
        tabLayout.setupWithViewPager(viewPager);

        // The first page is told it is visible before its views exist, when it can't load yet:
        // tell it again once the pager has laid it out.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Uses the current item rather than 0, so it holds if the pager restores another
                // tab.
                pages[viewPager.getCurrentItem()].setUserVisibleHint(true);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
