/*
 * Shows a bottom-navigation screen where each of four tabs swaps a new content fragment into the
 * fragment_dash container, and the centre button opens the offline music screen. onCreateView must
 * run first, because it stores the fragment manager that replaceFragment uses and then shows the
 * home tab. replaceFragment also sets the action-bar title to the tag it is given, so each tag is
 * also the visible title.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.lorvatro.production.MainActivity;
import com.lorvatro.production.OfflineMusicActivity;
import com.lorvatro.production.R;

public class DashboardFragment extends Fragment {
    /**
     * Static, so all instances share this field, and each onCreateView overwrites it with its own
     * navigation view.
     */
    static SpaceNavigationView bottomNav;
    /**
     * The manager that hosts this fragment, not its child manager. It stays null until
     * onCreateView sets it.
     */
    private FragmentManager fragmentManager;

    public void replaceFragment(Fragment fragment, String fragmentTag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // A tag equal to the search string stacks the new fragment over the current one instead of
        // replacing it. The fragment at the index equal to the back-stack count is hidden, so with
        // no back entries the first fragment in the manager's list is hidden. The back-stack entry
        // lets Back reverse both the hide and the add.
        if (fragmentTag.equals(getString(R.string.search))) {
            Fragment hidden = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
            fragmentTransaction.hide(hidden);
            fragmentTransaction.add(R.id.fragment_dash, fragment, fragmentTag);
            fragmentTransaction.addToBackStack(fragmentTag);
        } else {
            // Any other tag replaces whatever fills the container and adds no back entry, so Back
            // does not return to the previous tab.
            fragmentTransaction.replace(
                    R.id.fragment_dash, fragment, fragmentTag);
        }
        fragmentTransaction.commit();
        // The cast needs the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSupportActionBar()
                .setTitle(fragmentTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        fragmentManager = getFragmentManager();
        bottomNav = rootView.findViewById(R.id.space);
        bottomNav.initWithSaveInstanceState(savedInstanceState);
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNav.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));
        replaceFragment(new HomeFragment(), getString(R.string.home));
        bottomNav.setSpaceOnClickListener(new SpaceOnClickListener() {
            // Center button opens the offline music screen
            @Override
            public void onCentreButtonClick() {
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment fragment;
                int res;
                // Indices 0 to 3 follow the order the items were added above, and any other index
                // returns without changing the screen. The recent tab is titled with
                // recently_played, not with its item label.
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        res = R.string.home;
                        break;
                    case 1:
                        fragment = new RecentSongsFragment();
                        res = R.string.recently_played;
                        break;
                    case 2:
                        fragment = new ServerCategoriesFragment();
                        res = R.string.categories;
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        res = R.string.latest;
                        break;
                    default:
                        return;
                }
                replaceFragment(fragment, getString(res));
            }

            // Reselecting the current tab does nothing, so the fragment on show is kept.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
        });
        return rootView;
    }
}
