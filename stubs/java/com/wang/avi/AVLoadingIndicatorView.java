// Stand-in for the com.wang.avi loading indicator, which no registry serves: an indeterminate
// progress spinner.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Only a plain indeterminate spinner; indicator style attributes have no effect, unlike the
 * library's drawn indicators.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
