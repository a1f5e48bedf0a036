/*
 * Each constructor first runs the superclass constructor and then calls applyFont. applyFont reads
 * app:customFont from the layout attributes or style, falling back to the bundled default font,
 * and loads that font resource. It then sets the font while keeping the style already applied, so
 * the layout's textStyle survives.
 */
package com.sydador.tourism.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import com.sydador.tourism.R;

/**
 * TextView drawn with the app font, or with the font resource given by app:customFont. The text
 * style set in the layout (bold, italic) is kept.
 */
public class FontTextView extends AppCompatTextView {

    private static final String TAG = "FontTextView";

    public FontTextView(Context context) {
        super(context);
        applyFont(context, null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context, attrs, defStyleAttr);
    }

    private void applyFont(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr lets a theme or style supply customFont too; attrs is null when the
        // code-only constructor calls this.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyleAttr, 0);
        // The bundled default font is used when the attribute is absent.
        int fontRes = a.getResourceId(R.styleable.FontTextView_customFont, R.font.dejavu_sans);
        a.recycle();

        Typeface font;
        try {
            font = ResourcesCompat.getFont(context, fontRes);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Font could not be loaded, keeping the default typeface", e);
            // If the font cannot be found, the typeface set by the superclass stays in place and
            // inflation continues.
            return;
        }
        Typeface current = getTypeface();
        // Passing the current style keeps bold or italic from textStyle, and a null typeface
        // counts as normal.
        setTypeface(font, current != null ? current.getStyle() : Typeface.NORMAL);
    }
}
