/*
 * Shows a download as a bar laid over the bottom of an Activity window, driven by
 * DownloadTaskListener callbacks. onPreStart must run first: it takes the context, name and total
 * length from the task, picks an icon pair, builds the views into fields and shows them with a
 * cancel action. onProgressChanged then updates the bar and the size text. onDownloadFinished
 * turns the action into "open", and onDownlodFailed turns it into a plain dismiss with an error
 * hint. A static listener shared by all instances hears each show and dismiss.
 */
package com.huawei.anyoffice.sdk.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.huawei.anyoffice.sdk.doc.util.UIHelper;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;

import java.text.DecimalFormat;

/****
 * 文件打开View.
 * 
 */
public class FileOpenView implements DownloadTaskListener {
	
	/**
	 * Holds the switcher whose two children come from createContent; show() flips it to the second
	 * child.
	 */
	private ViewSwitcher mSwitch = null;
	
	private ProgressBar mProgressBar = null;
	/** 未知长度进度. */
	private ImageView mProgressBarUnknow = null;	
	
	private ImageView mFileIcon = null;
	
	/**
	 * Right-side action text whose click handler is replaced at each stage: cancel, then open or
	 * dismiss.
	 */
	private TextView mFileOperate = null;
	
	private TextView mFileName = null;
	
	private TextView mFileSize = null;
	
	/**
	 * Sits in the same spot as mFileSize and replaces it on failure.
	 */
	private TextView mErrHint = null;
	
	private View mSwitcherContainer = null;
	
	private Context mContext = null;
	
	/**
	 * Index 0 is the icon shown while downloading, and index 1 the icon shown once finished.
	 */
	private String[] mCurrentFileIc = null;
	
	private String mDownloadFileName = null;
	
	/** 显示进度尾缀，/文件大小. */
	private String mProgressStringPart = null;
	
	/**
	 * A value of zero or less means the length is unknown, which selects the animated bar and
	 * drops the "/total" size text.
	 */
	private long mContentLength = 0;
	
	/**
	 * Static, so every instance shares one listener and the last setListener call wins.
	 */
	private static Listener listener = null;
	
	/**
	 * View id of the file icon, used by the RIGHT_OF rule so the text column sits beside it.
	 */
	private static final int FILEICON = 10001;
	
	private static final String[] defaultFileIc = { "anyoffice_ic_default_grey.png",
		"anyoffice_ic_default_downloaded.png" };
	
	private static final String[] docIc = { "anyoffice_ic_doc_grey.png",
		"anyoffice_ic_doc_downloaded.png" };
	
	private static final String[] pptIc = { "anyoffice_ic_ppt_grey.png",
		"anyoffice_ic_ppt_downloaded.png" };
	
	private static final String[] txtIc = { "anyoffice_ic_txt_grey.png",
		"anyoffice_ic_txt_downloaded.png" };
	
	private static final String[] xlsIc = { "anyoffice_ic_xls_grey.png",
		"anyoffice_ic_xls_downloaded.png" };

	private RelativeLayout createRelativeLayoutContainer() {
		RelativeLayout view = new RelativeLayout(mContext);
		// FrameLayout params, because this container becomes a child of the ViewSwitcher, which is
		// a FrameLayout.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		view.setVisibility(View.VISIBLE);
		return view;
	}

	private ImageView createImageViewFileIcon() {
		ImageView view = new ImageView(mContext);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(UIHelper.dp2px(mContext, 50f),
				UIHelper.dp2px(mContext, 65f));
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.leftMargin = UIHelper.dp2px(mContext, 8f);
		view.setLayoutParams(param);
		view.setScaleType(ScaleType.FIT_CENTER);
		view.setId(FILEICON);
		return view;
	}
	
	private LinearLayout createLinearLayoutZero() {
		LinearLayout view = new LinearLayout(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.leftMargin = UIHelper.dp2px(mContext, 10f);
		params.rightMargin = UIHelper.dp2px(mContext, 10f);
		params.topMargin = UIHelper.dp2px(mContext, 10f);
		params.addRule(RelativeLayout.RIGHT_OF, FILEICON);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setLayoutParams(params);
		return view;
	}

	private LinearLayout createLinearLayoutOne() {
		LinearLayout view = new LinearLayout(mContext);
		// Zero height with weight 1 splits the column's height evenly with the row from
		// createRelativeLayoutOne.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		params.weight = 1f;
		view.setLayoutParams(params);
		view.setGravity(Gravity.CENTER_VERTICAL);

		// Stores the name view in a field as a side effect, so onPreStart can fill it in later.
		mFileName = new TextView(mContext);
		LinearLayout.LayoutParams paramsFileName = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		paramsFileName.gravity = Gravity.CENTER_VERTICAL;
		mFileName.setLayoutParams(paramsFileName);
		mFileName.setSingleLine(true);
		mFileName.setTextColor(Color.parseColor("#373737"));
		mFileName.setTextSize(11f);
		TextPaint tp = mFileName.getPaint();
		tp.setFakeBoldText(true);
		view.addView(mFileName);
		return view;
	}

	private RelativeLayout createRelativeLayoutOne() {
		RelativeLayout view = new RelativeLayout(mContext);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
		param.topMargin = UIHelper.dp2px(mContext, 8f);
		param.weight = 1f;
		view.setLayoutParams(param);

		mErrHint = new TextView(mContext);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mErrHint.setLayoutParams(textViewParams);
		mErrHint.setVisibility(View.GONE);
		mErrHint.setTextColor(Color.parseColor("#ff8e2c"));
		mErrHint.setSingleLine(true);
		mErrHint.setTextSize(11f);
		mErrHint.setText(SDKStrings.getInstance().get_download_failed());
		view.addView(mErrHint);

		mFileSize = new TextView(mContext);
		// Shares mErrHint's params, so both are centred in one place and only one is visible at a
		// time.
		mFileSize.setLayoutParams(textViewParams);
		mFileSize.setVisibility(View.VISIBLE);
		mFileSize.setTextColor(Color.parseColor("#929292"));
		mFileSize.setSingleLine(true);
		mFileSize.setTextSize(11f);
		view.addView(mFileSize);
		return view;
	}

	private TextView createTextViewFileOperate() {
		TextView view = new TextView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = UIHelper.dp2px(mContext, 8f);
		view.setTextColor(Color.parseColor("#157EFB"));
		view.setSingleLine(true);
		view.setTextSize(18f);
		view.setLayoutParams(params);
		return view;
	}

	private ProgressBar createProgressBar() {
		// A 2 dp horizontal bar along the bottom edge, ranging 0 to 100 so onProgressChanged can
		// set a percentage directly.
		ProgressBar view = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dip2px(mContext, 2f));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		view.setMax(100);
		view.setProgress(0);
		view.setLayoutParams(params);
		view.setVisibility(View.VISIBLE);
		return view;
	}

	private LinearLayout createLinearLayoutZeroLevel() {
		LinearLayout zero = createLinearLayoutZero();
		LinearLayout linearLayoutOne = createLinearLayoutOne();
		RelativeLayout relativeLayoutOne = createRelativeLayoutOne();
		zero.addView(linearLayoutOne);
		zero.addView(relativeLayoutOne);
		return zero;
	}
	
	private ImageView createUnknowProgressBar() {
		ImageView viewUnknow = new ImageView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dip2px(mContext, 2f));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewUnknow.setLayoutParams(params);
		
		// Ten frames of 50 ms each loop every 500 ms. The view starts hidden; createContent shows
		// it only when the length is unknown.
		AnimationDrawable aDrawable = new AnimationDrawable();
		aDrawable.setOneShot(false);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon0.png"), 50);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon1.png"), 50);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon2.png"), 50);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon3.png"), 50);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon4.png"), 50);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon5.png"), 50);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon6.png"), 50);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon7.png"), 50);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon8.png"), 50);
		aDrawable.addFrame(Utils.getDrawable(mContext, "unknow_progress_icon9.png"), 50);

		
		viewUnknow.setBackgroundDrawable(aDrawable);
		aDrawable.start();
		viewUnknow.setVisibility(View.GONE);
		return viewUnknow;
	}

	private View createContent() {
		RelativeLayout container = createRelativeLayoutContainer();
		mFileIcon = createImageViewFileIcon();
		LinearLayout linearLayoutZero = createLinearLayoutZeroLevel();
		mFileOperate = createTextViewFileOperate();
		// Add order sets drawing order, so the two bars, added last, lie over the other views
		// along the bottom.
		container.addView(mFileIcon);
		container.addView(linearLayoutZero);
		container.addView(mFileOperate);
		mProgressBarUnknow = createUnknowProgressBar();
		container.addView(mProgressBarUnknow);
		mProgressBar = createProgressBar();
		container.addView(mProgressBar);
		
		// For an unknown length, the animated bar takes the determinate bar's place.
		if (0 >= mContentLength) {
			mProgressBar.setVisibility(View.GONE);
			mProgressBarUnknow.setVisibility(View.VISIBLE);
		}
		
		return container;
	}

	private ViewSwitcher createViewSwitcher() {
		ViewSwitcher view = new ViewSwitcher(mContext);
		// ViewSwitcher calls the factory once for each of its two children, so createContent runs
		// twice. The view fields are left pointing at the second child, which show() brings up
		// with showNext.
		view.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				View contentView = createContent();
				// Measures with no size limits so the content has its natural size before it is
				// added.
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				contentView.measure(widthMeasureSpec, heightMeasureSpec);
				contentView.requestLayout();
				return contentView;
			}
		});
		return view;
	}

	private LinearLayout createSwitcherContainer() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		View view = new View(mContext);
		// Divider height is 2 raw pixels, not dp.
		LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		view.setLayoutParams(paramsView);
		view.setBackgroundColor(Color.parseColor("#dadada"));
		layout.addView(view);
		ViewSwitcher viewSwitcher = createViewSwitcher();
		mSwitch = viewSwitcher;
		layout.addView(viewSwitcher);
		return layout;
	}

	private void show() {
		// The task context must be an Activity. The bar is added over its decor view, 76 dp high,
		// with bottom gravity.
		Activity webappActivity = (Activity) mContext;
		@SuppressWarnings("deprecation")
		ViewGroup rootView = (ViewGroup) webappActivity.getWindow().getDecorView();
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				Utils.dip2px(mContext, 76f));
		flp.gravity = Gravity.BOTTOM;
		rootView.addView(mSwitcherContainer, flp);
		// Flips from the first child to the second, whose views the fields refer to.
		mSwitch.showNext();
		if (null != listener) {
			listener.onShow(this);
		}
	}

	private void dismiss() {
		Activity webappActivity = (Activity) mContext;
		@SuppressWarnings("deprecation")
		ViewGroup rootView = (ViewGroup) webappActivity.getWindow().getDecorView();
		// Removes the whole container, both switcher children included, and then notifies the
		// listener.
		rootView.removeView(mSwitcherContainer);
		if (null != listener) {
			listener.onDismiss(this);
		}
	}

	private void getCurrentFileIC() {
		if (null == mDownloadFileName) {
			mCurrentFileIc = defaultFileIc;
		}

		// A null name still reaches the default pair, because getSuffix returns "" for it;
		// suffixes match ignoring case.
		String suffix = DownloadUtil.getSuffix(mDownloadFileName);
		if (suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("docx")) {
			mCurrentFileIc = docIc;
		} else if (suffix.equalsIgnoreCase("txt")) {
			mCurrentFileIc = txtIc;
		} else if (suffix.equalsIgnoreCase("ppt") || suffix.equalsIgnoreCase("pptx")) {
			mCurrentFileIc = pptIc;
		} else if (suffix.equalsIgnoreCase("xls") || suffix.equalsIgnoreCase("xlsx")) {
			mCurrentFileIc = xlsIc;
		} else {
			mCurrentFileIc = defaultFileIc;
		}
	}
	
	private String getShowNumber(float number) {
		float ret = 0;
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		// Sizes up to 2048 print as whole bytes, above that in KB up to 1 MiB, then in MB up to 1
		// GiB, then in GB. For example, 1500 gives "1500B" and 3072 gives "3.00KB".
		if (number > 2048f && number <= 1048576f) {
			ret = number / 1024f;
			return decimalFormat.format(ret) + "KB";
		} else if (number > 1048576f && number <= 1073741824f) {
			ret = number / 1048576f;
			return decimalFormat.format(ret) + "MB";
		} else if (number <= 2048f) {
			return Integer.toString((int) number) + "B";
		}
		ret = number / 1073741824f;
		return decimalFormat.format(ret) + "GB";
	}
	
	private String getProgressString(long downloaded) {
		if (null == mProgressStringPart) {
			
			// The total part is built once and cached. A length of 3145728 gives "/3.00MB", so
			// 1536 bytes downloaded shows "1536B/3.00MB".
			if(0 < mContentLength) {
				mProgressStringPart = "/" + getShowNumber(mContentLength);
			} else {
				mProgressStringPart = "";
			}
		}
		
		return getShowNumber(downloaded) + mProgressStringPart;
	}
	
	@Override
	public void onProgressChanged(long downloadSize) {
		if(mContentLength > 0) {
			// Long arithmetic that truncates, so 1536 of 3072 gives 50. With an unknown length,
			// only the text changes.
			long progress = downloadSize * 100 / mContentLength;
			mProgressBar.setProgress((int) progress);
		}
		
		mFileSize.setText(getProgressString(downloadSize));
	}
	
	private void setDismissProgress() {
		mProgressBar.setProgress(0);
		// When the animated bar was in use, it is swapped back for the determinate bar, now reset
		// to 0, so neither bar shows progress.
		if (mContentLength <= 0) {
			mProgressBarUnknow.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDownloadFinished(final DownloadTask task) {
		// Acts only if onPreStart has built the views.
		if (null != mSwitcherContainer) {
			mFileOperate.setText(SDKStrings.getInstance().get_download_open());
			mFileOperate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Opens the file first, then removes the bar.
					task.openFile();
					dismiss();
				}
			});
			mFileIcon.setImageDrawable(Utils.getDrawable(mContext, mCurrentFileIc[1]));
			setDismissProgress();
		}
	}

	@Override
	public void onDownlodFailed(DownloadTask task) {
		// The action only dismisses here; it does not call cancel on the task. The size text gives
		// way to the error hint.
		mFileOperate.setText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel());
		mFileOperate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		mFileSize.setVisibility(View.GONE);
		mErrHint.setVisibility(View.VISIBLE);
		setDismissProgress();
	}

	@Override
	public void onPreStart(final DownloadTask task) {
		// A null task leaves every view unbuilt.
		if(null == task) {
			Log.e("SDK", "on prestart task is null");
			return;
		}
		mContext = task.getContext();
		mDownloadFileName = task.getFileName();
		mContentLength = task.getContentLent();
		// The icon pair is chosen before the views are built, so the grey icon can be set right
		// after.
		getCurrentFileIC();

		// Builds the views that set mFileName, mFileIcon and mFileOperate, so this must come
		// before they are used.
		mSwitcherContainer = createSwitcherContainer();
		mFileName.setText(mDownloadFileName);
		mFileIcon.setImageDrawable(Utils.getDrawable(mContext, mCurrentFileIc[0]));
		mFileOperate.setText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel());
		mFileOperate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancels the download and then removes the bar.
				task.cancel();
				dismiss();
			}
		});
		show();
	}

	public static void setListener(final Listener listener) {
		// Replaces the listener for all instances, including ones already showing.
		FileOpenView.listener = listener;
	}

	/**
	 * Receives each instance after show() attaches it and after dismiss() removes it.
	 */
	public interface Listener {
		
		void onShow(FileOpenView view);

		void onDismiss(FileOpenView view);
	}

}
