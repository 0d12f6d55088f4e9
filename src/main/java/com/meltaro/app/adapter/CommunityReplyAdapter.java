/*
 * Shows each PostBarEntity in mList as a reply row of user name, creation date and full content.
 * getExView inflates or recycles the row through a ViewHolder and hands non-null entries to
 * bindDataWithView.
 */
package com.meltaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltaro.app.R;
import com.meltaro.app.bean.PostBarEntity;
import com.meltaro.app.utils.AdapterBase;

/**
 * 社区回复列表Adapter
 * 
 */
public class CommunityReplyAdapter extends AdapterBase<PostBarEntity> {
    
    private Context mContext;
    
    public CommunityReplyAdapter(Context context) {
        mContext = context;
    } 
    
    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Fresh rows are inflated, and their three text views are looked up once and stored in the
        // tag; recycled rows read them back.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.community_reply_item_layout, null);
            
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.community_reply_name_textview);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.community_reply_date_textview);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.community_reply_content_textview);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        PostBarEntity entity = mList.get(position);
        // Null entries are skipped, so bindDataWithView can assume a real entity.
        if(entity != null){
            bindDataWithView(entity, viewHolder);
        }
        return convertView;
    }

    /**
     * Uses getContent rather than the getSummary that the post list adapter shows, so the whole
     * reply text appears.
     */
    private void bindDataWithView(PostBarEntity entity, ViewHolder viewHolder) {
        viewHolder.nameTextView.setText(entity.getUserName());
        viewHolder.dateTextView.setText(entity.getCreateDate());
        viewHolder.contentTextView.setText(entity.getContent());
    }

    static class ViewHolder {
        TextView nameTextView;
        TextView dateTextView;
        TextView contentTextView;
    }
    
}
