// Stand-in for the AVLoadingIndicatorView library view (com.wang.avi): that library is not served by
// the package registry used for this build. The callers only place it in layouts and toggle its
// visibility, so it is a plain indeterminate spinner.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A loading indicator: an indeterminate ProgressBar usable in layouts.
 */
public class AVLoadingIndicatorView extends android.widget.ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
