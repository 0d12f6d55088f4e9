/*
 * Turns each CommentEntity in the inherited mList into a list row showing its date and content,
 * and reuses rows through a ViewHolder kept in the row view's tag.
 */
package com.meltaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltaro.app.R;
import com.meltaro.app.bean.CommentEntity;
import com.meltaro.app.utils.AdapterBase;

/**
 * 评论列表Adapter
 * 
 */
public class CommentListAdapter extends AdapterBase<CommentEntity> {
    
    /**
     * Kept from the constructor and used to inflate the row layout.
     */
    private Context context;
    
    public CommentListAdapter(Context context) {
        this.context = context;
    } 
    
    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its two text views are looked up once, while a recycled row
        // gets them back from its tag, so findViewById runs only for fresh rows.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.comment_list_item_layout, null);
            
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.comment_item_time_textview);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.comment_item_content_textview);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommentEntity entity = mList.get(position);
        if(entity != null){
            viewHolder.dateTextView.setText(entity.getDate());
            viewHolder.contentTextView.setText(entity.getContent());
        }
        return convertView;
    }

    /**
     * Holds a row's two text views so that binding a recycled row needs no lookups.
     */
    static class ViewHolder {
        TextView dateTextView;
        TextView contentTextView;
    }
    
}
