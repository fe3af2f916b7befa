/* Stand-in for androidx's ResourcesCompat.FontCallback (TaskDispatcher kind 1): applyTypeface =
 * onFontRetrieved, keeping the typeface. */
package app.support;

import android.graphics.Typeface;

public class FontResultHandler {
    public Typeface typeface;

    public void applyTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
