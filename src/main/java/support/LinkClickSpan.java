/*
 * Clickable text span that runs the action it was given on every click, whichever widget was
 * tapped.
 */
package support;

import android.text.style.ClickableSpan;
import android.view.View;

/** 文字中的可点链接。 */
public class LinkClickSpan extends ClickableSpan {
    private final Runnable action;

    public LinkClickSpan(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        action.run();
    }
}
