package androidx.databinding;

import android.view.View;

import com.vallenor.library.R;
import com.vallenor.library.databinding.GroupEventItemBindingImpl;
import com.vallenor.library.databinding.GroupJoinRequestItemBindingImpl;
import com.vallenor.library.databinding.HorizontalCardListBindingImpl;
import com.vallenor.library.databinding.MyGroupDetailsMembersInviteItemBindingImpl;

/**
 * Stand-in for the mapper that the data-binding compiler generates from the app's data-binding layouts
 * (no such build step here): which *BindingImpl class binds which layout. listitem_group_members has no
 * *BindingImpl in the app, so it has no entry.
 */
final class DataBinderMapperImpl {
    private DataBinderMapperImpl() {
    }

    static ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Unlike the generated mapper, the root's layout tag is not checked, so a mismatched view
        // binds without error.
        if (layoutId == R.layout.listitem_group_admins_event) {
            return new GroupEventItemBindingImpl(component, view);
        } else if (layoutId == R.layout.listitem_group_join_request) {
            return new GroupJoinRequestItemBindingImpl(component, view);
        } else if (layoutId == R.layout.griditem_horizontal_cards_list) {
            return new HorizontalCardListBindingImpl(component, view);
        } else if (layoutId == R.layout.listitem_group_member_invite) {
            return new MyGroupDetailsMembersInviteItemBindingImpl(component, view);
        }
        return null;
    }
}
