package androidx.emoji2.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for emoji2's EmojiTextView (androidx.emoji2:emoji2-views is not served): built in code by
 * ChatRoomMessagesAdapter and declared by the chat line layouts. Emoji are drawn by the platform's own font.
 */
public class EmojiTextView extends AppCompatTextView {
    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
