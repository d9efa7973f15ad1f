package androidx.emoji2.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Stand-in for emoji2's EmojiButton (androidx.emoji2:emoji2-views is not served): the button the emoji
 * popup layout declares. Emoji are drawn by the platform's own font.
 */
public class EmojiButton extends AppCompatButton {
    public EmojiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
