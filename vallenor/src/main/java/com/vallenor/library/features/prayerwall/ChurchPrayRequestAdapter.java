/*
 * Supplies the rows for the prayer wall list: each view holder inflates the generic date list item
 * and wraps it in a PayerWallHolder together with the fragment handed to the constructor.
 */
package com.vallenor.library.features.prayerwall;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vallenor.library.area.PrayerWallArea;
import com.vallenor.library.databinding.ListitemGenericDateBinding;
import com.vallenor.library.features.common.AbstractAreaItemsAdapter;
import com.vallenor.library.model.PrayRequest;

public class ChurchPrayRequestAdapter extends AbstractAreaItemsAdapter<PrayRequest, PrayerWallArea, PayerWallHolder, PrayerWallFragment> {

    public ChurchPrayRequestAdapter(final PrayerWallFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public PayerWallHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent while leaving attachToParent false lets the row use the parent's
        // layout params; the RecyclerView attaches the row itself.
        ListitemGenericDateBinding binding = ListitemGenericDateBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PayerWallHolder(binding, fragment);
    }

}
