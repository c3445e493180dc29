/*
 * Picks a loading ad for the current channel on a worker thread, downloads its image, shows it
 * full-screen with a countdown badge for the ad's duration, then hides itself. initNetwork posts
 * MSG_GET_AD_DATA to the worker handler and a 5 s MSG_CHECK_TIMEOUT to the UI handler. The worker
 * stores the chosen record in adInfo and posts MSG_LOAD_AD_COMPLETE, which starts the image load;
 * the load's callback posts MSG_LOAD_IMAGE_COMPLETE or MSG_SHOW_EXCEPTION. The flags finished,
 * showing and timedOut are shared by these paths: the timeout acts only while neither showing nor
 * finished is set, and an image arriving after it is dropped. The listener gets onShow when no ad
 * is shown, onStart when the image appears, and onClose after a tap or once the duration ends.
 */
package galmevel.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galmevel.out.AdBase;
import galmevel.out.AdDataOperator;
import galmevel.out.AdException;
import galmevel.out.AdLoader;
import galmevel.out.AdRecord;
import galmevel.out.AdRequest;
import galmevel.out.DensityUtil;
import galmevel.out.AdImageLoader;
import galmevel.out.ResourceLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingAdView extends AdView
{
	// message codes shared by the worker handler and the UI handler
	private static final int MSG_GET_AD_DATA = 1;
	private static final int MSG_LOAD_AD_COMPLETE = 2;
	private static final int MSG_SHOW_EXCEPTION = 3;
	private static final int MSG_LOAD_IMAGE_COMPLETE = 4;
	private static final int MSG_FINISH_LOADING_AD = 5;
	private static final int MSG_CHECK_TIMEOUT = 6;
	private static final int MSG_RELEASE_RESOURCE = 7;

	/**
	 * Stretched over the whole view; a tap on it ends the ad early, but only while showing is
	 * true.
	 */
	private ImageView adImage;
	private RelativeLayout timerLayout;
	private ImageView timerIcon;
	private TextView countdownText;
	
	Context context;
	/**
	 * Handles the MSG_LOAD_AD_COMPLETE, MSG_LOAD_IMAGE_COMPLETE, MSG_SHOW_EXCEPTION,
	 * MSG_FINISH_LOADING_AD and MSG_CHECK_TIMEOUT codes on the thread that built the view.
	 */
	Handler uiHandler; 
	private HandlerThread workerThread;
    /**
     * Runs the ad lookup and the release step; MSG_RELEASE_RESOURCE quits its looper, so no worker
     * message is handled after it.
     */
    private Handler workerHandler;
    /**
     * Kept in a field so a tap can cancel the countdown that is on screen.
     */
    private CountDownTimer countDownTimer;

    private AdImageLoader imageLoader;

    /**
     * Set by every path that ends the ad except a tap; the timeout does nothing once it is set.
     */
    boolean finished = false;
    /**
     * Set when the image goes on screen and never cleared, so the tap handler stays enabled and
     * the timeout stays inert from then on.
     */
    private boolean showing = false;
    /**
     * Set only by the timeout; later handlers then skip onShow, and an image that arrives late is
     * discarded.
     */
    private boolean timedOut = false;
    boolean videoPrepared = false;
    
    private int initialVolume;
    
    public LoadingAdView(Context context) 
    {
        super(context);
        initViews();
    }

    public LoadingAdView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initViews();
    }

    private void initViews()
    {
    	context = getContext();
        // Hidden until an image is ready, so a channel without an ad never shows the view.
        setVisibility(View.GONE);

        adImage = new ImageView(context);
        adImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                // Only active while the ad is on screen. Hides the view, stops the countdown and
                // the pending close, releases the worker and reports onClose.
                if (adListener != null && adInfo != null && showing)
                {
                	setVisibility(View.GONE);
                	if (countDownTimer!=null) countDownTimer.cancel();
                	// Without this, the queued close would fire later and report onClose a second
                	// time.
                	uiHandler.removeMessages(MSG_FINISH_LOADING_AD);
                	workerHandler.sendEmptyMessage(MSG_RELEASE_RESOURCE);
                	AdView.AdListener listener = adListener;
                	String locationUrl = ((AdRecord)adInfo).locationUrl;
                	adListener.onClose();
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
        // The badge sits 30 dp from the top and right edges, converted to pixels for the screen
        // density.
        params.setMargins(0, DensityUtil.dpToPx(context, 30), DensityUtil.dpToPx(context, 30), 0);
        addView(timerLayout, params);
        
        timerIcon = new ImageView(context);
        Drawable drawable = ResourceLoader.loadDrawable("galmevel_bg_timer.png");
        String drawableLog = "init() galmevel_bg_timer.png drawable: " + drawable;
        timerIcon.setImageDrawable(drawable);
        // 60 dp square background, with the countdown text centred over it.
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
        
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	// Requests audio focus gain for the music stream with no listener, then records that
    	// stream's current volume.
    	audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    	initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
    	String volumeLog = "init() mInitialVolume: " + initialVolume;
        // ViewHandler holds this view only weakly, so delayed messages such as the timeout do not
        // keep it alive.
        uiHandler = new ViewHandler(this); // must be created in UI thread
         
        workerThread = new HandlerThread("LoadingAdView");
        // The worker thread starts at construction and runs until MSG_RELEASE_RESOURCE quits it.
        workerThread.start();
        
        workerHandler = new Handler(workerThread.getLooper()){ 
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case MSG_GET_AD_DATA:
				{
					AdDataOperator adDataOpertaor = AdDataOperator.getInstance();
					Context _context = LoadingAdView.this.context;
					// The platform is looked up by the channel's cpId, while the ad itself is
					// matched against channel.id.
					String plat = adDataOpertaor.getAdPlatform(String.valueOf(channel.cpId));

					// For "GALMEVEL", a stored loading ad for the channel is preferred. If it is
					// missing or expired, two packaged records are tried in order, each used only
					// if its id list contains the channel id.
					if (plat!= null && plat.equals("GALMEVEL"))
					{
						AdBase adInfoC = null;
						adInfoC = adDataOpertaor.getLoadingAdById(channel.id);
						long cur = System.currentTimeMillis();
						// A stored ad whose expireTime is already in the past is treated as
						// absent.
						if (adInfoC != null && adInfoC.expireTime < cur) {
							adInfoC = null;
						}
						if (adInfoC == null) {
							AdRecord packAdInfo = adDataOpertaor.getAdChinaData("AdChina");
							if (packAdInfo != null && packAdInfo.ids != null) {
								// ids is split into a list of id strings, so the channel id is
								// compared as text, e.g. 12 matches "12".
								ArrayList<String> idsList = AdDataOperator.splitIds(packAdInfo.ids);
								if (idsList != null && idsList.contains(String.valueOf(channel.id))) {
									adInfoC = packAdInfo;
								}
							}
						}
						
						if (adInfoC == null) {
							AdRecord packAdInfo = adDataOpertaor.getAdChinaData("PunchBox");
							if (packAdInfo != null && packAdInfo.ids != null) {
								ArrayList<String> idsList = AdDataOperator.splitIds(packAdInfo.ids);
								if (idsList != null && idsList.contains(String.valueOf(channel.id))) {
									adInfoC = packAdInfo;
								}
							}
						}
						
						// Assigned even when it is null; MSG_LOAD_AD_COMPLETE then treats the
						// channel as having no ad.
						adInfo = adInfoC;
					}
					else if(plat!=null&&plat.equals("RLM"))
					{
						AdRecord ad = null;

						try{
							String cid = String.valueOf(channel.id);
							Context context = LoadingAdView.this.context;
							if(cid!=null){
								// A null response and any CODE other than SUCCESS are both turned
								// into AdException, which the catch below absorbs.
								JSONObject response = AdRequest.requestLoadingAd(cid, context);
								if(response==null)
									throw new AdException(null);
								if(response.getString("CODE").equals("SUCCESS")){
									JSONObject data = response.getJSONObject("DATA");
									if(data!=null){
										ad = new AdRecord();
										ad.statisticsUrl = data.getString("STATISTURL");
										if(data.has("THIRDAPI"))
											ad.thirdApi = data.getString("THIRDAPI");
										if(data.has("THIRDSTA"))
											ad.thirdStatistics = data.getString("THIRDSTA");
										if(data.has("THIRDCLICK"))
											ad.thirdClick=data.getString("THIRDCLICK");
										ad.iconUrl = data.getString("ICON");
										// The file name is guessed from the icon URL's path alone,
										// because no content disposition or MIME type is passed.
										ad.fileName = URLUtil.guessFileName(ad.iconUrl, null, null);
										ad.locationUrl = data.getString("LOCATION");
										ad.videoId = Integer.parseInt(cid);
										String endtime = data.getString("ENDTIME");				
										// ENDTIME is read as seconds from now, e.g. "3600" expires
										// one hour after this request.
										ad.expireTime=System.currentTimeMillis()+Long.parseLong(endtime)*1000;
										
										ad.loadingPosition = data.getInt("POSITION");
										// DURATION arrives as a string and sets how many seconds
										// the image stays on screen.
										ad.duration = Integer.parseInt(data.getString("DURATION"));
										ad.params = data.getString("PARAMS");
									}
								}else{
									throw new AdException(response.toString());
								}
							}
							// Reached only without an exception; after a caught number, JSON or
							// request error adInfo keeps its previous value and the UI message
							// below is still sent.
							adInfo = ad;
						}catch(NumberFormatException e){
							e.printStackTrace();
						}catch(JSONException e){
							e.printStackTrace();
						}catch (AdException e) {
							e.printStackTrace();
						}
					}
					else
					{
						// Any other platform, including a null one, takes the stored loading ad
						// directly, with no expiry check.
						adInfo = adDataOpertaor.getLoadingAdById(Integer.valueOf(channel.id));
					}
					
					String adLog = "handle MSG_GET_AD_DATA, mAd: " + adInfo;
					// Sent after every branch, so the UI thread decides between showing the ad and
					// ending it.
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

    /**
     * setChannel must have been called first. The 5000 ms timeout is posted together with the
     * lookup, so it covers the lookup, the image download and the wait until the image appears.
     */
    public final void initNetwork()
    {
    	if (channel == null)
    		throw new IllegalStateException("Please call setChannel(Channel) first !");
    	
    	workerHandler.sendEmptyMessage(MSG_GET_AD_DATA);
    	uiHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 5000);
    }
    
	
	/**
	 * Static and weakly referencing the view, so messages still queued cannot keep the view alive;
	 * once the view is collected they are ignored.
	 */
	static final class ViewHandler extends Handler 
    {
    	WeakReference<LoadingAdView> viewRef; 
    	public ViewHandler(LoadingAdView view) 
    	{
    		viewRef = new WeakReference<LoadingAdView>(view);
    	}
    	
    	public void handleMessage(Message msg) 
    	{
    		LoadingAdView view = viewRef.get();
    		if (view == null) 
    			return;
    		
    		switch(msg.what) 
    		{
    		case MSG_LOAD_AD_COMPLETE:
    		{
    			if (view.adListener!=null){
    				AdView.AdListener adListener = view.adListener;
    				AdBase adInfo = view.adInfo;
    			}
    			
    			// 如果没有广告信息的话就直接关闭就好了
				if (view.adInfo == null || ((AdRecord)view.adInfo).iconUrl==null ) {
					// With no record or no icon URL the ad ends here; onShow is skipped only if
					// the timeout has already reported it.
					view.finished = true;
					view.setVisibility(View.GONE);
					view.workerHandler.sendEmptyMessage(MSG_RELEASE_RESOURCE);
					if (view.adListener != null && !view.timedOut) {
						view.adListener.onShow();
					}
					return;
				}
				
				// A new loader is made for each load and is released by MSG_RELEASE_RESOURCE.
				view.imageLoader= AdLoader.createImageCache(view.context);
				
				String iconUrl = ((AdRecord)view.adInfo).iconUrl;
				// The callback passes its result back through uiHandler messages and does not
				// touch the views itself.
				view.imageLoader.loadImage(iconUrl, new AdImageLoader.BitmapCallback(){
					
					@Override
					public void onBitmapLoaded(Bitmap bitmap)
					{
						Log.e("LoadingAdView", "onReceived bitmap: " + bitmap);
						if (bitmap == null)
						{
							view.uiHandler.sendEmptyMessage(MSG_SHOW_EXCEPTION);
							// Marking the ad finished keeps the timeout from acting;
							// MSG_SHOW_EXCEPTION does the release and reports onShow.
							view.finished = true;
							String bitmapLog = "bitmap received is null, mVideoPrepared:" + view.videoPrepared;
						}
					
						else
						{
							Drawable drawable = new BitmapDrawable(view.context.getResources(), bitmap);
							Log.e("LoadingAdView", "onReceived drawable: " + drawable);
							Message msg = view.uiHandler.obtainMessage(MSG_LOAD_IMAGE_COMPLETE, drawable);
							view.uiHandler.sendMessage(msg);
						}
					}
				});
    			break;
    		}
    		case MSG_LOAD_IMAGE_COMPLETE:
    		{
    			Drawable drawable = (Drawable)msg.obj;
    			
    			// The image arrived after the timeout had already reported onShow, so it is
    			// discarded. The loader is released 2 s later, unless the timeout released it.
    			if (view.timedOut)
    			{
    				view.workerHandler.sendEmptyMessageDelayed(MSG_RELEASE_RESOURCE, 2 * 1000);
    				return;
    			}
    			
    			// ok, show it ......
				view.showing = true;
				view.setVisibility(View.VISIBLE);
				view.adImage.setImageDrawable(drawable);
				// Paired with setEndTime in MSG_FINISH_LOADING_AD, which gives reportWatchTime its
				// interval.
				view.setStartTime(System.currentTimeMillis());
				view.timerLayout.setVisibility(View.VISIBLE);
				
				AdRecord adInfo = (AdRecord)view.adInfo;
				// Runs duration+1 seconds with one tick per second, and each tick shows the whole
				// seconds left, truncated, e.g. 3500 ms shows 3. The close below fires after
				// duration seconds, so the view hides before this timer ends.
				view.countDownTimer = new CountDownTimer((adInfo.duration+1)*1000,1000) {

					public void onTick(long millisUntilFinished) {

						String str = String.valueOf(millisUntilFinished / 1000);
						LoadingAdView view = viewRef.get();
						if (view != null)
							view.countdownText.setText(str);		
					}

					public void onFinish() { }

				};
				view.countDownTimer.start();
				
				if (view.adListener != null) {
					view.adListener.onStart();
				}
				
				// Posted on this handler. Unless a tap removes it, a duration of 5 closes the ad
				// 5000 ms after the image appears.
				sendEmptyMessageDelayed(MSG_FINISH_LOADING_AD, adInfo.duration*1000);
				
				
    			break;
    		}
    		case MSG_SHOW_EXCEPTION:
    		{
    			// A null bitmap ends the ad here; onShow is skipped if the timeout has already
    			// reported it.
    			view.workerHandler.sendEmptyMessage(MSG_RELEASE_RESOURCE);
    			if (view.adListener != null && !view.timedOut){
    				view.adListener.onShow();
    			}
    			break;
    		}
    		case MSG_FINISH_LOADING_AD:
    		{
    			view.finished = true;
				view.setVisibility(View.GONE);
				// Both image drawables are cleared so the view holds no bitmaps once the loader is
				// released.
				view.adImage.setImageDrawable(null);
				view.setEndTime(System.currentTimeMillis());
				view.reportWatchTime();
				view.timerIcon.setImageDrawable(null);
				view.workerHandler.sendEmptyMessage(MSG_RELEASE_RESOURCE);
				
				if (view.adListener != null) {
					view.adListener.onClose();
				}
				
    			break;
    		}
    		case MSG_CHECK_TIMEOUT:
    		{
    			String timeoutLog = "handleMessage MSG_CHECK_TIMEOUT, mIsShowing: " + view.showing;
				// The timeout only acts if the image never reached the screen and no other path
				// has finished already. A later MSG_LOAD_IMAGE_COMPLETE then sees timedOut and is
				// not shown.
				if (!view.showing && !view.finished)
				{
					view.timedOut = true;
					view.finished = true;
					view.setVisibility(View.GONE);
					// An image still loading may never arrive: its loader and the worker are
					// released now.
					if (view.imageLoader != null)
						view.workerHandler.sendEmptyMessage(MSG_RELEASE_RESOURCE);
					if (view.adListener != null)
						view.adListener.onShow();
				}
    			break;
    		}
    		}
    		String messageLog = "handleMessage msg:" + msg.what;
    	}
    };
}
