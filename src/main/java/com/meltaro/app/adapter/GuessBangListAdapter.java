/*
 * Fills a ranking list in which each BangEntity in mList becomes a row with its rank, real name,
 * score and head image, and the rank is the row's position plus one.
 */
package com.meltaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaro.app.R;
import com.meltaro.app.bean.BangEntity;
import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.utils.AdapterBase;

/**
 * 预测榜Adapter
 *
 */
public class GuessBangListAdapter extends AdapterBase<BangEntity> {
    
    private Context mContext;
    
    public GuessBangListAdapter(Context context) {
        mContext = context;
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets its views from the ViewHolder in its tag; otherwise the row is
        // inflated fresh and four lookups are made.
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.bang_item_layout, null);
            viewHolder.rank = (TextView) convertView.findViewById(R.id.bang_rank_textview);
            viewHolder.name = (TextView) convertView.findViewById(R.id.bang_name_textview);
            viewHolder.score = (TextView) convertView.findViewById(R.id.bang_score_textview);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.bang_icon_imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // The rank comes from list order, not from the entity: position 0 shows "1" and position 9
        // shows "10", so mList has to be in rank order already.
        viewHolder.rank.setText(position + 1 + "");
        viewHolder.name.setText(mList.get(position).getTrueName());
        viewHolder.score.setText(mList.get(position).getScore());
        // The head image is requested with no target size, and the white drawable is passed to the
        // listener as both the placeholder and the error image.
        ImageLoadManager.getImageLoader().get(mList.get(position).getHeadImageUrl(), viewHolder.icon, ImageLoadManager.getImageLoader().getImageLoadListener(R.drawable.white, R.drawable.white));
        return convertView;
    }

    static class ViewHolder {
        TextView rank;
        TextView name;
        TextView score;
        ImageView icon;
    }


    
}
