/*
 * Shows the stored starting ad: the worker handler reads the record, and the UI handler downloads
 * its image, shows it with a countdown badge for the record's duration, then hides the view.
 * Control moves by message: MSG_GET_AD_DATA on the worker posts MSG_LOAD_AD_COMPLETE, whose image
 * callback posts MSG_LOAD_IMAGE_COMPLETE or MSG_SHOW_EXCEPTION, and a shown image posts
 * MSG_FINISH_LOADING_AD. MSG_CHECK_TIMEOUT acts only before the image appears; it sets timedOut,
 * and an image arriving after that is dropped.
 */
package galmevel.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.out.AdDataOperator;
import galmevel.out.AdLoader;
import galmevel.out.AdRecord;
import galmevel.out.DensityUtil;
import galmevel.out.AdImageLoader;
import galmevel.out.ResourceLoader;

public class StartingAdView extends AdView
{
	// message codes shared by the worker handler and the UI handler
	private static final int MSG_GET_AD_DATA = 1;
	private static final int MSG_LOAD_AD_COMPLETE = 2;
	private static final int MSG_SHOW_EXCEPTION = 3;
	private static final int MSG_LOAD_IMAGE_COMPLETE = 4;
	private static final int MSG_FINISH_LOADING_AD = 5;
	private static final int MSG_CHECK_TIMEOUT = 6;
	private static final int MSG_RELEASE_RESOURCE = 7;

	Context context;
	/**
	 * An anonymous inner handler created on the constructing thread, so it reads and writes this
	 * view's fields directly.
	 */
	Handler uiHandler; 
	private HandlerThread workerThread;
    private Handler workerHandler;

    private AdImageLoader imageLoader;

    /**
     * Set when the ad ends without an icon, on a null bitmap, on a late image or at the end of the
     * duration.
     */
    boolean finished = false;
    /**
     * Set once the image is shown and never cleared; from then on the timeout does nothing.
     */
    private boolean showing = false;
    /**
     * Set only by the timeout; it makes a later image be dropped instead of shown.
     */
    private boolean timedOut = false;
	
	private ImageView adImage;
	private RelativeLayout timerLayout;
	private ImageView timerIcon;
	private TextView countdownText;
	
    public StartingAdView(Context context) 
    {
        super(context);
        initViews();
    }

    public StartingAdView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initViews();
    }
    
    private void initViews()
    {
    	this.context = getContext();
    	adImage = new ImageView(context);
    	adImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                if (adListener != null && adInfo != null && showing)
                {
                	AdView.AdListener listener = adListener;
                	String locationUrl = ((AdRecord)adInfo).locationUrl;
                }
            }
        });
    	
    	adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(adImage, params);

        //timer layout
        timerLayout = new RelativeLayout(context); 
        timerLayout.setVisibility(GONE);;
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.setMargins(0, DensityUtil.dpToPx(context, 30), DensityUtil.dpToPx(context, 30), 0);
        addView(timerLayout, params);
        
        timerIcon = new ImageView(context);
        Drawable drawable = ResourceLoader.loadDrawable("galmevel_bg_timer.png");
        timerIcon.setImageDrawable(drawable);
        int size = DensityUtil.dpToPx(context, 60);
        params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        timerLayout.addView(timerIcon, params);
        
        countdownText = new TextView(context);
        countdownText.setTypeface(Typeface.DEFAULT_BOLD);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setGravity(Gravity.CENTER);
        params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT, 
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        timerLayout.addView(countdownText, params);
        
    	uiHandler = new Handler()
    	{
    		
		    public void handleMessage(Message msg)
		    {
		    	switch (msg.what)
		    	{
		    	case MSG_LOAD_AD_COMPLETE:
		    	{
		    		// 如果没有广告信息的话就直接关闭就好了
					if (adInfo == null || ((AdRecord)adInfo).iconUrl==null ) {
						finished = true;
						if (adListener != null) {
							adListener.onShow();
						}
						setVisibility(View.GONE);
						return;
					}
					
					// A new loader is made for each load and is released on the worker by
					// MSG_RELEASE_RESOURCE.
					imageLoader= AdLoader.createImageCache(context);
					
					String iconUrl = ((AdRecord)adInfo).iconUrl;
					imageLoader.loadImage(iconUrl, new AdImageLoader.BitmapCallback(){
						
						@Override
						public void onBitmapLoaded(Bitmap bitmap)
						{
							if (bitmap == null)
							{
								uiHandler.sendEmptyMessage(MSG_SHOW_EXCEPTION);
								// The image callback only posts messages; it does not change the
								// views itself.
								finished = true;
							}
						
							else
							{
								Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
								Message msg = uiHandler.obtainMessage(MSG_LOAD_IMAGE_COMPLETE, drawable);
								uiHandler.sendMessage(msg);
								
							}
						}
					});
		    		
		    		break;
		    	}
		    	case MSG_LOAD_IMAGE_COMPLETE:
				{
					Drawable drawable = (Drawable)msg.obj;
					// A late image is not shown, and the loader is released 2 s later; finished is
					// set here because the timeout handler does not set it.
					if (timedOut)
					{
						finished = true;
						workerHandler.sendEmptyMessageDelayed(MSG_RELEASE_RESOURCE, 2 * 1000);
						return;
					}
					// ok, show it ......
					showing = true;
					
					adImage.setImageDrawable(drawable);
					
					// record start time
					setStartTime(System.currentTimeMillis());
					
					AdRecord adInfo = (AdRecord)StartingAdView.this.adInfo;
					timerLayout.setVisibility(View.VISIBLE);
					// The badge shows the full duration until the first tick replaces it with the
					// whole seconds left.
					countdownText.setText(String.valueOf(adInfo.duration));

					// start count down timer
					new CountDownTimer((adInfo.duration+1)*1000,1000) {

						public void onTick(long millisUntilFinished) {
							
							String str = String.valueOf(millisUntilFinished/1000);
							countdownText.setText(str);						
						}

						public void onFinish() {
							
						}
						
					}.start();

					if (adListener != null) 
						adListener.onStart();
					
					// close after duration
					sendEmptyMessageDelayed(MSG_FINISH_LOADING_AD, adInfo.duration*1000);
					break;
				}
		    	case MSG_SHOW_EXCEPTION:
		    	{
		    		if (adListener != null)
			    		adListener.onShow();
		    		break;
		    	}
		    	case MSG_FINISH_LOADING_AD:
		    	{
		    		finished = true;
					// The image drawables are cleared before the loader is released on the worker.
					adImage.setImageDrawable(null);
					
					setEndTime(System.currentTimeMillis());
		    		//report watch time
					reportWatchTime();
						
		    		timerIcon.setImageDrawable(null);
					setVisibility(View.GONE);
					
					workerHandler.sendEmptyMessage(MSG_RELEASE_RESOURCE);
					
					if (adListener != null)
						adListener.onClose();
		    		break;
		    	}
		    	case MSG_CHECK_TIMEOUT:
		    	{
					// Only sets timedOut and reports onShow; it changes neither finished nor the
					// view's visibility.
					if (!showing)
					{
						timedOut = true;
						if (adListener != null)
							adListener.onShow();
					}
		    		break;
		    	}
		    	}
		    };
		};
		
		workerThread = new HandlerThread("StartingAdView");
        // The worker thread starts at construction and runs until MSG_RELEASE_RESOURCE quits it.
        workerThread.start();
        
        workerHandler = new Handler(workerThread.getLooper())
        { 
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case MSG_GET_AD_DATA:
				{
					AdDataOperator adDataOpertaor = AdDataOperator.getInstance();
					Context _context = StartingAdView.this.context;
					// Takes the single stored starting ad without using any channel, then hands
					// control to the UI handler.
					adInfo = adDataOpertaor.getAdStarting();
					uiHandler.sendEmptyMessage(MSG_LOAD_AD_COMPLETE);
					break;
				}
				case MSG_RELEASE_RESOURCE:
				{
					// The loader is released before the looper quits, because quitting drops any
					// worker message still queued.
					if (imageLoader != null)
						imageLoader.release();
					
					workerThread.quit();
					break;
				}
				default:
					break;
				}
			};
		};
    }
}
