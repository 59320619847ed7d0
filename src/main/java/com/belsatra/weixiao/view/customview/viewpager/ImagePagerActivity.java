/*
 * Reads a URL array from the intent, gives the ViewPager one ImageView per URL for Glide to fill,
 * and keeps the indicator text in step with the selected page. The pager creates and removes pages
 * on demand, and the adapter keeps no views of its own.
 */
package com.belsatra.weixiao.view.customview.viewpager;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.bumptech.glide.Glide;

/**
 * The picture viewer: pages through the pictures of "image_urls", the page number below; a tap
 * closes it.
 */
public class ImagePagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        final String[] urls = getIntent().getStringArrayExtra("image_urls");
        final TextView indicator = (TextView) findViewById(R.id.tv_indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // If the extra is missing, there are zero pages instead of a crash.
                return urls == null ? 0 : urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key object for each page is its ImageView, because instantiateItem returns
                // that view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                // If a load fails, icon_none_photo is shown instead.
                Glide.with(ImagePagerActivity.this).load(urls[position]).error(R.drawable.icon_none_photo).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Matches addView in instantiateItem, so pages that the pager drops leave the
                // container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The count is 1-based: position 2 of five pictures reads 3/5.
                indicator.setText((position + 1) + "/" + urls.length);
            }
        });
        // The listener is not called for the first page, so its text is set here; with no pictures
        // it is empty.
        indicator.setText(urls == null || urls.length == 0 ? "" : "1/" + urls.length);
    }
}
