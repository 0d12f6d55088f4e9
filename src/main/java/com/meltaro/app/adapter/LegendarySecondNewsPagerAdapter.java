/*
 * Pages a flat list of news items into ViewPager pages of six: the first item of a page fills a
 * large image panel and the next five fill text rows with title and author. The list is filled
 * through clearAllData, addData or clearAndAddData, each of which calls notifyDataSetChanged, and
 * since getItemPosition returns POSITION_NONE every page is then rebuilt. instantiateItem inflates
 * a page, initView stores its child views in the adapter's fields, and bindData reads those
 * fields, so the two must run in that order for the same page. Building the second-to-last page
 * asks the listener for more data, and clicking an item opens NewsContentActivity with its id and
 * title.
 */
package com.meltaro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.meltaro.app.R;
import com.meltaro.app.activity.NewsContentActivity;
import com.meltaro.app.bean.NewsTopicEntity;
import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.image.ImageLoader;
import com.meltaro.app.utils.MobileDeviceUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * 新闻的viewpager的Adapter
 * 
 */
public class LegendarySecondNewsPagerAdapter extends PagerAdapter{
	/**
	 * Holds all news items in order; page p shows the items at indexes 6p to 6p+5.
	 */
	private ArrayList<NewsTopicEntity> mList;
	private Context mContext;
	private LoadingMoreDataListener mLoadingMoreDataListener;
	/**
	 * Banner image shown at the top of every page, loaded only when not empty.
	 */
	private String bannerUrl;
	//图片加载
	private ImageLoader mImageLoader;
	/**
	 *  动态view
	 */
	private ImageView titleImageView;
	/**
	 * Child views of the most recently inflated page; each initView call overwrites them, so they
	 * point at the right page only during that page's bindData.
	 */
	private ImageView newsImageView;
	private TextView newsImageText;
	private TextView newsImageText1;
	private TextView contentTitleTextView1;
	private TextView contentTitleTextView2;
	private TextView contentTitleTextView3;
	private TextView contentTitleTextView4;
	private TextView contentTitleTextView5;
	private TextView fromTitleTextView1;
	private TextView fromTitleTextView2;
	private TextView fromTitleTextView3;
	private TextView fromTitleTextView4;
	private TextView fromTitleTextView5;
	private TextView pageNumTextView;
	
	/**
	 * Clickable rows for the second to sixth item of a page.
	 */
	private LinearLayout newsGridLayout1;
	private LinearLayout newsGridLayout2;
	private LinearLayout newsGridLayout3;
	private LinearLayout newsGridLayout4;
	private LinearLayout newsGridLayout5;
	private LinearLayout newsGridRootLayout;
	
	/**
	 * 类型
	 */
	private String type;
	/**
	 * Screen width in pixels, used by getImageListener to scale loaded images.
	 */
	private int width;
	
	public LegendarySecondNewsPagerAdapter(Context context,String bannerUrl){
		mContext = context;
		mList = new ArrayList<NewsTopicEntity>();
		this.bannerUrl = bannerUrl;
		mImageLoader = ImageLoadManager.getImageLoader();
		width = MobileDeviceUtil.getInstance(context.getApplicationContext()).getScreenWidth();
	}
	
	/**
	 * Rounds the page count up: 12 items give 2 pages, 13 give 3, and a null or empty list gives
	 * 0.
	 */
	@Override
	public int getCount() {
		// 每页显示6条新闻
		if(mList ==null || mList.size() == 0){
			return 0;
		}else if(mList.size() % 6 == 0){
			return mList.size() / 6 ;
		}else{
			return mList.size() / 6 + 1 ;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	/**
	 * 清理所有的集合数据
	 */
	public void clearAllData() {
		if (mList != null) {
			mList.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 增加数据
	 */
	public void addData(ArrayList<NewsTopicEntity> data) {
		// A null list is ignored and no refresh is sent.
		if (data != null) {
			mList.ensureCapacity(data.size());
			mList.addAll(data);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 清空当前数据集合，并将新数据增加进去
	 */
	public void clearAndAddData(ArrayList<NewsTopicEntity> list) {
		if (list != null) {
			// A null list leaves the current data and pages untouched.
			mList.clear();
			mList.ensureCapacity(list.size());
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(mContext, R.layout.legendary_second_news_style1_layout, null);
		initView(view);
		bindData(position);
		container.addView(view);
		// With 3 pages, building page 1 requests more data; with a single page getCount()-2 is -1,
		// so no request is made. The pager also builds neighbouring pages ahead of display, so
		// this can fire before the user reaches that page.
		if(position == getCount()-2){
			if(mLoadingMoreDataListener != null){
				mLoadingMoreDataListener.loadMoreData();
			}
		}
		return view;
	}
	
	private void initView(View view){
		titleImageView = (ImageView) view.findViewById(R.id.second_news_title_image);
		newsImageView = (ImageView) view.findViewById(R.id.second_news_content_image);
		newsImageText = (TextView) view.findViewById(R.id.legendary_home_viewpager_item_text);
		newsImageText1 = (TextView) view.findViewById(R.id.legendary_home_viewpager_item_text1);
		newsGridLayout1 = (LinearLayout) view.findViewById(R.id.second_news_grid_1_layout);
		newsGridLayout2 = (LinearLayout) view.findViewById(R.id.second_news_grid_2_layout);
		newsGridLayout3 = (LinearLayout) view.findViewById(R.id.second_news_grid_3_layout);
		newsGridLayout4 = (LinearLayout) view.findViewById(R.id.second_news_grid_4_layout);
		newsGridLayout5 = (LinearLayout) view.findViewById(R.id.second_news_grid_5_layout);
		contentTitleTextView1 = (TextView) view.findViewById(R.id.second_news_title_content_1);
		contentTitleTextView2 = (TextView) view.findViewById(R.id.second_news_title_content_2);
		contentTitleTextView3 = (TextView) view.findViewById(R.id.second_news_title_content_3);
		contentTitleTextView4 = (TextView) view.findViewById(R.id.second_news_title_content_4);
		contentTitleTextView5 = (TextView) view.findViewById(R.id.second_news_title_content_5);
		fromTitleTextView1 = (TextView) view.findViewById(R.id.second_news_from_1);
		fromTitleTextView2 = (TextView) view.findViewById(R.id.second_news_from_2);
		fromTitleTextView3 = (TextView) view.findViewById(R.id.second_news_from_3);
		fromTitleTextView4 = (TextView) view.findViewById(R.id.second_news_from_4);
		fromTitleTextView5 = (TextView) view.findViewById(R.id.second_news_from_5);
		pageNumTextView = (TextView) view.findViewById(R.id.second_news_pager_nuber_textview);
		newsGridRootLayout = (LinearLayout) view.findViewById(R.id.second_news_content_layout1);
		
	}
	
	private void bindData(int position){
		// Page numbers are 1-based: position 0 of 3 pages reads 1/3.
		pageNumTextView.setText(String.valueOf(position+1)+"/"+getCount());
		if(!TextUtils.isEmpty(bannerUrl)){
			mImageLoader.get(bannerUrl, titleImageView,mImageLoader.getImageLoadListener(R.drawable.white, R.drawable.white));
		}
		// Index of the page's first item, which goes into the large image panel.
		int index = position * 6;
		// The check also passes when the size equals index, meaning the page starts just past the
		// last item; every lookup below then returns null and the grid is hidden further down.
		if (mList.size() >= index) {
			// 第一条新闻显示为大图
			NewsTopicEntity entity = getNewsTopicEntity(index);
			if (entity != null) {
				newsImageView.setOnClickListener(new MyOnClickListener(entity));
				if(TextUtils.isEmpty(entity.getPic())){
					// 没有图片时随机使用一种背景色
					int color;
					Random random = new Random();
					// nextInt() can be negative, so the remainder ranges from -2 to 2, and
					// negative remainders fall to the default colour.
					switch (random.nextInt()%3) {
					case 0:
						color = Color.parseColor("#548b99");
						break;
					case 1:
						color = Color.parseColor("#b37b59");
						break;
						
					case 2:
						color = Color.parseColor("#ad5c57");
						break;
					default:
						color = Color.parseColor("#ad5c57");
						break;
					}
					// Without a picture, the title goes into newsImageText1 and the overlay text
					// on the image is hidden.
					newsImageText1.setText(entity.getTitle());
					newsImageText.setVisibility(View.GONE);
					newsImageView.setBackgroundColor(color);
				}else{
					mImageLoader.get(entity.getPic(), newsImageView,mImageLoader.getImageLoadListener(R.drawable.white, R.drawable.white));
					newsImageText.setText(entity.getTitle());
					newsImageText.setVisibility(View.VISIBLE);
				}
			}
		    	
			// Each of the next five items fills its row only if it exists; a row with no item
			// keeps its layout defaults and gets no click listener.
			entity = getNewsTopicEntity(index + 1);
			if (entity != null) {
				bindDataToUI(contentTitleTextView1, fromTitleTextView1, entity);
				newsGridLayout1.setOnClickListener(new MyOnClickListener(entity));
			}
			entity = getNewsTopicEntity(index + 2);
			if (entity != null) {
				bindDataToUI(contentTitleTextView2, fromTitleTextView2, entity);
				newsGridLayout2.setOnClickListener(new MyOnClickListener(entity));
			}
			entity = getNewsTopicEntity(index + 3);
			if (entity != null) {
				bindDataToUI(contentTitleTextView3, fromTitleTextView3, entity);
				newsGridLayout3.setOnClickListener(new MyOnClickListener(entity));
			}
			entity = getNewsTopicEntity(index + 4);
			if (entity != null) {
				bindDataToUI(contentTitleTextView4, fromTitleTextView4, entity);
				newsGridLayout4.setOnClickListener(new MyOnClickListener(entity));
			}
			entity = getNewsTopicEntity(index + 5);
			if (entity != null) {
				bindDataToUI(contentTitleTextView5, fromTitleTextView5, entity);
				newsGridLayout5.setOnClickListener(new MyOnClickListener(entity));
			}
			
			// The page holds no items at all, so the grid of rows is hidden.
			if(mList.size() == index){
				newsGridRootLayout.setVisibility(View.INVISIBLE);
			}
		}else{
			newsGridRootLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 创建图片加载监听器，加载完成后按屏幕宽度等比缩放图片
	 * @param view
	 * @param defaultImageResId
	 * @param errorImageResId
	 * @return 图片加载监听器
	 */
	public ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
		// On success the view is resized to the screen width, with its height kept in the bitmap's
		// ratio, and placed below the banner: a width of 1080 and a 640x360 bitmap give
		// 1080*360/640 = 607. A null bitmap shows the default resource, and a zero resource id
		// leaves the view as it is.
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					//得到图片原高度和原宽度
					int bitmapWidth = response.getBitmap().getWidth();
					int bitmapHeight = response.getBitmap().getHeight();
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width * bitmapHeight / bitmapWidth);
					lp.addRule(RelativeLayout.BELOW , R.id.second_news_title_image);
					view.setLayoutParams(lp);
					view.setScaleType(ScaleType.FIT_XY);
					view.setImageBitmap(response.getBitmap());
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
			}
		};
	}
	
	/**
	 * Keeps the entity bound at page build time, and on click opens NewsContentActivity with its
	 * id and title as the newsId and newsName extras.
	 */
	class MyOnClickListener implements OnClickListener{
		private NewsTopicEntity entity;
		public MyOnClickListener(NewsTopicEntity entity) {
			this.entity = entity;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, NewsContentActivity.class);
			String id = entity.getId();
			String title = entity.getTitle();
			intent.putExtra("newsId", id);
			intent.putExtra("newsName", title);
			mContext.startActivity(intent);
		}
    }
	
	/**
	 * 得到bean
	 */
	private NewsTopicEntity getNewsTopicEntity(int index) {
		// Returns null for an index at or past the end, which lets bindData fill a partly filled
		// last page.
		NewsTopicEntity entity = null;
		if (mList.size() > index) {
			entity = mList.get(index);
		}
		return entity;
	}
	
	/**
	 * 绑定数据到UI
	 */
	private void bindDataToUI(TextView contentTitleTextView ,TextView fromTitleTextView ,NewsTopicEntity entity){
		contentTitleTextView.setText(entity.getTitle());
		fromTitleTextView.setText(entity.getAuthor());
	}
	
	@Override
	public int getItemPosition(Object object) {
		// pages are built anew on notifyDataSetChanged, so a tab switch shows the new articles
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem added and returned as the key.
		container.removeView((View)object);
	}
	
	/**
	 * 加载更多数据
	 *
	 */
	public interface LoadingMoreDataListener{
		/**
		 * Called from instantiateItem when the second-to-last page is built.
		 */
		public void loadMoreData();
	}

	public LoadingMoreDataListener getLoadingMoreDataListener() {
		return mLoadingMoreDataListener;
	}

	public void setLoadingMoreDataListener(
			LoadingMoreDataListener mLoadingMoreDataListener) {
		this.mLoadingMoreDataListener = mLoadingMoreDataListener;
	}
	
}
