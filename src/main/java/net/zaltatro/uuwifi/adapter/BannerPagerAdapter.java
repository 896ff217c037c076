/*
 * Supplies banner pages to a ViewPager as ImageViews, building each one on demand, adding it to
 * the container and removing it when the pager destroys that page. It reports a practically
 * endless page count and maps each position back onto the image list by remainder, so swiping
 * wraps around. Where the URL list has an entry at the same index, that image is loaded through
 * Glide instead of the local drawable.
 */
package net.zaltatro.uuwifi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<Integer> imageResIds = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();


    public BannerPagerAdapter(List<Integer> resIds, List<String> imageUrls) {
        this.imageResIds = resIds;
        this.imageUrls = imageUrls;
    }

    // effectively endless paging; positions wrap around the image list
    @Override
    public int getCount() {
        return imageResIds == null ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Example: with three resource ids, position 7 gives index 1 and position 9 gives index 0.
        int index = position % imageResIds.size();
        ImageView imageView = new ImageView(container.getContext());

        if (imageUrls != null && imageUrls.size() > 0) {
            // A URL is used only when the URL list reaches this index; with three ids and two
            // URLs, index 2 falls back to the drawable.
            if (imageUrls.size() > index) {
                Glide.with(container.getContext()).load(imageUrls.get(index)).into(imageView);
            } else {
                imageView.setImageResource(imageResIds.get(index));
            }
        } else {
            imageView.setImageResource(imageResIds.get(index));
        }

        // FIT_XY stretches the image to fill the page, so its aspect ratio is not kept.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        container.addView(imageView);

        return imageView;
    }
}
