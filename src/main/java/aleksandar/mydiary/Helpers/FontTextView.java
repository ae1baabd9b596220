package aleksandar.mydiary.Helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text in the app's font, assets/font/font1.ttf. Used in layouts.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        setFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context);
    }

    private void setFont(Context context) {
        // A missing asset makes createFromAsset throw.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/font1.ttf");
        setTypeface(typeface);
    }
}
