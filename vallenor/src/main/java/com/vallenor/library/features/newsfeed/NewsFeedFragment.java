/*
 * Shows a pull-to-refresh list of recent entries with an overflow menu for about-us, services,
 * email, website and directions. When onItemsLoadComplete reports a load count of 0, it looks up
 * the about-us and services areas on the church and enables the menu if either exists. It then
 * invalidates the menu so that onCreateOptionsMenu rebuilds the items from those areas and the
 * church's contact data. onOptionsItemSelected routes each item to owner actions, and the screen
 * width is refreshed on each resume for callers of getScreenWidth.
 */
package com.vallenor.library.features.newsfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.Config;
import com.vallenor.library.R;
import com.vallenor.library.area.AboutUsArea;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.HomeArea;
import com.vallenor.library.area.ServicesArea;
import com.vallenor.library.features.common.AbstractPullToRefreshListAreaFragment;
import com.vallenor.library.features.prayerwall.PrayerWallViewModel;
import com.vallenor.library.model.RecentEntry;
import com.vallenor.library.util.StringUtils;

public class NewsFeedFragment
        extends AbstractPullToRefreshListAreaFragment
        <RecentEntry, HomeArea, NewsFeedFragment, NewsFeedItemHolder> {

    private static final boolean DEBUG = false;
    private static final String TAG = "NewsFeedFragment";

    public PrayerWallViewModel prayerWallViewModel;
    /**
     * Stays 0 until the first onResume.
     */
    private int screenWidth;

    @Override
    protected NewsFeedAdapter createAdapter(Bundle savedInstanceState) {
        return new NewsFeedAdapter(this, getChurch());
    }

    public static NewsFeedFragment newInstance(Bundle args) {
        final NewsFeedFragment fragment = new NewsFeedFragment();
        fragment.setArguments(args);
        fragment.setHasOptionsMenu(true);

        return fragment;
    }

    public int getScreenWidth(){
        return this.screenWidth;
    }

    private AboutUsArea aboutUsArea;
    private ServicesArea servicesArea;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // The church can be null, and then no menu is inflated.
        if (getChurch() == null) {
            return;
        }

        // When the church turns off popup options, nothing is inflated even though
        // setHasOptionsMenu may have been set to true.
        if (!getChurch().isRecentActShowPopupOptions()) {
            // Show no Icon
            return;
        }

        inflater.inflate(R.menu.menu_home, menu);

        final Menu mSubMenu = menu.findItem(R.id.mainMenu).getSubMenu();

        final MenuItem mAboutUsM = mSubMenu.findItem(R.id.menu_home_about_us);
        final MenuItem mOursServicesM = mSubMenu.findItem(R.id.menu_home_services);

        final MenuItem mContactEmail = mSubMenu.findItem(R.id.menu_home_email_us);
        final MenuItem mContactWebsite = mSubMenu.findItem(R.id.menu_home_web);
        final MenuItem mContactDirection = mSubMenu.findItem(R.id.menu_home_direction);

        if (aboutUsArea != null) {
            mAboutUsM.setTitle(aboutUsArea.getTitle());
            aboutUsArea.getIcon().setAsSubMenuIcon(getChurch(), mAboutUsM);
        } else {
            mAboutUsM.setVisible(false);
        }

        // Services needs both the area and the church's display flag; for example, an existing
        // area with the flag false still hides the item.
        if (servicesArea != null && getChurch().isDisplayServices()) {
            mOursServicesM.setTitle(servicesArea.getTitle());
            servicesArea.getIcon().setAsSubMenuIcon(getChurch(), mOursServicesM);
        } else {
            mOursServicesM.setVisible(false);
        }

        // These three contact items are only changed when about-us exists; otherwise they keep the
        // state the menu resource gives them.
        if (aboutUsArea != null) {
            if (StringUtils.isNotBlank(getChurch().getEmail())) {
                AboutUsArea.EMAIL_US_AREA_ICON.setAsSubMenuIcon(getChurch(), mContactEmail);
            }
            else {
                mContactEmail.setVisible(false);
            }

            if (StringUtils.isNotBlank(getChurch().getWebsite())) {
                AboutUsArea.VISIT_WEBSITE_AREA_ICON.setAsSubMenuIcon(getChurch(), mContactWebsite);
            }
            else {
                mContactWebsite.setVisible(false);
            }

            // Directions are hidden when coordinates are missing or the church is flagged as
            // having no physical address, even if coordinates exist.
            if (getChurch().getLatLng() == null || getChurch().isNoPhysicalAddress()) {
                mContactDirection.setVisible(false);
            }
            else {
                AboutUsArea.DIRECTION_AREA_ICON.setAsSubMenuIcon(getChurch(), mContactDirection);
            }
        }
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mRecyclerView != null) {
            mRecyclerView.setHasFixedSize(false);
            // Keeps up to 16 off-screen item views so that they are not rebound on short scrolls.
            mRecyclerView.setItemViewCacheSize(16);
        }

        // Scoped to this fragment, so repeated view creation gets the same instance back from the
        // provider.
        prayerWallViewModel = new ViewModelProvider(this).get(PrayerWallViewModel.class);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This public field is null after destroy, so outside readers must handle that.
        prayerWallViewModel = null;
    }

    @Override
    public void onItemsLoadComplete(boolean isRefresh, int loadCount) {
        super.onItemsLoadComplete(isRefresh, loadCount);

        if (getChurch() == null) {
            // It can be null
            return;
        }

        // Only a load count of 0 flushes the adapter's image heights and re-reads the areas; other
        // counts leave the menu as it is.
        if (loadCount == 0) {
            ((NewsFeedAdapter)h0).flushImageHeightSize();
            // A null result passes the cast; a non-null area of another class would throw
            // ClassCastException.
            aboutUsArea = (AboutUsArea) getChurch().getAreaByType("aboutus");
            servicesArea = (ServicesArea) getChurch().getAreaByType("services");

            // For example, about-us present and services absent gives true, and
            // owner.invalidateOptionsMenu then triggers onCreateOptionsMenu again.
            setHasOptionsMenu(aboutUsArea != null || servicesArea != null);
            owner.invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        final int itemId = item.getItemId();

        if (itemId == R.id.menu_home_about_us) {
            owner.selectArea(aboutUsArea, null);
            return true;
        } else if (itemId == R.id.menu_home_services) {
            owner.selectArea(servicesArea, null);
            return true;
        } else if (itemId == R.id.menu_home_email_us) {
            owner.sendChurchEmail(null);
            return true;
        } else if (itemId == R.id.menu_home_web) {
            owner.visitChurchWebsite(null);
            return true;
        } else if (itemId == R.id.menu_home_direction) {
            owner.openChurchDirectionMap(null);
            return true;
        } else {
            // Any other id, including ones this menu does not define, goes to the superclass.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume so that a width change since the last pause is picked up.
        this.screenWidth = Config.getBannerViewWidth(owner);
    }
}
