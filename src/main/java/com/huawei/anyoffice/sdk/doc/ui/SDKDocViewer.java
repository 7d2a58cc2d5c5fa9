/*
 * Displays one local document in a WebView, with a title bar laid over the top of the page.
 * onCreate reads the file path from the launching intent's data URI and asks the file-operation
 * proxy whether the type is supported and how the size compares with the allowed limit. It then
 * loads the file at once, or first shows a dialog whose buttons choose between loadFile and
 * finish. loadFile builds the views and loads either an asset page, when the proxy reports a
 * simple image type, or the plain file URL; file requests from the page pass through
 * shouldInterceptRequest, which serves only existing files under the document's folder. Taps, long
 * presses and flings toggle the title bar with 300 ms slide-and-fade animations guarded by
 * isAnimatorExecuting, and a shown bar hides itself 3 seconds later through TitleBarHandler.
 */
package com.huawei.anyoffice.sdk.doc.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.doc.api.FileOperAPI;
import com.huawei.anyoffice.sdk.doc.api.FileOperAPI.SizeLimit;
import com.huawei.anyoffice.sdk.doc.impl.UIController;
import com.huawei.anyoffice.sdk.doc.util.FileOpenUtil;
import com.huawei.anyoffice.sdk.doc.util.UIHelper;
import com.huawei.anyoffice.sdk.doc.widget.DialogWidget;
import com.huawei.anyoffice.sdk.doc.widget.DialogWidget.MyDialogListener;
import com.huawei.anyoffice.sdk.doc.widget.MyWebView;
import com.huawei.anyoffice.sdk.doc.widget.SDKDocTitleBar;
import com.huawei.anyoffice.sdk.doc.widget.SDKDocTitleBar.OnFlingListener;
import com.huawei.anyoffice.sdk.exception.FileOpenFailedException;
import com.huawei.anyoffice.sdk.exception.SDCardUnmountedException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.ui.SDKBaseActivity;
import com.huawei.anyoffice.sdk.ui.SDKStrings;
import com.huawei.anyoffice.sdk.ui.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Implements OnFlingListener so the title bar can report an upward fling on itself, which hides
 * the bar through onUpFling.
 */
public class SDKDocViewer extends SDKBaseActivity implements OnFlingListener {
	/**
	 * Stays empty until parameterInit reads the intent's URI path; while it holds no '/',
	 * isInDocumentDirectory rejects every request.
	 */
	private String filePath = "";
	private String fileName;
	private String fileType;
	private Context context;
	private FileOperAPI fileOperProxy;
	/**
	 * Length as the proxy reports it, passed with the path and type to getAllowSize for the size
	 * check in onCreate.
	 */
	private int fileLen;
	private static final String LOGTAG = "SDKDocViewer";
	private static final int DIVIDER_HEIGHT = 1;

	private MyWebView webView;
	private WebSettings webSettings;
	/** The title bar's colours, set through SecReader for every viewer opened afterwards. */
	public static int titleBackgroundColor = Color.WHITE;
	/**
	 * Default opaque dark grey in ARGB form; each title bar reads it once, in createTitleBar.
	 */
	private static int titleTextColor = 0xff333333;

	public static void setTitleBackgroundColor(int color) {
		titleBackgroundColor = color;
	}

	public static void setTitleTextColor(int color) {
		titleTextColor = color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("SecReader", "SDKDocViewer -> onCreate");
		// Must come before any setContentView, which here happens only later in initViews, so the
		// window is created without a system title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		// The proxy comes from the UIController singleton; when it is null, parameterInit returns
		// false and the activity closes.
		fileOperProxy = UIController.getInstance().getFileOperManagerProxy();
		
		try {
			// Fills filePath, fileName, fileType and fileLen; false means there was no intent, no
			// data URI or no proxy.
			boolean ret = parameterInit(getIntent());
			if(ret) {
				if(fileOperProxy.canOpenWithSDK(fileType)) {
					// getAllowSize rates the file against the allowed limit, and FileOpenUtil then
					// sorts the result into oversize, empty or loadable.
					SizeLimit sizeLimit = fileOperProxy.getAllowSize(filePath,fileType,fileLen);
					if(FileOpenUtil.isOverSize(sizeLimit)){
						Log.i("SecReader", "file is oversize");
						 // For an oversize file the user decides: OK loads it anyway through
						 // continueDocView, and cancel closes the viewer.
						 MyDialogListener okListener = new MyDialogListener();
						 okListener.setButtonText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok());
						 okListener.setButtonListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								continueDocView();
								DialogWidget.dismiss();
							}
						 });
						 
						 MyDialogListener cancelListener = new MyDialogListener();
						 cancelListener.setButtonText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_cancel());
						 cancelListener.setButtonListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								 DialogWidget.dismiss();
								 finish();
							}
						 });
						 
						 DialogWidget.showCustomDialog(context,SDKStrings.getInstance().get_anyoffice_doc_size_info(), okListener,cancelListener);
					}else if(FileOpenUtil.isEmptySize(sizeLimit)){
						// An empty file has nothing to show, so the dialog's only button closes
						// the viewer.
						Log.i("SecReader", "file is empty");
						MyDialogListener okListener = new MyDialogListener();
						okListener.setButtonText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok());
						okListener.setButtonListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								 DialogWidget.dismiss();
								 finish();
							}	
						});
						DialogWidget.showCustomDialog(context,SDKStrings.getInstance().get_anyoffice_doc_null_info(), okListener);
					} else{
						continueDocView();
					}
				} else {
					// A type the SDK cannot open gets a single-button dialog that closes the
					// viewer.
					Log.i("SecReader", "not support open the file type:"+ fileType);
					MyDialogListener okListener = new MyDialogListener();
					okListener.setButtonText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok());
					okListener.setButtonListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							 DialogWidget.dismiss();
							 finish();
						}	
					});
					
					DialogWidget.showCustomDialog(context,SDKStrings.getInstance().get_anyoffice_doc_supply_info(), okListener);
				}
			} else {
				// A missing intent, data URI or proxy closes the activity without any dialog.
				Log.i("SecReader","error happen when open file");
				finish();
			}
		}catch(FileOpenFailedException ex){
			// Both exceptions declared by parameterInit lead to the same open-failed dialog, whose
			// OK button closes the viewer.
			ex.printStackTrace();
			MyDialogListener okListener = new MyDialogListener();
			okListener.setButtonText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok());
			okListener.setButtonListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					 DialogWidget.dismiss();
					 finish();
				}	
			});
			 
			String content = SDKStrings.getInstance().get_anyoffice_doc_open_failed();
			DialogWidget.showCustomDialog(context,content, okListener);
		} catch (SDCardUnmountedException e) {
			e.printStackTrace();
			MyDialogListener okListener = new MyDialogListener();
			okListener.setButtonText(SDKStrings.getInstance().get_anyoffie_dialog_nomal_ok());
			okListener.setButtonListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					 DialogWidget.dismiss();
					 finish();
				}	
			});
			 
			String content = SDKStrings.getInstance().get_anyoffice_doc_open_failed();
			DialogWidget.showCustomDialog(context,content, okListener);
		}
	}

	private void continueDocView(){
		// The single entry into loading, shared by the direct path in onCreate and the OK button
		// of the oversize dialog.
		loadFile(filePath);
	}
	
	private void loadFile(String path){
		Log.i("SecReader","loadFile start fileUrl:" + path);
		this.fileUrl = "file://" +  path;
		Log.i("SecReader","loadFile start new fileUrl:" + this.fileUrl);
		// Created before initViews because the loading layout's touch listener and the WebView
		// both forward events to this one detector.
		gestureDetector = new GestureDetector(context, new MyGestureListener());
		// Must run before the next line: it creates webView and pageLoadingImg, and the image's
		// drawable is the AnimationDrawable started there.
		initViews();
		((AnimationDrawable)pageLoadingImg.getDrawable()).start();
		// Images are shown through the asset page image.html, while other types load as the plain
		// file URL; in both cases file requests go through shouldInterceptRequest.
		if(fileOperProxy.isSimpleImgType(fileType)){
			Log.i("SecReader","loadFile is imgType");
			String fileNameRaw = "";
			//如果是本地图片，则利用js文件读取打开
			try{
				// URLEncoder turns spaces into '+' and escapes reserved characters so the base
				// name survives as a query value; if the encoding fails, the value stays empty.
				fileNameRaw = URLEncoder.encode(fileName.substring(0,fileName.lastIndexOf(".")),"UTF-8");
			}catch(UnsupportedEncodingException e){
				Log.e("SecReader","loadFile fileName UnsupportedEncodingException");
			}
			// image.html receives the document's directory, its encoded base name and its
			// extension as separate parameters. For example, "/sdcard/doc/a b.png" gives
			// filePath=%2Fsdcard%2Fdoc, fileName=a+b and suffix=png.
			String dirRaw = "";
			try{
				dirRaw = URLEncoder.encode(filePath.substring(0,filePath.lastIndexOf("/")),"UTF-8");
			}catch(UnsupportedEncodingException e){
				Log.e("SecReader","loadFile filePath UnsupportedEncodingException");
			}
			// The suffix is everything after the last dot and is appended without encoding.
			webView.loadUrl("file:///android_asset/doc/image.html?" + 
					"filePath=" + dirRaw + "&fileName=" + fileNameRaw + 
					"&suffix=" +  fileName.substring(fileName.lastIndexOf(".")+1) ); 	
		}else{
			Log.i("SecReader","loadFile is not imgType");
			webView.loadUrl(this.fileUrl);
		}
	     
		// Gives MyWebView the same detector that the loading layout uses, so both routes reach
		// MyGestureListener.
		webView.setGestureDetector(gestureDetector);
	}
	
	private LinearLayout titleLayout;
	private RelativeLayout loadingLayout;
	
	private ImageView pageLoadingImg;
	
	private SDKDocTitleBar titleBar;
	/**
	 * Starts false, matching titleLayout being INVISIBLE after initViews; it flips as soon as a
	 * show or hide animation is started.
	 */
	private boolean isTitleVisible = false;
	/**
	 * True from an animator set's start until its end or cancel; showTitleBar and hideTitleBar
	 * return early while it is set.
	 */
	private boolean isAnimatorExecuting = false;
	/**
	 * These ids serve only as anchors for the RelativeLayout rules inside the loading layout.
	 */
	private static final int LOADING_IMAGEVIEW_ID = 1;
	private static final int LOADING_TEXTVIEW_ID = 2;
	private static final int LOADING_TEXTHINT_ID = 3;
	private static final int LOADING_SUBLAYOUT_ID = 4;
	private static final float LOADING_TEXTVIEW_TEXTSIZE = 34.0f;
	private static final float LOADING_TEXTHINT_TEXTSIZE = 18.0f;
	private static final int LOADING_TEXTHINT_TEXTCOLOR = 0xFF999999;
	/**
	 * Builds the view tree: a RelativeLayout holding the WebView and, pinned to the top, a column
	 * made of the title bar and a divider. It also builds the loading layout with its animation,
	 * text and hint. It needs fileName from parameterInit for the title.
	 */
	private void initViews(){
		
		RelativeLayout rootLayout = new RelativeLayout(context);
		//============================用于加载文档的webview=============================
		
		webView = createWebView();
		// Passing true also deletes the cached files on disk, not only those held in memory.
		webView.clearCache(true);
		rootLayout.addView(webView);
		//==============================title的相关布局参数========================
		titleLayout = new LinearLayout(context);
		
		// Aligned to the top of rootLayout, so the title lies over the WebView instead of pushing
		// the page down.
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		titleLayout.setLayoutParams(rllp);
		
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		//==============================title的相关布局参数========================
		
		//===========================创建标题栏============================
		titleBar = createTitleBar();
		titleBar.setOnFlingListener(this);
		titleLayout.addView(titleBar);
		//===========================创建标题栏============================
		
		
		//===============================标题栏分割线==============================
		View dividerView = new View(context);
		// A 1 dp line, converted to pixels for the screen's density.
		LinearLayout.LayoutParams dividerLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Utils.dip2px(context, DIVIDER_HEIGHT));
		dividerView.setBackgroundColor(Color.parseColor("#CCCCCC"));
		titleLayout.addView(dividerView, dividerLParams);
		
		//===============================创建文档加载界面===================================
		loadingLayout = new RelativeLayout(context);
		
		RelativeLayout subLayout = new RelativeLayout(context);
		subLayout.setId(LOADING_SUBLAYOUT_ID);
		RelativeLayout.LayoutParams subLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		subLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		
		//创建加载图片
		pageLoadingImg = new ImageView(context);
		pageLoadingImg.setImageDrawable(createLoadingDrawable());
		pageLoadingImg.setId(LOADING_IMAGEVIEW_ID);
		// A 100 dp square, centred horizontally at the top of the centred sub layout.
		RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams(UIHelper.dp2px(context, 100),UIHelper.dp2px(context, 100));
		imgViewParams.addRule(RelativeLayout.ALIGN_TOP,LOADING_SUBLAYOUT_ID);
		imgViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		subLayout.addView(pageLoadingImg,imgViewParams);
		
		//创建加载界面主显示文字
		TextView loadingText = new TextView(context);
		loadingText.setId(LOADING_TEXTVIEW_ID);
		loadingText.setTextColor(Color.BLACK);
		loadingText.setTextSize(LOADING_TEXTVIEW_TEXTSIZE);
		loadingText.setText(SDKStrings.getInstance().get_anyoffice_doc_loading_text());
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		// Placed below the image with a 22 dp gap and centred horizontally.
		textViewParams.addRule(RelativeLayout.BELOW,LOADING_IMAGEVIEW_ID);
		textViewParams.addRule(RelativeLayout.ALIGN_BOTTOM,LOADING_SUBLAYOUT_ID);
		textViewParams.topMargin = UIHelper.dp2px(context, 22);
		subLayout.addView(loadingText,textViewParams);
		
		loadingLayout.addView(subLayout,subLayoutParams);
		
		//创建加载界面提示显示文字
		TextView loadTextHint = new TextView(context);
		loadTextHint.setId(LOADING_TEXTHINT_ID);
		loadTextHint.setTextSize(LOADING_TEXTHINT_TEXTSIZE);
		loadTextHint.setTextColor(LOADING_TEXTHINT_TEXTCOLOR);
		loadTextHint.setText(SDKStrings.getInstance().get_anyoffice_doc_loading_hint());
		RelativeLayout.LayoutParams hintTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		hintTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		// The hint sits 70 dp above the bottom of the loading layout, independent of the centred
		// sub layout.
		hintTextParams.bottomMargin = UIHelper.dp2px(context, 70);
		hintTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		loadingLayout.addView(loadTextHint,hintTextParams);
		
		loadingLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingLayout.setBackgroundColor(Color.WHITE);
		
		// Consumes every touch and feeds it to the detector, so taps still toggle the title bar
		// and no touch passes to the views underneath.
		loadingLayout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		// Added after the WebView, so the title column draws above the page.
		rootLayout.addView(titleLayout);
		ViewGroup.LayoutParams contentViewParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(rootLayout,contentViewParams);
		// INVISIBLE rather than GONE keeps the layout measured, so getHeight already gives the
		// slide distance the first time the bar is shown.
		titleLayout.setVisibility(View.INVISIBLE);
	}
	
	//创建加载界面动画
	private AnimationDrawable createLoadingDrawable(){
		// Twelve frames of 100 ms each make a 1.2 s cycle, which repeats because setOneShot is
		// false.
		AnimationDrawable animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_1.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_2.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_3.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_4.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_5.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_6.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_7.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_8.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_9.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_10.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_11.png"), 100);
		animationDrawable.addFrame(Utils.getDrawable(context, "doc_open_loading_12.png"), 100);
		animationDrawable.setOneShot(false);
		return animationDrawable;
	}
	private SDKDocTitleBar createTitleBar(){
		// The colours come from the static fields at this moment, and the title text is fileName,
		// so parameterInit must already have run.
		SDKDocTitleBar titleBar = new SDKDocTitleBar(context);
		
		titleBar.findTitleView().setText(fileName);
		titleBar.setBackgroundColor(titleBackgroundColor);
		titleBar.findTitleView().setTextColor(titleTextColor);
		
		// The back area finishes the activity directly, without stepping back through the WebView
		// history the way onKeyDown does.
		titleBar.findBackLayout().setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				SDKDocViewer.this.finish();
			}
			
		});
		return titleBar;
	}
	private GestureDetector gestureDetector;
	public class JavascriptInterface {
		private String imageFileUrl;
		public String getImageFileUrl(){
			return this.imageFileUrl;
		}
		public void setImageFileUrl(String imageFileUrl){
			this.imageFileUrl = imageFileUrl;
		}
		@android.webkit.JavascriptInterface
		public void showImage(){
			Log.i("SecReader","SDKDocViewer showImage start");
			// Loading a javascript: URL runs showImage() inside the page that is currently loaded.
			webView.loadUrl("javascript:showImage()");
		}
	}
	
	/**
	 * Gesture callbacks shared by the WebView and the loading layout: a tap or long press toggles
	 * the title bar, and a fling shows or hides it depending on direction and scroll position.
	 */
	public class MyGestureListener extends SimpleOnGestureListener{

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			handleTitleBarShown();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			handleTitleBarShown();
		}
		@Override  
		public boolean onFling(MotionEvent e1, MotionEvent e2, float  velocityX, float velocityY) {
	    	Log.i("SecReader","onFling start");
	    	Log.i("SecReader","canScrollVertically(1):"+webView.canScrollVertically(1)+", webView.canScrollVertically(-1):"+webView.canScrollVertically(-1));
	    	// A negative velocityY is an upward finger motion. When the page cannot scroll further
	    	// down (canScrollVertically(1) is false) and the bar is visible, the bar hides; in
	    	// every other case showTitleBar runs.
	    	if(velocityY < 0){
	    		//向上滑动
	    		if(!webView.canScrollVertically(1)&&!isAnimatorExecuting&& isTitleVisible){
					hideTitleBar();
					return true;
				}else{
					showTitleBar();
				}
	    	}else{
	    		//向下滑动
	    		if(!webView.canScrollVertically(-1)&&!isAnimatorExecuting&& !isTitleVisible){
					showTitleBar();
					return true;
				}else{
					hideTitleBar();
				}
	    	}
	    	// Every fling is reported as consumed, whichever branch ran.
	    	return true;
	    }
		
	}
	/**
	 * Toggles by isTitleVisible, which already holds the target state of a running animation; the
	 * method it calls then returns early while isAnimatorExecuting is true.
	 */
	private void handleTitleBarShown(){
		Log.i("SecReader","SDKDocViewer -> onSingleTapConfirmed start isTitleVisible:"+isTitleVisible);
		if(isTitleVisible){
			hideTitleBar();
		} else{
			showTitleBar();
		}
	}
	/**
	 * Created together with the activity on the main thread, so its delayed messages run on the UI
	 * thread, where titleLayout may be animated.
	 */
	private TitleBarHandler handler = new TitleBarHandler();
	private void hideTitleBar(){
		// Cancels a pending auto-hide, so it cannot fire again after this explicit hide.
		handler.removeMessages(0);
		if(isAnimatorExecuting)
			return;
		Log.i("SecReader","SDKDocViewer -> hideTitleBar start isTitleVisible:"+isTitleVisible);
		if(isTitleVisible){
			// Slides the bar up by its own height while fading it to 0; onAnimationEnd then makes
			// it INVISIBLE, so the hidden bar no longer takes touches.
			ObjectAnimator translateAnimator = createTranslateReverseAnimator(titleLayout);
			ObjectAnimator alphaReverseAnimator = createAlphaReverseAnimator(titleLayout);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(translateAnimator, alphaReverseAnimator);
			set.setDuration(300);
			set.setInterpolator(new DecelerateInterpolator());
			set.addListener(new AnimatorListener(){

				@Override
				public void onAnimationCancel(Animator animator) {
					isAnimatorExecuting = false;
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					titleLayout.setVisibility(View.INVISIBLE);
					isAnimatorExecuting = false;
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationStart(Animator animator) {
					isAnimatorExecuting = true;
				}
				
			});
			set.start();
			// The flag changes as soon as the animation starts, not when it ends. A tap during the
			// 300 ms animation therefore already sees the new state, while isAnimatorExecuting
			// blocks a second animation.
			isTitleVisible = false;
		}
	}
	/**
	 * When the bar is already visible, this only restarts the 3-second auto-hide; otherwise the
	 * bar becomes VISIBLE before the animation so that the slide down from -height can be seen.
	 */
	private void showTitleBar(){
		if(isAnimatorExecuting)
			return;
		// Drops any pending auto-hide, so the new 3-second countdown starts from this call.
		handler.removeMessages(0);
		
		if(!isTitleVisible){
			titleLayout.setVisibility(View.VISIBLE);
			ObjectAnimator translateAnimator = createTranslateAnimator(titleLayout);
			ObjectAnimator alphaAnimator = createAlphaAnimator(titleLayout);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(translateAnimator, alphaAnimator);
			set.setDuration(300);
			set.setInterpolator(new DecelerateInterpolator());
			set.addListener(new AnimatorListener(){

				@Override
				public void onAnimationCancel(Animator animator) {
					isAnimatorExecuting = false;
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					isAnimatorExecuting = false;
					// The auto-hide starts only when the show animation ends: a tap at time 0
					// finishes the animation at 0.3 s, and TitleBarHandler hides the bar at 3.3 s.
					handler.sendEmptyMessageDelayed(0, 3000);
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationStart(Animator animator) {
					isAnimatorExecuting = true;
				}
				
			});
			set.start();
			isTitleVisible = true;
		}else{
			handler.sendEmptyMessageDelayed(0, 3000);
		}
	}
	private MyWebView createWebView(){
		MyWebView webView = new MyWebView(context);
		// resumeTimers resumes JavaScript timers for every WebView in the process, not only for
		// this one.
		webView.resumeTimers();
		LinearLayout.LayoutParams webViewLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webViewLParams);
		
		webSettings = webView.getSettings();
		// With no HTTP cache and no app cache, each load reads its content again instead of
		// reusing a stored copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
        //支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		//支持JS复杂图片加载
		webSettings.setLoadsImagesAutomatically(true);
		//设置页面适配屏幕
		webSettings.setUseWideViewPort(true);
		//设置页面适配屏幕
		webSettings.setLoadWithOverviewMode(true);
		//支持缩放
		webSettings.setBuiltInZoomControls(true);
		//不使用缩放控件
		webSettings.setDisplayZoomControls(false);
		//支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Asks for a 1% starting scale, which the WebView raises to its minimum; together with the
		// wide viewport and overview mode, the page starts zoomed out to fit.
		webView.setInitialScale(1);
		int pixelDensity = context.getResources().getDisplayMetrics().densityDpi;
		Log.i("SecReader","SDKDocViewer -> createWebView pixelDensity:"+pixelDensity);
		// Screens of 240 dpi or denser show text at 200 percent; lower densities keep the default
		// 100 percent.
		if(pixelDensity>=240){
			webSettings.setTextZoom(200);
		}
		
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {  
				// Returning true tells the WebView the alert has been handled, so no dialog
				// appears and the message is only logged.
				Log.i("SecReader","SDKDocViewer -> message:"+ message);
	            return true;  
	        }
		});
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("SecReader","SDKDocViewer -> onPageFinished");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("SecReader","SDKDocViewer -> onPageStarted");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				// Returning true means the WebView does not follow the link itself, and nothing
				// here loads it instead, so navigation away from the page does not happen.
				return true; 
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String inputUrl) {  			      
					  Log.i("SecReader","shouldInterceptRequest inputUrl:"+inputUrl);  
			          Uri uri = Uri.parse(inputUrl); 
			          String convertUrl = "";
			          // the SDK's own pages (doc/image.html) load from the assets
			          if (!"file".equals(uri.getScheme()) || null == uri.getPath() || uri.getPath().startsWith("/android_asset/")) {   
			              // Null lets the WebView fetch the request itself, which is also what
			              // happens for any scheme other than file.
			              return null;  
			          }  
			          convertUrl = uri.getPath();
			          
			          Log.i("SecReader","shouldInterceptRequest convertUrl:"+convertUrl);  
			          // a file that is missing or outside the document's folder is not served
			          if(!isInDocumentDirectory(convertUrl) || !fileOperProxy.isFileExist(convertUrl)){
			        	  Log.i("SecReader","shouldInterceptRequest File not Exist");
			        	  // An empty body with status 404, so the page gets a failed load instead
			        	  // of the file.
			        	  return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, new ByteArrayInputStream(new byte[0]));
			          }
			          // The proxy builds the response for the checked path.
			          return fileOperProxy.createWebResourceResource(convertUrl, context);
			}	
		});
		
		return webView;
	}
	
	/**
	 * Resolves both the document's folder and the requested path to canonical form, which removes
	 * "." and ".." and follows links, then accepts the folder itself or anything below it. The
	 * separator added to the prefix matters: with the base /sdcard/doc, /sdcard/doc/img/a.png
	 * passes, while /sdcard/docs/a.png and /sdcard/doc/../x fail. An I/O error counts as outside.
	 */
	private boolean isInDocumentDirectory(String path){
		int index = filePath.lastIndexOf('/');
		if(index < 0){
			return false;
		}
		try{
			String baseDir = new File(filePath.substring(0, index)).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
			return target.equals(baseDir) || target.startsWith(prefix);
		}catch(IOException e){
			Log.e("SecReader","isInDocumentDirectory IOException");
			return false;
		}
	}
	
	/**
	 * Reads the data URI's path, updates the proxy's temp directory and then gets the name, type
	 * and length from the proxy. Returns false, without throwing, when the intent, its data or the
	 * proxy is missing; the declared exceptions can come only from the proxy calls and are handled
	 * in onCreate.
	 */
	private boolean parameterInit(Intent intent) throws SDCardUnmountedException, FileOpenFailedException{
		Log.i("SecReader","SDKDocViewer -> parameterInit start");
    	if (null == intent) {
    		return false;
    	}
    	Uri data = intent.getData();
		if (null == data) {
			return false;
		}
		
		//初始化文件名和文件类型
		filePath = data.getPath();
		if(null == fileOperProxy){
			return false;
		}
		fileOperProxy.updateTmpDirectory(true);
		fileName = fileOperProxy.getFileName(filePath);
		fileType = fileOperProxy.getFileType(filePath);
		fileLen = fileOperProxy.getFileLength(filePath);
		Log.i("SecReader","SDKDocViewer -> parameterInit end filePath:"+filePath+", fileName:"+fileName+", fileType:"+fileType);
		return true;
	}
	
	//处理手机后退键WebView返回网页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and closes the activity only when there is no
		// page to go back to, or no WebView when a dialog closed the viewer before loadFile.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// Other keys, and Back with no page to return to, go to the base class.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Slides the view from one bar height above its place down to 0; the height is read when the
	 * animator is built, not when it runs.
	 */
	private ObjectAnimator createTranslateAnimator(View view){
		return ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(),0);
	}
	
	private ObjectAnimator createTranslateReverseAnimator(View view){
		return ObjectAnimator.ofFloat(view, "translationY", 0, -view.getHeight());
	}
	
	private ObjectAnimator createAlphaAnimator(View view){
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha",0,1);
		//降低动画变化速率
		alphaAnimator.setInterpolator(new DecelerateInterpolator());
		return alphaAnimator;
	}
	
	private ObjectAnimator createAlphaReverseAnimator(View view){
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha",1,0);
		//降低动画变化速率
		alphaAnimator.setInterpolator(new DecelerateInterpolator());
		return alphaAnimator;
	}
	
	/**
	 * Every message hides the bar; showTitleBar posts message 0 with a 3000 ms delay, and both
	 * showTitleBar and hideTitleBar remove it again.
	 */
	public class TitleBarHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			hideTitleBar();
		}
	}
	
	@Override
	public void onUpFling() {
		Log.i("SecReader","SDKDocViewer -> onUpFling");
		hideTitleBar();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("SecReader","SDKDocViewer -> onDestroy");
		super.onDestroy();
		// webView is still null when a dialog closed the viewer before loadFile ran; after destroy
		// the WebView must not be used again.
		if(webView!=null) {
			webView.stopLoading();
    		webView.destroy();
		}
	}
	/**
	 * Set in loadFile to the file URL of filePath and loaded there for documents that are not
	 * simple images.
	 */
	private String fileUrl;
}
