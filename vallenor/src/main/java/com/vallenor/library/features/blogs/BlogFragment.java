/*
 * Shows the posts of a blogs area as a pull-to-refresh list; the generic base class does the work,
 * and this class only supplies a BlogsAdapter bound to itself.
 */
package com.vallenor.library.features.blogs;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import com.vallenor.library.area.BlogsArea;
import com.vallenor.library.features.common.AreaItemHolder;
import com.vallenor.library.features.common.StylableAbstractPullToRefreshListAreaFragment;
import com.vallenor.library.model.BlogEntry;

/**
 * Pull-to-refresh list of a blogs area. A tapped post opens its page (BlogsArea.activateEntry).
 */
public class BlogFragment extends StylableAbstractPullToRefreshListAreaFragment<BlogEntry, BlogsArea, BlogFragment, AreaItemHolder<BlogEntry, ? extends ViewBinding, BlogsAdapter, BlogFragment>> {
    private static final String TAG = "BlogFragment";
    private static final boolean DEBUG = false;

    @Override
    protected BlogsAdapter createAdapter(Bundle savedInstanceState) {
        return new BlogsAdapter(this);
    }
}
