/*
 * Composes and submits a community post with a title, body text and up to five attached images.
 * Images come from the camera or the gallery, are scaled down into files under
 * /sdcard/Legendary/image/, and are shown as thumbnails. The bitmapList and filePaths lists stay
 * index-aligned, and bitmapList ends with a null "add" slot until five images fill it. On send, a
 * background thread uploads the fields and files as a multipart post and hands the reply to
 * handlerLegendaryMessage through mHandler. On success the local image files are deleted and the
 * screen closes.
 */
package com.meltaro.app.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.bean.BaseEntity;
import com.meltaro.app.framework.LegendaryActivity;
import com.meltaro.app.http.UploadFile;
import com.meltaro.app.utils.AppDebug;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.MobileDeviceUtil;
import com.meltaro.app.widget.LegendaryLoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 发表新帖
 */
@SuppressLint("SdCardPath")
public class WriteCommunityActivity extends LegendaryActivity implements OnClickListener{

	/**拍照**/
	private static final int CAMERA = 300;
	
	/**选择图片**/
	private static final int RESULT_LOAD_IMAGE = 200;
	
	/**成功**/
	private static final int SUCCESS = 1;
	
	/**失败**/
	private static final int FAIL = 2;
	
	/**返回按钮**/
	private TextView titleText;
	
	/**发送按钮**/
	private TextView rightTextView;
	
	/**正文内容**/
	private EditText contentEditText;
	
	/**标题内容**/
	private EditText titleEditext;
	
	/**进度条**/
	private LegendaryLoadingDialog progressDialog;
	
	/**照相按钮**/
	private ImageView cameraImageView;
	
	/**图片按钮**/
	private ImageView photoImageView;
	
	/**底部布局**/
	private RelativeLayout bottomActionLayout;
	
	/**显示已经选择的图片布局**/
	private LinearLayout pickImageLayout;
	
	/**提示text**/
	private TextView numText;
	
	/**底部布局是否显示**/
	private boolean isBottomVisible = false;
	
	/**最多加载5张图片**/
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	
	/**图片绝对地址链表**/
	private  ArrayList<String> filePaths = new ArrayList<String>();
	
	/**标题内容**/
	private boolean isTitleEmpty = true;
	
	/**正文内容**/
	private boolean isContentEmpty = true;
	
	/**是否有图片**/
	private boolean isNoImage = true;
	
	/**最多加载5张**/
	private boolean isFull = false;
	
	/**拍照临时存储路径**/
	private String fileName;
	
	/**图片uri**/
	private Uri uri;
	
	/**底部弹出框**/
	private static final int BOTTOM_VISIBLITY = 100;
	
	/**屏幕宽度**/
	private int width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legendary_community_write_layout);
		initView();
		
	}
	
	/**
	 * Handles the upload outcome posted by sendData's thread and the delayed toggle of the bottom
	 * image panel sent from onClick.
	 */
	@Override
	public void handlerLegendaryMessage(Message msg) {
		super.handlerLegendaryMessage(msg);
		switch (msg.what) {
		case SUCCESS:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null reply only dismisses the dialog and shows no toast.
			String retString = (String) msg.obj;
			if (retString != null) {
				try {
					Gson gson = new Gson();
					BaseEntity entity = gson.fromJson(retString, BaseEntity.class);
					// Success is an error code of exactly "0"; any other code shows the server's
					// error message and keeps the screen open so the user can retry.
					if (entity != null && entity.getErrorCode().equals("0")) {
						CommonUtility.showToast(this, "恭喜你，发表成功！");
						// The uploaded files are deleted, including camera shots that were
						// compressed in place, so each post's images do not pile up in the app
						// folder.
						if (filePaths != null) {
							for (String path : filePaths) {
								File file = new File(path);
								if (file.exists()) {
									file.delete();
								}
							}
						}
						finish();
					}else {
						CommonUtility.showToast(this, entity == null ? "" : entity.getErrorMsg());
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtility.showToast(this, "抱歉，发表失败！");
				}
			}
			
			break;
		case FAIL:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			CommonUtility.showToast(this, getString(R.string.network_error));
			break;

		// Toggles the panel: if it is open it closes, if it is closed it opens.
		case BOTTOM_VISIBLITY:
		 if (isBottomVisible) {
			 changeBottomState(false);
		}else {
			 changeBottomState(true);
		}
			
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_name_text:
			finish();
			break;
		case R.id.common_title_right_text:
			// Both fields are trimmed before sendData checks them, so whitespace-only input counts
			// as empty.
			sendData(titleEditext.getText().toString().trim(), contentEditText.getText().toString().trim());
			break;
		case R.id.write_community_title_edittext:
		case R.id.write_community_content_edittext:
			changeBottomState(false);
			break;
		case R.id.write_community_action_camera_image:
			CommonUtility.hideSoftKeyboard(this, titleEditext);
			// 已选满5张时不再拍照
			if (!isFull) {
				openCamera();
			}
			break;
		case R.id.write_community_action_photo_image:
			CommonUtility.hideSoftKeyboard(this, titleEditext);
			// Size above 1 means at least one real image besides the null add slot, so the panel
			// is toggled instead of opening the gallery; the 100 ms delay lets the keyboard hide
			// first.
			if (bitmapList.size() > 1) {
				mHandler.sendEmptyMessageDelayed(BOTTOM_VISIBLITY, 100);
			}else {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

						startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
			
			
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Wires the views and listeners, starts with the send button and the camera/photo icons
	 * disabled, and seeds bitmapList with its add slot.
	 */
	private void initView() {
		width = MobileDeviceUtil.getInstance(getApplicationContext()).getScreenWidth();
		
		titleText = (TextView) findViewById(R.id.common_title_name_text);
		titleText.setOnClickListener(this);
		
		rightTextView = (TextView) findViewById(R.id.common_title_right_text);
		rightTextView.setOnClickListener(this);
		//初始时发送按钮不可用
		changeSendBtnState(false);
		// The label is set after changeSendBtnState, which only changes clickable and selected
		// state.
		rightTextView.setText("发帖");
		
		titleEditext = (EditText) findViewById(R.id.write_community_title_edittext);
		titleEditext.setOnClickListener(this);
		
		contentEditText = (EditText) findViewById(R.id.write_community_content_edittext);
		contentEditText.setOnClickListener(this);
		// The camera and photo icons are enabled only while the body field has focus; gaining
		// focus also hides the image panel so the keyboard has room.
		contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					clearActionBarFocus();
				}else {
					actionBarRequestFocus();
					changeBottomState(false);
				}
				
			}
		});
		
		// The button stays off only when this field, the title and the image list are all empty.
		// The title's emptiness is read from isTitleEmpty, which the other watcher updates after
		// each change.
		contentEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Here raw length is tested, so a body of only spaces enables the button, but
				// afterTextChanged still marks it empty for the title's check.
				boolean isSendable = true;
				if (s.length() == 0 && isTitleEmpty && isNoImage) {
					isSendable = false;
				}
				changeSendBtnState(isSendable);
					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length() > 0) {
					isContentEmpty = false;
				}else {
					isContentEmpty = true;
				}
			}
		});
		
		titleEditext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean isSendable = true;
				if (s.length() == 0 && isContentEmpty && isNoImage) {
					isSendable = false;
				}
				changeSendBtnState(isSendable);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length() > 0) {
					isTitleEmpty = false;
				}else {
					isTitleEmpty = true;
				}
			}
		});
		
		// Title focus only hides the panel; unlike the body, it leaves the action icons as they
		// are.
		titleEditext.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					changeBottomState(false);
				}
				
			}
		});
		
		//底部布局按钮初始化
		 cameraImageView = (ImageView) findViewById(R.id.write_community_action_camera_image);
		 cameraImageView.setOnClickListener(this);
		 photoImageView = (ImageView) findViewById(R.id.write_community_action_photo_image);
		 photoImageView.setOnClickListener(this);
		
		 bottomActionLayout = (RelativeLayout) findViewById(R.id.bottom_action_layout);
		 pickImageLayout = (LinearLayout) findViewById(R.id.picker_image_layout);	
		 numText = (TextView) findViewById(R.id.image_num_text);
		 // Icons start disabled until the body field first takes focus.
		 clearActionBarFocus();
		 
		 // This null entry is the add slot. It always stays last so new images are inserted before
		 // it, and updatePickerImage drops it once five images are held.
		 bitmapList.add(null);
		 
	}
	
	/**
	 * 打开照相机程序
	 */
	private void openCamera() {
		// With no mounted external storage, the attempt is only logged and no camera is opened.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			AppDebug.i("TestFile",
					"SD card is not avaiable/writeable right now.");
		} else {
			File storageDir = new File("/sdcard/Legendary/image/");
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
			
			DateFormat dateFormat = new DateFormat();
			// The stamp uses hh, a 12-hour clock, e.g. 20240301_031522.jpg; two shots in the same
			// second get the same name.
			String timeStamp = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
			// Kept in a field because the camera result carries no path; onActivityResult reads it
			// back.
			fileName = "/sdcard/Legendary/image/" + timeStamp;
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			uri = Uri.fromFile(new File(fileName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			
			startActivityForResult(intent, CAMERA);
		}
	}
	
	/**
	 * Keeps isBottomVisible in step with the panel so the BOTTOM_VISIBLITY toggle knows which way
	 * to switch.
	 */
	private void changeBottomState(boolean isVisible) {
		isBottomVisible = isVisible;
		 bottomActionLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Clickable gates onClick, while the selected state lets the button look enabled or disabled.
	 */
	private void changeSendBtnState(boolean isVisible) {
		rightTextView.setClickable(isVisible);
		rightTextView.setSelected(isVisible);
	}
	
	/**
	 * 让actionbar图标处于可点击状态
	 */
	private void actionBarRequestFocus() {
		photoImageView.setEnabled(true);
		photoImageView.setSelected(true);
		
		cameraImageView.setEnabled(true);
		cameraImageView.setSelected(true);
	}
	
	/**
	 * 让actionbar图标处于不可点击状态
	 */
	private void clearActionBarFocus() {
		photoImageView.setEnabled(false);
		photoImageView.setSelected(false);
		
		cameraImageView.setEnabled(false);
		cameraImageView.setSelected(false);
	}
	
	/**
	 * A gallery result without data, or a cancelled request, is ignored.
	 */
	@Override
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
			doPickerPicture(data);
		}else if (requestCode == CAMERA && resultCode == RESULT_OK) {
			// An empty second path makes doPicture work on the camera file in place.
			doPicture(fileName, "");
		}
	}
	
	/**
	 * 从相册选择图片返回，处理图片
	 */
	private void doPickerPicture(Intent data) {
		// Resolves the chosen image to a file path through the MediaStore DATA column, then asks
		// doPicture to write a scaled copy to a new timestamped path.
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();
		
		DateFormat dateFormat = new DateFormat();
		String timeStamp = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		// Because this path always differs from the gallery path, doPicture always compresses into
		// it and never writes over the user's original.
		String fileName = "/sdcard/Legendary/image/" + timeStamp;
		
		doPicture(picturePath, fileName);
		
	}
	
	/**
	 * 压缩图片，生成一个新的图片，并保存到指定路径上
	 * @param filePath 原图路径
	 * @param newFilePath 新图片路径
	 * @param compressSize 压缩比例，采样率为该值加1
	 */
	private void compressPicture(String filePath,String newFilePath,int compressSize) {
		// Decodes the source at a reduced sample size and rewrites it as a full-quality JPEG at
		// newFilePath; the bitmap is recycled afterwards, so callers must decode again to display
		// it.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// E.g. screen 1080 px, photo 3240 px wide: doPicture passes 3240*2/1080 = 6, giving a
		// sample size of 7.
		options.inSampleSize = compressSize + 1;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		
		File storageDir = new File("/sdcard/Legendary/image/");
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		
		FileOutputStream out = null;
		File file = new File(newFilePath);
		if (file.exists()) {
			
		}
		try {
			out = new FileOutputStream(newFilePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed in finally so the JPEG is written out even when
			// compression fails partway.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}

				if (bitmap != null) {
					bitmap.recycle();
				}

				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 处理图片
	 * @param filePath 原图路径
	 * @param newFilePath 新图片路径，为空时使用原图路径
	 */
	private void doPicture(String filePath,String newFilePath) {
		
		// Measures the image, compresses it when it is wider than half the screen or when a
		// separate copy is wanted, then decodes a thumbnail and records it.
		if (TextUtils.isEmpty(newFilePath)) {
			newFilePath = filePath;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 0;
		// With inJustDecodeBounds set, only the size is read into options.outWidth; no pixels are
		// loaded.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		//如果图片宽度大于屏幕一半，或要存到新路径时，压缩并读取图片
		if (options.outWidth > width / 2 || !newFilePath.equals(filePath)) {
			compressPicture(filePath, newFilePath, options.outWidth * 2 / width);
		}
	
		//读取指定尺寸大小的图片，用于显示在列表中
		int newWidth = (int)getResources().getDimension(R.dimen.legendary_dimen_180px);
		// The sample size is based on the width read before compression, e.g. 3240 / 180 = 18 for
		// a 180 px thumbnail dimension.
		options.inSampleSize = options.outWidth / newWidth;
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		
		// Inserting at size-1 keeps the null add slot last and keeps bitmap indices matching
		// filePaths indices.
		bitmapList.add(bitmapList.size() - 1, bitmap);
		// The stored path is the file that will be uploaded, which is the compressed copy when one
		// was made.
		filePaths.add(newFilePath);
		
		changeBottomState(true);
		updatePickerImage();
		
	}
	
	
	/**
	 * 更新选择的图片信息
	 */
	private void updatePickerImage() {
		// Rebuilds the thumbnail strip from bitmapList, updates the send button and the counter,
		// and handles the five-image limit.
		pickImageLayout.removeAllViews();
		if (bitmapList.size() > 1) {
			isNoImage = false;
		}else {
			isNoImage = true;
		}
		boolean isSendable = true;
		if (isTitleEmpty && isContentEmpty && isNoImage) {
			isSendable = false;
		}
		changeSendBtnState(isSendable);
		
		// Six entries means five images plus the add slot, so the slot is removed and isFull
		// blocks further camera shots.
		if (bitmapList.size() == 6) {
			isFull = true;
			bitmapList.remove(5);
		}
		if (isFull) {
			numText.setText(getString(R.string.image_select_num, "5", "0"));
		}else {
			// E.g. two images give size 3: the label shows 2 chosen and 3 left.
			numText.setText(getString(R.string.image_select_num, (bitmapList.size() - 1) + "", (6 - bitmapList.size()) + ""));
		}
		
		for (int i = 0; i < bitmapList.size(); i++) {
			View view = View.inflate(this, R.layout.pick_image_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pick_image_item_image);
			ImageView closeImageView = (ImageView) view.findViewById(R.id.pick_image_close_image);
			
			Bitmap bitmap = bitmapList.get(i);
			// Each real image gets a remove button that drops the same index from both lists.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				closeImageView.setVisibility(View.VISIBLE);
				final int index = i;
				closeImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When full, the add slot is restored at the end before the removal, so
						// after removing one image there are four images plus the slot.
						if (bitmapList.size() == 5 & isFull) {
							bitmapList.add(5, null);
							isFull = false;
						}
						bitmapList.remove(index);
						filePaths.remove(index);
						updatePickerImage();
					}
				});
			}else {
				// The null entry is the add tile and opens the gallery picker.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

							startActivityForResult(i, RESULT_LOAD_IMAGE);
					}
				});
			}
			
			
			
			
			pickImageLayout.addView(view);
		}
		
		
	}
	
	/**
	 * Recycles every thumbnail to free its pixel memory, skipping the null add slot, and then
	 * drops the list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmapList != null) {
			for (Bitmap bitmap:bitmapList) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			bitmapList = null;
		}
	}
	
	/**
	 * 发表内容
	 * @param title 标题
	 * 
	 * @param content 内容
	 */
	private void sendData(final String title,final String content) {
		// Requires a non-empty title of at most 20 characters and a non-empty body; images alone
		// are not enough, even though they enable the button.
		if (TextUtils.isEmpty(title)) {
			CommonUtility.showToast(this, "发帖需要标题~~", false);
		}else if (title.length() > 20){
			CommonUtility.showToast(this, "帖子标题太长了~~", false);
		}else if (TextUtils.isEmpty(content)) {
			CommonUtility.showToast(this, "发帖需要内容呦~~", false);
		}else {
			progressDialog = CommonUtility.showLoadingDialog(this, getString(R.string.loading), true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			// The upload runs off the main thread and reports back only through mHandler messages,
			// never by touching views directly.
			new Thread(){
				@Override
				public void run() {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("token", LegendaryApplication.token);
					paramMap.put("title", title);
					paramMap.put("content", content);
					Map<String, File> fileMap = new HashMap<String, File>();
					for (String path : filePaths) {
						File file = new File(path);
						// Files are keyed by file name, so two paths sharing a name keep only the
						// later file.
						fileMap.put(file.getName(), file);
					}
					try {
						String retString = UploadFile.post("http://api.example/BarExt/AddBarTopic/", paramMap, fileMap);
						// The raw reply string is passed on for JSON parsing; any IOException
						// becomes a FAIL message with no payload.
						mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, retString));
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(FAIL));
					}
					
				}
			}.start();
			
		}
	}

}
