/*
 * Builds a RecyclerView from an attribute set. It checks that the layoutManager attribute is found
 * by its resource name and that reverseLayout reaches the LinearLayoutManager that gets created.
 */
package androidx.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-kept R ids are the resource table's: a layout's app:layoutManager reaches RecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class HandKeptIdsTest {

    @Test
    public void layoutManagerAttributeIsRead() {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that the id used in the attribute set below is the resource entry named
        // layoutManager.
        assertEquals("layoutManager", context.getResources().getResourceEntryName(R.attr.layoutManager));
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layoutManager, "androidx.recyclerview.widget.LinearLayoutManager")
                .addAttribute(R.attr.reverseLayout, "true")
                .build();
        RecyclerView list = new RecyclerView(context, attrs);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        // This passes only if RecyclerView handed the same attribute set to the layout manager's
        // constructor.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).getReverseLayout());
    }
}
