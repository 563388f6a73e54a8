/*
 * Full-screen pager over a list of picture addresses, opened at a chosen page. Each page is a
 * fresh ImageView filled by Glide, and a text indicator shows the current page as "n/total".
 */
package com.telvorix.petmall.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvorix.petmall.R;

/**
 * Shows the pictures of the "image" extra (String[]) one a page, opened at the "position" extra.
 */
public class ImagePageActivity extends BaseActivity {

    /**
     * Filled once from the intent in onCreate; its length is both the page count and the
     * indicator's total.
     */
    private String[] images;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepage);
        images = getIntent().getStringArrayExtra("image");
        indicator = (TextView) findViewById(R.id.indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // instantiateItem returns the ImageView itself as the page key, so isViewFromObject
        // compares by identity and destroyItem casts the key back to a View to remove it.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePageActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // While the picture loads the page shows ic_stub; a failed load leaves ic_empty.
                Glide.with(ImagePageActivity.this).load(images[position]).placeholder(R.drawable.ic_stub).error(R.drawable.ic_empty).into(image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages count from 0 and the indicator from 1: the third page of five reads "3/5".
                indicator.setText((position + 1) + "/" + images.length);
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position, false);
        // Set here as well because no page change, and so no onPageSelected, happens when the
        // start position is 0; reading getCurrentItem shows the page the pager actually settled
        // on.
        indicator.setText((viewPager.getCurrentItem() + 1) + "/" + images.length);
    }

    public void goback(View view) {
        finish();
    }
}
