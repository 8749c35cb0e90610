/*
 * Stand-in for com.jazzyviewpager.JazzyViewPager, a renamed copy of a ViewPager with page
 * transition effects (no registry serves this package). A ViewPager whose pages fade and shrink
 * slightly as they slide.
 */
package com.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class JazzyViewPager extends ViewPager {

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                page.setAlpha(1f - 0.5f * offset);
                float scale = 1f - 0.1f * offset;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }
}
