/*
 * Feeds a looping banner ViewPager with NewsTopicEntity pages, each a title over a picture loaded
 * at screen width and at the dimension height. With two or more topics, getCount reports
 * Integer.MAX_VALUE and every position maps onto a topic by remainder, while getRealCount gives
 * the true number. Tapping a page's picture opens NewsContentActivity with the topic's id and
 * title.
 */
package com.meltaro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaro.app.R;
import com.meltaro.app.activity.NewsContentActivity;
import com.meltaro.app.bean.NewsTopicEntity;
import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.utils.MobileDeviceUtil;

import java.util.ArrayList;

public class LegendaryHomePagerAdapter extends PagerAdapter {
    
    private int width;
    private int height;
    
    private ArrayList<NewsTopicEntity> mArrayList;
    
    private Context mContext;
    
    public LegendaryHomePagerAdapter(Context context, ArrayList<NewsTopicEntity> arraylist) {
        mArrayList = arraylist;
        mContext = context;
        width = MobileDeviceUtil.getInstance(context.getApplicationContext()).getScreenWidth();
        // The dimension is rounded to the nearest pixel, so 180.6 becomes (int) 181.1 = 181.
        height = (int) (context.getResources().getDimension(R.dimen.legendary_home_viewpager_height) + 0.5f);
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Zero or one topic gives the real count, so a single page is not repeated.
        if(mArrayList == null || mArrayList.size() == 0){
            return 0;
        } else if(mArrayList.size() == 1){
            return 1;
        }
        // more than one page: report a huge count so the pager can loop
        return Integer.MAX_VALUE;
    }
    
    public int getRealCount(){
        if(mArrayList == null || mArrayList.size() == 0){
            return 0;
        }
        return mArrayList.size();
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call inflates a new page, and no page is reused between positions.
        View view = View.inflate(mContext, R.layout.legendary_home_viewpager_item_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.legendary_home_viewpager_item_text);
        ImageView img = (ImageView) view.findViewById(R.id.legendary_home_viewpager_item_image);
        // Example: with 3 topics, position 7 shows topic 7 % 3 = 1, which is the second one.
        textView.setText(mArrayList.get(position % mArrayList.size()).getTitle());
        
        String imageurl = mArrayList.get(position % mArrayList.size()).getPic();
        img.setTag(imageurl);
        ImageLoadManager.getImageLoader().get(imageurl, img, ImageLoadManager.getImageLoader().getImageLoadListener(R.drawable.loading, R.drawable.loading_error), width, height);
    
        container.addView(view);
        // The listener works out the topic from the position at tap time, so it reads the list as
        // it is then.
        img.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 NewsTopicEntity entity = mArrayList.get(position % mArrayList.size());
                 Intent intent = new Intent(mContext, NewsContentActivity.class);
                 intent.putExtra("newsId", entity.getId());
                 intent.putExtra("newsName", entity.getTitle());
                 mContext.startActivity(intent);
             }
         });
        return view;
     }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every page is gone after notifyDataSetChanged, so all
        // pages are destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added to the container and returned for this
        // position.
        View view = (View) object;
        container.removeView(view);
        view.setOnClickListener(null);
    }
    
}
