/*
 * Feeds an infinite image pager with one new center-cropped ImageView per page, loading each from
 * a URL list through an image loader. Taps on a page are passed, with that page's position, to an
 * optional listener.
 */
package com.syvotix.cfph.library.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.syvotix.cfph.library.http.ImageGet;
import com.syvotix.cfph.library.util.LogUtil;
import com.ralvolia.widget.infiniteviewpager.InfinitePagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends InfinitePagerAdapter {
    private List<String> imageList;
    private Context mContext;
    private int size;

    private ImageGet mImageLoader;

    public interface ItemOnClickListener {
        void OnItemClick(View v, int position);
    }

    private ItemOnClickListener onItemListener;

    public ItemOnClickListener getOnItemListener() {
        return onItemListener;
    }

    public void setOnItemListener(ItemOnClickListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public ImagePagerAdapter(Context cxt,
                             List<String> imgList) {
        mContext = cxt;
        imageList = imgList;
        // The count is read once here, so items later added to or removed from the list do not
        // change getItemCount.
        size = imgList.size();
        LogUtil.e("ImagePagerAdapter size==========>" + size);
        mImageLoader = new ImageGet(mContext, 800);
    }

    @Override
    public View getView(final int position) {
        // position indexes imageList directly; it must lie between 0 and size minus 1, or get
        // throws.
        String url = imageList.get(position);
        ImageView img = new ImageView(mContext);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the page was built still
                // receives the tap.
                if (onItemListener != null) {
                    onItemListener.OnItemClick(v, position);
                }
            }
        });
        mImageLoader.loadImage(url, img);
        return img;
    }

    @Override
    public int getItemCount() {
        return this.size;
    }

}
