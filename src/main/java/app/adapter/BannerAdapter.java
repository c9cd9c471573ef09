/*
 * Feeds a pager with one inflated page per banner, each showing the banner's name. A tap passes
 * the page's position and the banner string resource to ApiHelper.handleItemClick. The page view
 * is the object the pager tracks, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorvatro.production.R;
import com.lorvatro.utils.ApiHelper;

import app.model.Banner;

import java.util.ArrayList;

/**
 * Pages of the home banners; a tap hands the banner's position to the home screen's helper with
 * the banner type, which opens its songs.
 */
public class BannerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Banner> banners;
    private ApiHelper helper;

    public BannerAdapter(Context context, ArrayList<Banner> banners, ApiHelper helper) {
        this.context = context;
        this.banners = banners;
        this.helper = helper;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches only its own
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The page is inflated without attaching, then added to the container below, since the
        // pager expects instantiateItem to add its page itself.
        View page = LayoutInflater.from(context).inflate(R.layout.row_banner, container, false);
        ((TextView) page.findViewById(R.id.tv_name)).setText(banners.get(position).getName());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the page is made, so it indexes banners as they stood
                // then; the string lets the helper tell banners apart from other item types.
                helper.handleItemClick(position, context.getString(R.string.banner));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
