package com.belsatra.weixiao.view.customview.viewpager;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belsatra.weixiao.R;
import com.belsatra.weixiao.view.activity.BaseActivity;
import com.bumptech.glide.Glide;

/**
 * Shows the pictures of "image_urls", one to a page.
 */
public class ImagePagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] urls = getIntent().getStringArrayExtra("image_urls");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundResource(R.color.black);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls == null ? 0 : urls.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                Glide.with(ImagePagerActivity.this).load(urls[position]).error(R.drawable.icon_none_photo).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        setContentView(pager);
    }
}
