/*
 * Builds the rows of a community post list, where each PostBarEntity in mList shows author, date,
 * title, summary and up to three square thumbnails, and a tap opens CommunityContentActivity with
 * the post's id. The constructor works out the thumbnail size once from screen width and density.
 * getExView reuses a ViewHolder, applies three shared layout params to the image views, binds data
 * through bindDataWithView and sets top and bottom padding by position. bindImageToImageView shows
 * each thumbnail and asks ImageLoadManager to load it at that size.
 */
package com.meltaro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltaro.app.R;
import com.meltaro.app.activity.CommunityContentActivity;
import com.meltaro.app.bean.PostBarEntity;
import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.utils.AdapterBase;
import com.meltaro.app.utils.MobileDeviceUtil;

import java.util.ArrayList;

/**
 * 社区列表Adapter
 *
 */
public class CommunityListAdapter extends AdapterBase<PostBarEntity>{
    
    private Context mContext;
    
    private RelativeLayout.LayoutParams params1;
    private RelativeLayout.LayoutParams params2;
    private RelativeLayout.LayoutParams params3;
    
    /**
     * Screen width less 48dp, in pixels; a third of it is both the side of every thumbnail and its
     * requested load size.
     */
    private int width;
    private float density;
    
    public CommunityListAdapter(Context context) {
        mContext = context;
        width = MobileDeviceUtil.getInstance(mContext.getApplicationContext()).getScreenWidth();
        density = MobileDeviceUtil.getInstance(mContext.getApplicationContext()).getScreenDensity();
        // Example: a 1080 px screen at density 3 gives 1080 - 144 = 936, so each thumbnail is 936
        // / 3 = 312 px square.
        width = width - Math.round(48 * density);
        
        // There is one params object per image slot, and each is shared by that slot's view in
        // every row.
        params1 = new RelativeLayout.LayoutParams(width / 3, width / 3);
        params2 = new RelativeLayout.LayoutParams(width / 3, width / 3);
        params3 = new RelativeLayout.LayoutParams(width / 3, width / 3);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            
            convertView = View.inflate(mContext, R.layout.legendary_community_item_layout, null);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.community_name_textview);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.community_date_textview);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.community_item_title_textview);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.community_item_content_textview);
            viewHolder.leftImageView = (ImageView) convertView.findViewById(R.id.community_item_image_left);
            viewHolder.centerImageView = (ImageView) convertView.findViewById(R.id.community_item_image_middle);
            viewHolder.rightImageView  = (ImageView) convertView.findViewById(R.id.community_item_image_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // The left thumbnail sits under the summary text against the parent's left edge, with 6dp
        // on its right.
        params1.addRule(RelativeLayout.BELOW, R.id.community_item_content_textview);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params1.rightMargin = Math.round(6 * density);
        params1.leftMargin = 0;
        viewHolder.leftImageView.setLayoutParams(params1);
        
        // The middle thumbnail is centred horizontally under the summary, with 3dp on each side.
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.BELOW, R.id.community_item_content_textview);
        params2.leftMargin = Math.round(3 * density);
        params2.rightMargin = Math.round(3 * density);
        viewHolder.centerImageView.setLayoutParams(params2);
        
        // The right thumbnail mirrors the left one against the parent's right edge.
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.BELOW, R.id.community_item_content_textview);
        params3.leftMargin = Math.round(6 * density);
        params3.rightMargin = 0;
        viewHolder.rightImageView.setLayoutParams(params3);
        
        final PostBarEntity entity = mList.get(position);
        bindDataWithView(viewHolder, entity);
        
        // First and last rows get 10dp at their outer edge and 5dp inside, and other rows get 5dp
        // both ways, so neighbouring rows sit 10dp apart; a one-row list takes the first branch.
        if(position == 0){
            convertView.setPadding(0, Math.round(10 * density), 0, Math.round(5 * density));
        }else if(position == getCount() - 1){
            convertView.setPadding(0, Math.round(5 * density), 0, Math.round(10 * density));
        }else{
            convertView.setPadding(0, Math.round(5 * density), 0, Math.round(5 * density));
        }
        
        // A new listener is set on every bind, so a recycled row opens the post it now shows
        // rather than its earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null entry has no post to open.
                if (entity == null)
                    return;
                Intent intent = new Intent(mContext, CommunityContentActivity.class);
                intent.putExtra("barId", entity.getId());
                mContext.startActivity(intent);
            }
        });
        
        return convertView;
    }

    /**
     * Fills the text fields, then shows thumbnails in order and stops at the first missing or
     * empty URL.
     */
    private void bindDataWithView(ViewHolder viewHolder, PostBarEntity entity){
        if(entity != null){
            viewHolder.nameTextView.setText(entity.getUserName());
            viewHolder.dateTextView.setText(entity.getCreateDate());
            viewHolder.titleTextView.setText(entity.getTitle());
            viewHolder.contentTextView.setText(entity.getSummary());
            
            ArrayList<PostBarEntity.ImageEntity> urls = entity.getImgUrls();
            // All three slots start hidden, so a post with a null or empty image list shows no
            // thumbnails and none of a recycled row's old pictures.
            viewHolder.leftImageView.setVisibility(View.GONE);
            viewHolder.centerImageView.setVisibility(View.GONE);
            viewHolder.rightImageView.setVisibility(View.GONE);
            // The first absent or empty URL leaves its slot INVISIBLE, which keeps its space, and
            // leaves later slots GONE. For example, two valid URLs give left and centre images
            // with an invisible right slot, and an empty first URL gives only an invisible left
            // slot.
            if(urls != null && urls.size() > 0){
                if(urls.size() > 0 && !TextUtils.isEmpty(urls.get(0).getUrl())){
                    bindImageToImageView(viewHolder.leftImageView, urls.get(0).getUrl());
                    if(urls.size() > 1 && !TextUtils.isEmpty(urls.get(1).getUrl())){
                        bindImageToImageView(viewHolder.centerImageView, urls.get(1).getUrl());
                        if(urls.size() > 2 && !TextUtils.isEmpty(urls.get(2).getUrl())){
                            bindImageToImageView(viewHolder.rightImageView, urls.get(2).getUrl());
                        } else {
                            viewHolder.rightImageView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        viewHolder.centerImageView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.leftImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    /**
     * Makes the view visible, tags it with the URL and requests a square load of a third of the
     * usable width, passing the loading and loading_error drawables to the listener.
     */
    private void bindImageToImageView(ImageView img, String url) {
        img.setVisibility(View.VISIBLE);
        img.setTag(url);
        ImageLoadManager.getImageLoader().get(url, img, ImageLoadManager.getImageLoader().getImageLoadListener(R.drawable.loading, R.drawable.loading_error), width / 3, width / 3);
    }

    /**
     * Caches the seven view lookups done when a row is first inflated.
     */
    static class ViewHolder {
         TextView nameTextView;
         TextView dateTextView;
         TextView titleTextView;
         TextView contentTextView;
         ImageView leftImageView;
         ImageView centerImageView;
         ImageView rightImageView;
    }
}
