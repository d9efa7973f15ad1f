/*
 * Two unit checks of rules the navigation relies on: AreaIndex keeps an area in a single place
 * when it is moved, and a glyph drawable takes its paint colour from its tint list according to
 * its state. The glyph check reads TextDrawable's private paint field through reflection, so it
 * breaks if that field is renamed or if Icon.decode returns a drawable of another class.
 */
package com.vallenor.library.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.MoreArea;
import com.vallenor.library.area.PageViewArea;
import com.vallenor.library.model.AreaIndex;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Icon;
import com.vallenor.library.view.TextDrawable;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the navigation rests on: the area index keeps each area once, glyph icons follow their tint's states. */
@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {

    @Test
    public void movingAnAreaKeepsItOnceInTheIndex() {
        Church church = new Church("42");
        AreaIndex index = new AreaIndex(church);
        AbstractArea first = new PageViewArea(church, "page-1");
        AbstractArea second = new PageViewArea(church, "page-2");
        AbstractArea more = MoreArea.getDefault(church);
        index.addArea(first, -1);
        index.addArea(second, -1);
        index.addArea(more, -1);

        // Position -1 moves the area to the end, so [first, second, more] becomes [second, more,
        // first]. The by-type list keeps only the two page areas, in that same new order.
        index.moveArea(first, -1);

        assertEquals(java.util.List.of(second, more, first), index.getAreas());
        assertEquals(java.util.List.of(second, first), index.getAllAreaByType(PageViewArea.AREA_TYPE));
        assertSame(first, index.getAreaById("page-1"));
        // A lookup with the "app:" prefix returns the same object as the bare id.
        assertSame(first, index.getAreaById("app:page-1"));
    }

    @Test
    public void aGlyphTakesTheDefaultColourOfItsTintWhenNoStateMatches() throws Exception {
        Drawable glyph = Icon.decode("fa:f015").getDrawable(Icon.SIZE.MENU_ITEM, Color.BLACK);
        glyph.setTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_pressed}},
                new int[]{Color.RED, Color.BLUE}));
        Field paint = TextDrawable.class.getDeclaredField("paint");
        paint.setAccessible(true);

        // Pressed matches the second state set, so the paint is BLUE. Enabled matches neither set,
        // so the tint list falls back to its default, the first colour, RED.
        glyph.setState(new int[]{android.R.attr.state_pressed});
        assertEquals(Color.BLUE, ((Paint) paint.get(glyph)).getColor());
        glyph.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(Color.RED, ((Paint) paint.get(glyph)).getColor());
    }
}
