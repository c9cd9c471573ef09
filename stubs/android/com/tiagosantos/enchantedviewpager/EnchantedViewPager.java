// Stand-in for the banner pager library, which no registry serves.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the banner pager library (not served by a registry): a ViewPager whose two
 * switches change how the pages beside the current one look; useAlpha() fades them, useScale() shrinks
 * them.
 */
public class EnchantedViewPager extends ViewPager {

    private boolean fade, shrink;

    public EnchantedViewPager(Context context) {
        super(context);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useAlpha() {
        fade = true;
        usePageLook();
    }

    public void useScale() {
        shrink = true;
        usePageLook();
    }

    private void usePageLook() {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float away = Math.min(1f, Math.abs(position));
                float scale = shrink ? 1f - away / 10 : 1f;
                page.setAlpha(fade ? 1f - away / 2 : 1f);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }
}
