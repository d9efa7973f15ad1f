package com.vallenor.library.navigation.tutorialcards;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.ClickTarget;
import com.vallenor.library.model.TutorialCard;
import com.vallenor.library.navigation.TutorialDrawerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the drawer's tutorial pager: one card per tutorial card of the church (or, when the
 * church has none, one card each for its give, inbox and settings areas), then the close card.
 */
public class TutorialPagerAdapter extends FragmentStateAdapter {

    /** Area types of the default cards, in the order they are shown. */
    private static final String[] DEFAULT_CARD_AREA_TYPES = {"giving", "inbox", "settings"};

    private final TutorialDrawerHelper drawerHelper;
    /**
     * Argument bundles of the content cards only, built once here. The close card is never in this
     * list; it always sits at index cards.size().
     */
    private final List<Bundle> cards = new ArrayList<>();

    public TutorialPagerAdapter(@NonNull ChurchActivity owner, @NonNull FragmentManager fragmentManager,
                                @NonNull TutorialDrawerHelper drawerHelper) {
        super(fragmentManager, owner.getLifecycle());
        this.drawerHelper = drawerHelper;
        final Church church = drawerHelper.getChurch();
        // With no church the list stays empty, and the pager shows only the close card.
        if (church != null) {
            final List<TutorialCard> tutorialCards = church.getTutorialCards();
            // A null or empty list falls back to the default area cards. A default area the church
            // lacks is left out, so there may be fewer than three.
            if (tutorialCards != null && !tutorialCards.isEmpty()) {
                for (TutorialCard card : tutorialCards) {
                    cards.add(TutorialCardFragment.buildArguments(card.getTitle(), card.getGotoItemType(),
                            card.getAreaId(), card.getGotoItemId(), card.getGotoUrl(), card.isUseExternalBrowser(), card.getImageURL()));
                }
            } else {
                for (String areaType : DEFAULT_CARD_AREA_TYPES) {
                    final AbstractArea area = church.getAreaByType(areaType);
                    if (area != null) {
                        cards.add(TutorialCardFragment.buildArguments(area.getTitle(), ClickTarget.GOTOITEMTYPE.Area,
                                area.getId(), null, null, false, null));
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // One past the last content card is the close card. With no content cards that is position
        // 0.
        if (position == cards.size()) {
            return TutorialCardFragment.newCloseInstance(drawerHelper.getCloseMenuClickTarget());
        }
        return TutorialCardFragment.newInstance(cards.get(position));
    }

    /** The cards plus the close card. */
    @Override
    public int getItemCount() {
        // Never below 1, because the close card is always there.
        return cards.size() + 1;
    }
}
