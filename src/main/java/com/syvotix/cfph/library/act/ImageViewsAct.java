/*
 * Shows a swipeable list of images with one full-screen ImageView per page, each loaded by
 * ImageGet from its URL. The adapter creates and removes the page views, and this activity also
 * listens to the pager so the title follows the visible page. onCreate calls onPageSelected itself
 * to set the first title.
 */
package com.syvotix.cfph.library.act;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvotix.cfph.library.Constants;
import com.syvotix.cfph.library.HoloBaseActivity;
import com.syvotix.cfph.library.R;
import com.syvotix.cfph.library.http.ImageGet;

import java.util.ArrayList;

/**
 * Pages through the images of the "image_browse_extras" list (http, file:// or drawable:// URLs),
 * starting at "image_browser_index" (0 when absent); the title shows the page as "n/total".
 */
public class ImageViewsAct extends HoloBaseActivity implements ViewPager.OnPageChangeListener {

    private ArrayList<String> mUrls;
    private ImageGet mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrls = getIntent().getStringArrayListExtra(Constants.IMAGE_BROWSE_EXTRAS);
        // A missing extra becomes an empty list, so getCount and the title never read null.
        if (mUrls == null) {
            mUrls = new ArrayList<String>();
        }
        mImageLoader = new ImageGet(this, 800);
        setContentView(R.layout.image_views);

        ViewPager pager = (ViewPager) findViewById(R.id.vp_images);
        pager.setAdapter(new ImagesAdapter());
        pager.setOnPageChangeListener(this);
        // An index past the list lands on the last image.
        pager.setCurrentItem(getIntent().getIntExtra(Constants.IMAGE_BROWSER_INDEX, 0));
        // Called directly so the title is set even when setCurrentItem reports no page change, as
        // for index 0; getCurrentItem gives the index after the pager has limited it.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // Position 2 of 5 URLs gives the arguments 3 and 5, shown as "3/5".
        setAppTitle(getString(R.string.image_browse_index, position + 1, mUrls.size()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Each page view is its own key: instantiateItem returns the ImageView, isViewFromObject
     * compares by identity, and destroyItem removes that same view.
     */
    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(ImageViewsAct.this);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Every page that is created starts a fresh load, so swiping back to a page reloads
            // its image.
            mImageLoader.loadImage(mUrls.get(position), img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
