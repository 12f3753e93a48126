/*
 * Shows a set of images one per page, swiped through full screen. The links arrive as a string
 * list extra. A ViewPager adapter makes an image view for a page when the pager asks for it and
 * removes it when the pager drops that page. The pager then jumps to the chosen index.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.egyptrail2.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Shows IMAGE_LINKS one at a time, opening at SELECTED_POSITION; a swipe shows the next.
 */
public class ImageViewerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        // The intent must carry IMAGE_LINKS, because the adapter reads this list for both the page
        // count and each page's address.
        final ArrayList<String> links = getIntent().getStringArrayListExtra("IMAGE_LINKS");

        ViewPager pager = findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return links.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the view itself, since instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(ImageViewerActivity.this);
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                image.setImageURI(links.get(position));
                // The adapter must add the page to the container itself; destroyItem undoes this.
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This is set after the adapter so that the index exists; with no extra, the first image
        // shows.
        pager.setCurrentItem(getIntent().getIntExtra("SELECTED_POSITION", 0));
    }
}
