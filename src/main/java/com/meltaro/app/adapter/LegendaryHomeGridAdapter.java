/*
 * Backs a grid of news categories three to a row, where each cell is an icon and a name sized as a
 * square third of the screen width. The constructor pads the list with null cells, and getView
 * hides and disables those while binding the rest. A GridOnClickListener on each real cell opens
 * AddNewsCategoryActivity for the category named "更多" and NewsSecondPageActivity for any other,
 * passing the category's banner, child list and id.
 */
package com.meltaro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaro.app.R;
import com.meltaro.app.activity.AddNewsCategoryActivity;
import com.meltaro.app.activity.NewsSecondPageActivity;
import com.meltaro.app.bean.NewsCategoryEntity;
import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.utils.MobileDeviceUtil;

import java.util.ArrayList;

public class LegendaryHomeGridAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NewsCategoryEntity> mList;
    private float density;
    private int width;
    
    private AbsListView.LayoutParams params;
    
    /**
     * A null list becomes a new empty one; a given list is kept and padded in place, so the
     * caller's own list gains the null entries.
     */
    public LegendaryHomeGridAdapter(Context context, ArrayList<NewsCategoryEntity> list) {
        mContext = context;
        if(list == null){
            mList = new ArrayList<NewsCategoryEntity>();
        } else {
            mList = list;
        }
        
        // pad the list with empty cells so every row of three is full
        int n = mList.size() % 3;
        // Example: 7 categories give 7 % 3 = 1, so two nulls are added and the grid shows 9 cells;
        // a multiple of three is left unchanged.
        if(n != 0){
            for(int i = 0; i < 3 - n; i++){
                mList.add(null);
            }
        }
        width = MobileDeviceUtil.getInstance(mContext.getApplicationContext()).getScreenWidth();
        density = MobileDeviceUtil.getInstance(mContext.getApplicationContext()).getScreenDensity();
        // Removes twice round(0.8 * density + 0.5) pixels; at density 2 that is 2 * round(2.1) =
        // 4, so a 1080 px screen gives 1076 and cells of 1076 / 3 = 358 px.
        width = width - Math.round((float) (0.8 * density) + 0.5f) * 2;
        params = new AbsListView.LayoutParams(width / 3, width / 3);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The count includes the padding nulls, so the grid lays out whole rows.
        return mList.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.legendary_home_news_category_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.news_category_icon);
            viewHolder.name = ((TextView) convertView.findViewById(R.id.news_category_text));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Padding cells hide both views and lose their click handling and enabled state.
        if(mList.get(position) == null){
            viewHolder.iconImage.setVisibility(View.GONE);
            viewHolder.name.setVisibility(View.GONE);
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);
        } else {
            // Real cells undo each of those changes, because the recycled view may have been a
            // padding cell before.
            convertView.setEnabled(true);
            viewHolder.iconImage.setVisibility(View.VISIBLE);
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.name.setText(mList.get(position).getName());
            // A null icon skips loading and shows the blank picture, not a recycled cell's icon.
            if(mList.get(position).getIcon() != null){
                ImageLoadManager.getImageLoader().get(mList.get(position).getIcon(), viewHolder.iconImage, ImageLoadManager.getImageLoader().getImageLoadListener(R.drawable.white, R.drawable.white));
            } else {
                // The cleared tag keeps a pending load of the old icon from landing here.
                viewHolder.iconImage.setTag(null);
                viewHolder.iconImage.setImageResource(R.drawable.white);
            }
            
            // Each bind sets a listener holding this cell's entity, which replaces any listener
            // left by a recycled cell.
            convertView.setOnClickListener(new GridOnClickListener(mList.get(position)));
        }
        // Every cell, padding included, gets the same square params, so rows stay evenly sized.
        convertView.setLayoutParams(params);
        return convertView;
    }
    
    static class ViewHolder {
        ImageView iconImage;
        TextView name;
    }
    
    /**
     * Holds one cell's category and launches its page when tapped.
     */
    class GridOnClickListener implements View.OnClickListener {
        private NewsCategoryEntity mNewsCategory;
        
        public GridOnClickListener(NewsCategoryEntity newsCategory) {
            mNewsCategory = newsCategory;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            String name = mNewsCategory.getName();
            // An empty name makes the tap do nothing; otherwise both target screens receive the
            // same three extras.
            if(!TextUtils.isEmpty(name)){
                if("更多".equals(name)){
                    intent.setClass(mContext, AddNewsCategoryActivity.class);
                } else {
                    intent.setClass(mContext, NewsSecondPageActivity.class);
                }
                intent.putExtra("Banner", mNewsCategory.getBanner());
                intent.putExtra("Child_List", mNewsCategory.getChild());
                intent.putExtra("OrderId", mNewsCategory.getId());
                mContext.startActivity(intent);
            }
        }
        
    }

}
