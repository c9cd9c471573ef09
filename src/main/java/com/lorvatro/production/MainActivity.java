/*
 * Main screen hosting the navigation drawer and the fragment area inside the inherited layout. At
 * creation it looks up the login, profile and suggest menu items and keeps them in step with
 * AppState. When online it first checks the session with a SessionCheckTask and only then loads
 * content and online playlists; when offline it loads local content and offline playlist data at
 * once. Drawer items either start another activity or pass a fragment to showFragment, which keeps
 * at most one added screen above the base fragment. onBackPressed unwinds, in order, the drawer,
 * an open dialog, the expanded player panel and that back stack before offering to exit.
 */
package com.lorvatro.production;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callback.LoadCallback;
import app.callback.SessionCallback;
import app.task.SessionCheckTask;
import app.ui.AlbumsFragment;
import app.ui.AllSongsFragment;
import app.ui.DashboardFragment;
import app.ui.DownloadsFragment;
import app.ui.FavoritesFragment;
import app.ui.MyPlaylistFragment;
import app.ui.PlaylistFragment;
import app.ui.ServerArtistsFragment;

import com.google.android.material.navigation.NavigationView;
import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;
import com.lorvatro.utils.ContentLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import support.context.base.wrap.ContextWrapperUtil;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    MenuItem loginMenuItem, profileMenuItem, suggestMenuItem;
    ApiHelper utils;
    ContentLoader contentLoader;
    FragmentManager fragmentManager;

    /**
     * Null guard: the menu items are assigned in onCreate, and this method also runs from onResume
     * and the content loader callback. There are three cases. With login disabled, login, profile
     * and suggest are all hidden. When logged in, profile is shown and the item reads Logout. When
     * logged out, profile is hidden and the item reads Login. Suggest is changed only in the first
     * case.
     */
    private void refreshMenuItems() {
        if (loginMenuItem != null) {
            if (AppState.isLoginEnabled) {
                if (AppState.isLoggedIn) {
                    profileMenuItem.setVisible(true);
                    loginMenuItem.setTitle(getResources().getString(R.string.logout));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
                } else {
                    profileMenuItem.setVisible(false);
                    loginMenuItem.setTitle(getResources().getString(R.string.login));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
                }
            } else {
                suggestMenuItem.setVisible(false);
                loginMenuItem.setVisible(false);
                profileMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Only the code decides the result, not the status. "-1" means the session was rejected: an
     * error dialog shows the server message and nothing is loaded. Any other code loads the
     * content and the online playlist data.
     */
    public void verifySession() {
        SessionCheckTask sessionCheckTask = new SessionCheckTask(this, new SessionCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String status, String code, String message) {
                if (!code.equals("-1")) {
                    contentLoader.loadContent();
                    playlistRepository.loadOnlineData();
                } else {
                    utils.showErrorDialog(getString(R.string.error_unauth_access), message);
                }
            }
        });

        sessionCheckTask.execute();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The themed builder is used only on Lollipop and later; older versions get the default
        // dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // The listener is empty: choosing cancel only closes the dialog and the activity stays
        // open.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * The dashboard title makes showFragment use replace, and the home item is checked so the
     * drawer matches the screen.
     */
    private void showDashboard() {
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Returns false whenever write access is missing. On M and later it also requests storage and
     * phone-state access under request code 1, which onRequestPermissionsResult handles. Below M,
     * no request is made.
     */
    @Override
    public Boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperUtil.wrap(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment;

        // nav_login hands off to ApiHelper; profile, library, settings and suggest start their own
        // activities; every other item builds a fragment for showFragment.
        switch (item.getItemId()) {
            case R.id.nav_home:
                fragment = new DashboardFragment();
                showFragment(fragment, getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_artist:
                fragment = new ServerArtistsFragment();
                showFragment(fragment, getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_login:
                utils.handleLoginClick();
                break;
            case R.id.nav_profile:
                Intent profileIntent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(profileIntent);
                break;
            case R.id.nav_music_library:
                Intent intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_settings:
                Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.nav_suggest:
                Intent suggestIntent = new Intent(MainActivity.this, SuggestionActivity.class);
                startActivity(suggestIntent);
                break;
            case R.id.nav_allsongs:
                fragment = new AllSongsFragment();
                showFragment(fragment, getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_albums:
                fragment = new AlbumsFragment();
                showFragment(fragment, getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment();
                showFragment(fragment, getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_playlist:
                fragment = new PlaylistFragment();
                showFragment(fragment, getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_favourite:
                fragment = new FavoritesFragment();
                showFragment(fragment, getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_downloads:
                // Without permission nothing opens now. The downloads screen is opened later from
                // onRequestPermissionsResult if the user grants access.
                if (hasStoragePermission()) {
                    fragment = new DownloadsFragment();
                    showFragment(fragment, getString(R.string.downloads), fragmentManager);
                }
                break;
        }

        // The drawer is closed for every item, even downloads without permission, and returning
        // true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (activeDialog != null && activeDialog.isShowing()) {
                activeDialog.dismiss();
            } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                int backStackCount = fragmentManager.getBackStackEntryCount();
                // The tag read here becomes the toolbar title before super.onBackPressed pops the
                // entry. A home-type tag (dashboard, home, categories or latest) also rechecks the
                // home item in the drawer.
                if (backStackCount != 0) {
                    // The top fragment's tag is its title
                    String currentFragmentTitle = fragmentManager.getFragments().get(backStackCount).getTag();
                    if (currentFragmentTitle.equals(getString(R.string.dashboard))
                            || currentFragmentTitle.equals(getString(R.string.home))
                            || currentFragmentTitle.equals(getString(R.string.categories))
                            || currentFragmentTitle.equals(getString(R.string.latest))) {
                        navigationView.setCheckedItem(R.id.nav_home);
                    }
                    getSupportActionBar().setTitle(currentFragmentTitle);
                    super.onBackPressed();
                } else {
                    // Nothing left on the back stack, so the user is asked to confirm before
                    // finish is called.
                    showExitDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // content_main is inflated as a child of the inherited content_frame container.
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, frameLayout);

        Menu menu = navigationView.getMenu();
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);
        suggestMenuItem = menu.findItem(R.id.nav_suggest);
        // Run right after the items are found so they are correct before any content loads. The
        // loader callback runs it again when loading finishes.
        refreshMenuItems();
        // Stays true while this activity is alive; onDestroy sets it back to false.
        AppState.isAppOpen = true;

        utils = new ApiHelper(this);
        utils.applyWindowStyle(getWindow());

        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);
        contentLoader = new ContentLoader(this, new LoadCallback() {
            @Override
            public void onLoaded() {
                refreshMenuItems();
            }
        });

        // The online path defers content loading to the verifySession callback. The offline path
        // loads local content and offline playlists and sets up the offline views directly.
        if (utils.isNetworkAvailable()) {
            verifySession();
        } else {
            contentLoader.loadContent();
            playlistRepository.loadOfflineData();
            initOfflineMode();
            refreshOfflineViews();
        }
        // Shown in both branches, so the dashboard appears whatever the network state.
        showDashboard();
    }

    @Override
    protected void onDestroy() {
        AppState.isAppOpen = false;
        // A stop action is sent only when the player exists and is idle, so a track that is
        // playing is not stopped when this screen closes.
        if (PlayerService.player != null && !PlayerService.player.isPlaying()) {
            Intent stopIntent = new Intent(getApplicationContext(), PlayerService.class);
            stopIntent.setAction("action.ACTION_STOP");
            startService(stopIntent);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isPermissionGranted = false;
        // Code 1 matches the request in hasStoragePermission. Only grantResults[0], the
        // write-storage result, is checked; the phone-state result is ignored.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isPermissionGranted = true;
                showFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
            }

            if (!isPermissionGranted) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so login changes made elsewhere, such as
        // LoginActivity setting AppState.isLoggedIn, show up in the drawer.
        refreshMenuItems();
        super.onResume();
    }

    /**
     * First pops the whole back stack so at most one added fragment sits above the base one. The
     * dashboard title replaces the content with no back stack entry. Any other title hides the
     * fragment at index getBackStackEntryCount(), which is 0 after the pop, then adds the new one
     * with its title as both tag and back stack name. Example: Dashboard, then Albums, then
     * Favorites pops Albums, hides Dashboard and adds Favorites, so back returns straight to
     * Dashboard.
     */
    public void showFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The mode depends on the exact title string, so callers must pass the dashboard string
        // unchanged to get the replace path.
        if (!title.equals(getString(R.string.dashboard))) {
            // Keep the current fragment hidden underneath and put the new one on the back stack
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment, fragment, title);
            transaction.addToBackStack(title);
        } else {
            transaction.replace(R.id.fragment, fragment, title);
        }

        transaction.commit();
        getSupportActionBar().setTitle(title);
        // Collapses an expanded player panel so the new screen is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
}
