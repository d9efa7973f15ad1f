/*
 * Base for tutorial card fragments. It builds a click target from the fragment's argument bundle
 * and passes it to the hosting ChurchActivity when the card's button, image or container is
 * tapped. loadClickTarget must run before clicks arrive.
 */
package com.vallenor.library.navigation.tutorialcards;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.model.BasicClickTarget;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.ClickTarget;

public abstract class AbstractCardFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = AbstractCardFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    private BasicClickTarget clickTarget;

    /**
     * With no church, the card gets the NONE target. Goto types other than the three handled leave
     * clickTarget unchanged, which is null on a first call.
     */
    protected void loadClickTarget(@NonNull Bundle args, Church church) {
        String title = args.getString("ARG_CARD_TITLE");
        if (church == null) {
            clickTarget = BasicClickTarget.Companion.getNONE();
        } else {
            // The stored int is used as an index into GOTOITEMTYPE.values(), so it must be a valid
            // ordinal, or the array access throws.
            final ClickTarget.GOTOITEMTYPE gotoType = ClickTarget.GOTOITEMTYPE.values()[args.getInt("ARG_CARD_GOTO_TYPE")];
            if (ClickTarget.GOTOITEMTYPE.Area == gotoType) {
                // It's a whole area
                String areaId = args.getString("ARG_CARD_AREA_ID");
                AbstractArea area = church.getAreaById(areaId);
                clickTarget = new BasicClickTarget(area, title);
            } else if (ClickTarget.GOTOITEMTYPE.AreaItem == gotoType) {
                String areaId = args.getString("ARG_CARD_AREA_ID");
                String itemId = args.getString("ARG_CARD_AREA_ITEM_ID");
                AbstractArea area = church.getAreaById(areaId);
                clickTarget = new BasicClickTarget(area, itemId, title);
            } else if (ClickTarget.GOTOITEMTYPE.WebUrl == gotoType) {
                String url = args.getString("ARG_CARD_GOTO_URL");
                boolean useExternalBrowser = args.getBoolean("ARG_CARD_USE_EXTERNAL_BROWSER");
                clickTarget = new BasicClickTarget(url, title, useExternalBrowser);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only these three view ids trigger navigation. The host activity is cast to
        // ChurchActivity.
        if(v.getId()== R.id.button_goto_tutorial_area || v.getId()== R.id.image || v.getId()== R.id.container)
            ((ChurchActivity)getActivity()).handleClick(clickTarget);
    }
}
