/*
 * An EditText that replaces its typeface with a font loaded through FontCache, chosen by the
 * android:textStyle attribute in its XML. Each constructor stores the context and calls init,
 * which reads textStyle as an int and maps it to a font file. Bold, italic and bold-italic give
 * the semibold file; normal and any unknown value give the light file. Without an AttributeSet, as
 * with the one-argument constructor, the default typeface is left in place.
 */
package com.example.phramacomm.ctu.Utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditView extends EditText {

    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
    private Context context;
    public MyEditView(final Context context, final AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    public MyEditView(final Context context, final AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public MyEditView(final Context context){
        super(context);
        this.context = context;
        init(null);
    }

    public void init(final AttributeSet attrs){
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(final Context context, final AttributeSet attrs) {
        if(attrs != null){
            // The attribute holds the combined style flags, 1 for bold, 2 for italic and 3 for
            // both; 0 is returned when it is absent.
            final int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", 0);
            final Typeface customFont = selectTypeface(context, textStyle);
            setTypeface(customFont);
        }
    }

    /**
     * Maps the flag value to a font path, e.g. 2 (italic) gives the semibold file and 0 gives the
     * light file.
     */
    private Typeface selectTypeface(final Context context, final int textStyle){
        Typeface typeface;
        switch (textStyle){
            case Typeface.BOLD:{
                typeface = FontCache.getTypeface("font/OpenSans-Semibold.ttf", context);
                break;
            }

            case Typeface.ITALIC:{
                typeface = FontCache.getTypeface("font/OpenSans-Semibold.ttf", context);
                break;
            }

            case Typeface.BOLD_ITALIC:{
                typeface = FontCache.getTypeface("font/OpenSans-Semibold.ttf", context);
                break;
            }

            case Typeface.NORMAL:
            // Values other than 1, 2 or 3 also fall here.
            default:{
                typeface = FontCache.getTypeface("font/OpenSans-Light.ttf", context);
                break;
            }

        }

        return  typeface;
    }
}
