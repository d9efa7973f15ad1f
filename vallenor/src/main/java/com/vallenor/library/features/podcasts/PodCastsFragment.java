/*
 * Lists podcasts through a PodCastAdapter and offers one menu action that switches the sort
 * between date and title. The download view model created in onCreate is public, so row holders
 * can observe each podcast's download record for play progress. onOptionsItemSelected flips the
 * sort flag, re-sorts the adapter and invalidates the menu, and onPrepareOptionsMenu then redraws
 * the sort item to match.
 */
package com.vallenor.library.features.podcasts;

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
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;
import com.vallenor.library.area.PodCastsArea;
import com.vallenor.library.downloadManager.DownloadItemViewModel;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.features.common.StylableAbstractPullToRefreshListAreaFragment;
import com.vallenor.library.model.PodCast;

public class PodCastsFragment extends StylableAbstractPullToRefreshListAreaFragment<PodCast, PodCastsArea, PodCastsFragment, AreaItemHolder<PodCast, ? extends ViewBinding, PodCastAdapter, PodCastsFragment>>
{

    private static final String TAG = "PodCastsFragment";
    private static final boolean DEBUG = false;
    /**
     * True means sorted by date, which is the starting order; the menu action toggles it.
     */
    private boolean sortByDate = true;

    /**
     * Download records of the podcasts, which carry their play progress; made in onCreate.
     */
    public DownloadItemViewModel downloadSource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so every holder in the list shares one
        // instance.
        downloadSource = new ViewModelProvider(this).get(DownloadItemViewModel.class);
    }

    @Override
    protected PodCastAdapter createAdapter(Bundle args)
    {
        return new PodCastAdapter(this);
    }

    public static PodCastsFragment newInstance(Bundle args)
    {
        PodCastsFragment fragment = new PodCastsFragment();
        fragment.setArguments(args);
        // Without this flag, onCreateOptionsMenu would not be called and the sort action would not
        // appear.
        fragment.setHasOptionsMenu(true);
        return fragment;
    }


        @Override
        public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater){
            inflater.inflate(R.menu.menu_podcasts, menu);
        }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        if (id == R.id.menu_podcasts_sort)
        {
            // The flag is flipped first, so the menu refresh and the adapter both see the new
            // order. The cast holds because createAdapter always returns a PodCastAdapter.
            sortByDate = !sortByDate;
            owner.invalidateOptionsMenu();
            ((PodCastAdapter) adapter).changeSorting(sortByDate);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem item = menu.findItem(R.id.menu_podcasts_sort);
        if (item != null)
        {
            final int description;
            // The item offers the other order: while sorted by date it shows the alphabetical icon
            // and label, and the reverse while sorted by title.
            if (sortByDate)
            {
                description = R.string.menu_sort_alpha;
                item.setIcon(R.drawable.ic_sort_by_alpha_black_24dp);
            }
            else
            {
                description = R.string.menu_sort_date;
                item.setIcon(R.drawable.ic_sort_by_calendar_black_24dp);
            }
            item.setTitle(description);
            // The icon is tinted with the church's nav bar color filter, which needs a church and
            // an icon on the menu item.
            item.getIcon().setColorFilter(getChurch().getNavBarComplementaryColorFilter());
        }
        super.onPrepareOptionsMenu(menu);
    }

}
