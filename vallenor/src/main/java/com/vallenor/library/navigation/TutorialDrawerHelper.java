/*
 * Wires the activity's DrawerLayout to a toolbar ActionBarDrawerToggle and hosts a ViewPager2 of
 * tutorial cards inside the left drawer. When the drawer settles open, it locks open, records the
 * current area index, shows the home area's long title, hides the content fragment's menu and the
 * toolbar title, and animates the spacing between pages. When it settles closed, it restores the
 * title, menu and toolbar title and rebuilds the pager. setChurch must run before the drawer first
 * opens, because the open callback reads the church and the reset reinstalls the adapter created
 * there. Back presses and toolbar navigation go through onBackPressed, which closes the drawer
 * only while it is open.
 */
package com.vallenor.library.navigation;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.model.BasicClickTarget;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Icon;
import com.vallenor.library.navigation.tutorialcards.TutorialPagerAdapter;
import com.vallenor.library.util.ThemeHelper;

public class TutorialDrawerHelper {

    private static final String TAG = TutorialDrawerHelper.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Font glyph code handed to Icon for the close-menu click target built in setChurch.
     */
    private static final int CLOSE_DRAWER_ICON_ID = 0xf00d;

    private final ActionBarDrawerToggle mDrawerToggle;
    private final DrawerLayout mDrawerLayout;
    private final MarginPageTransformer defaultMarginPageTransformer;
    private final View mDrawer;
    private final ViewPager2 mPager;
    private final ChurchActivity owner;
    /**
     * Set only by the toggle's settled open and closed callbacks, so it stays false while the
     * drawer is still sliding.
     */
    private boolean isDrawerOpen;

    public static final int GIVE_ICON_ID = 0xf004;
    public static final int INBOX_ICON_ID = 0xf1d8;
    public static final int SETTINGS_ICON_ID = 0xF013;

    private Church mChurch;
    private TutorialPagerAdapter mTutorialPagerAdapter;
    private BasicClickTarget closeMenuClickTarget;
    /**
     * Area index captured when the drawer finished opening, compared on close so the area title is
     * restored only if the area did not change meanwhile.
     */
    private int mClosedDrawerSelectedArea;
    /**
     * Running page-offset animator, kept so a later open or reset can cancel it; null after
     * resetViewPager.
     */
    private ValueAnimator tutorialAnimation;

    public TutorialDrawerHelper(@NonNull final ChurchActivity owner, @NonNull final NavigationManager navigationManager) {
        super();
        this.owner = owner;

        // Margin is twice the padding later set on each side of the pager's list, so a 16px
        // padding gives a 32px gap between pages.
        defaultMarginPageTransformer = new MarginPageTransformer(owner.getResources().getDimensionPixelSize(R.dimen.drawermenu_pageview_padding) * 2);

        mDrawerLayout = owner.findViewById(R.id.drawer_layout);
        mDrawerLayout.setScrimColor(Color.parseColor("#cc000000"));
        mDrawerToggle = new ActionBarDrawerToggle(owner, mDrawerLayout, owner.getToolbar(), R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                isDrawerOpen = false;
                if (mClosedDrawerSelectedArea == owner.getCurrentAreaIndex()) {
                    owner.setTitle(owner.getArea());
                }

                // The instanceof check leaves menus alone when the content frame is empty or holds
                // another fragment type.
                Fragment currentFragment = owner.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if(currentFragment instanceof AbstractFragment)
                    currentFragment.setMenuVisibility(true);
                owner.getToolbar().showToolbarTitle();
                // Rebuilds the pager so the next opening starts from the first card with the
                // default margin.
                resetViewPager();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                isDrawerOpen = true;
                mClosedDrawerSelectedArea = owner.getCurrentAreaIndex();
                // Locked open so a swipe cannot close it; closeDrawer and the home menu item
                // unlock it again.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

                // Reads mChurch, so this needs setChurch to have been called first.
                owner.setTitle(mChurch.getHomeArea().getLongTitle());

                AbstractFragment currentFragment = (AbstractFragment) owner.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (currentFragment != null)
                    currentFragment.setMenuVisibility(false);
                owner.getToolbar().hideToolbarTitle();
                animateViewPager(true);
            }
        };
        isDrawerOpen = false;
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.setHomeAsUpIndicator(owner.getDrawable(ThemeHelper.getResIdFromAttribute(owner, com.google.android.material.R.attr.homeAsUpIndicator)));
        mDrawer = mDrawerLayout.findViewById(R.id.left_drawer);
        mPager = mDrawer.findViewById(R.id.left_drawer_pager);
        ((RecyclerView) mPager.getChildAt(0)).setClipToPadding(false);
        int padding = owner.getResources().getDimensionPixelSize(R.dimen.drawermenu_pageview_padding);
        mPager.getChildAt(0).setPadding(padding, 0, padding, 0);
        mPager.setPageTransformer(defaultMarginPageTransformer);
        // Keeps two pages on each side built so the visible neighbours are already laid out.
        mPager.setOffscreenPageLimit(2);

        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the navigation icon closes an open drawer; otherwise it falls through
                // to the activity's own back handling.
                if (!onBackPressed())
                    owner.onBackPressed();
            }
        });
        mDrawerToggle.syncState();
    }

    /**
     * Used for Tutorial tabs. Animates how far the view pager pages are offset, between the dimens:
     * <ul>
     *     <li>drawermenu_pageview_padding</li>
     *     <li>drawermenu_pageview_pageMargin</li>
     * </ul>
     * @param isOpening true when the drawer is opening; false runs the animation in reverse
     */
    private void animateViewPager(boolean isOpening){
        // Cancelled first so two animators never both replace the page transformer.
        if(tutorialAnimation!=null)
            tutorialAnimation.cancel();

        int from = owner.getResources().getDimensionPixelSize(R.dimen.drawermenu_pageview_padding);
        int to = owner.getResources().getDimensionPixelSize(R.dimen.drawermenu_pageview_pageMargin);
        // Reversing swaps the ends, running from pageMargin back to padding.
        if(!isOpening){
            int hold=from;
            from=to;
            to=hold;
        }
        // Opening takes 200 ms, the reverse 100 ms.
        int duration = isOpening?200:100;
        tutorialAnimation=ValueAnimator.ofInt(from, to);
        tutorialAnimation.setDuration(duration);
        // Each frame installs a new transformer that shifts every page by the animated value times
        // its position, so at a value of 24 the page at position 1 moves 24px and the page at -1
        // moves -24px. The margin transformer stays replaced until resetViewPager restores it.
        tutorialAnimation.addUpdateListener(animator -> {
            mPager.setPageTransformer((page, position) -> page.setTranslationX((int) animator.getAnimatedValue() * position));
        });
        tutorialAnimation.start();
    }

    /**
     * Call this to restore the tutorial to the default setup. Will cancel any animations, reset the current item and reload the adapter.
     */
    private void resetViewPager(){
        if(tutorialAnimation !=null) {
            tutorialAnimation.cancel();
            tutorialAnimation =null;
        }

        mPager.setPageTransformer(defaultMarginPageTransformer);
        // Detaching and reattaching the same adapter makes the pager rebuild its cards from the
        // adapter.
        mPager.setCurrentItem(0);
        mPager.setAdapter(null);
        mPager.setAdapter(mTutorialPagerAdapter);
    }

    public void closeDrawer(){
        // Clears the open lock set in onDrawerOpened so the drawer can be swiped again once
        // closed.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerLayout.closeDrawer(mDrawer);
    }

    @Nullable
    public Church getChurch() {
        return mChurch;
    }

    /**
     * Null until setChurch has run.
     */
    public BasicClickTarget getCloseMenuClickTarget(){
        return closeMenuClickTarget;
    }

    /**
     * @return true if the menu was open and had been closed by the call to this
     */
    public boolean onBackPressed() {
        // Uses the settled state, so a drawer that is still opening is not closed here.
        if (isDrawerOpen) {
            closeDrawer();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * For the home item the open lock is cleared before the toggle handles it, so the toggle can
     * close a drawer that onDrawerOpened locked open. If the drawer was open, the pager is reset
     * at once. The toggle's own result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null) {
            if (item.getItemId() == android.R.id.home) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                if (isDrawerOpen)
                    resetViewPager();
            }
            return mDrawerToggle.onOptionsItemSelected(item);
        }
        return false;
    }

    public void onPostCreate() {
        if (mDrawerToggle != null) {
            // Brings the toggle icon in line with the drawer state once the activity has restored
            // its state.
            mDrawerToggle.syncState();
        }
    }

    /**
     * The church is dereferenced at once, so it must not be null. Each call rebuilds the close
     * target and the adapter and replaces the pager's adapter.
     */
    public void setChurch(Church church) {
        mChurch = church;
        mDrawerToggle.getDrawerArrowDrawable().setColor(mChurch.getNavBarComplementaryColor());
        // The label uses the church's custom close label, with menu_close_menu as the fallback;
        // the target closes the drawer.
        closeMenuClickTarget = new BasicClickTarget(mChurch.getCustomLabel(Church.CUSTOM_LABEL.close, R.string.menu_close_menu), new Icon(Icon.TYPE.FONTAWESOME_FONT, CLOSE_DRAWER_ICON_ID), v -> closeDrawer());
        mTutorialPagerAdapter = new TutorialPagerAdapter(owner, owner.getSupportFragmentManager(), this);
        mPager.setAdapter(mTutorialPagerAdapter);
    }


    public void setupDisplayHomeUp() {

        final boolean showHomeUp = owner.shouldDisplayHomeUp();

        // When the activity wants an up arrow, the hamburger indicator is turned off so the toggle
        // shows the home-as-up drawable set in the constructor.
        mDrawerToggle.setDrawerIndicatorEnabled(!showHomeUp);
        mDrawerToggle.syncState();
    }
}
