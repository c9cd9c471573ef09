/*
 * Starts MainActivity once and checks the initial drawer menu, the selected Home item, the visible
 * Home fragment with its title, and the visible bottom bar.
 */
package com.lorvatro.production;

import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startsWithDrawerAndDashboardHome() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One host step lets the start-up work finish before the views are checked.
        host.run();

        Menu menu = activity.navigationView.getMenu();
        int[] items = {R.id.nav_home, R.id.nav_artist, R.id.nav_albums, R.id.nav_allsongs,
                R.id.nav_playlist, R.id.nav_myplaylist, R.id.nav_favourite, R.id.nav_downloads,
                R.id.nav_music_library, R.id.nav_login, R.id.nav_profile, R.id.nav_suggest,
                R.id.nav_settings};
        // The menu size must equal the list length, so no item is missing and none is extra.
        assertEquals(items.length, menu.size());
        for (int id : items) {
            assertNotNull(menu.findItem(id));
        }
        assertTrue(menu.findItem(R.id.nav_home).isChecked());

        // Home's fragment is looked up by a tag equal to its title string.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home));
        assertNotNull(home);
        assertTrue(home.isVisible());
        assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.space).getVisibility());
    }
}
