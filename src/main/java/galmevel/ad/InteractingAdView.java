/*
 * Shows an ad image or GIF at one of nine spots in this layout, with a close button, and reloads
 * it in a cycle driven by postDelayed. ReloadRunnable starts LoadAdTask, which fetches the ad,
 * adds a video id query to its icon URL, starts loading the icon and schedules ShowAdRunnable.
 * ShowAdRunnable calls showAd to size, place and animate the container, then schedules
 * CloseAdRunnable. CloseAdRunnable removes the ad, reports watch time and schedules another reload
 * after 10 seconds. Failed loads and failed shows also retry after 10 seconds. Every runnable does
 * nothing unless the view is shown, and hiding the view cancels all three.
 */
package galmevel.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import galmevel.ad.gif.TypegifView;
import galmevel.base.util.NetworkManager;
import galmevel.out.AdRequest;
import galmevel.out.DensityUtil;
import galmevel.out.AdLoader;
import galmevel.out.AdImageLoader;
import galmevel.out.LoadingAdInfo;
import galmevel.out.ResourceLoader;

import java.util.HashMap;

public class InteractingAdView extends AdView {
    /**
     * Cached in initViews. The image loader and the bitmap callback use it for the cache and for
     * resources.
     */
    private Context context;
    
    private RelativeLayout adContainer;
    private TypegifView gifView;
    private ImageView closeButton;
    
    private OnClickListener contentClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (adListener != null) {
                String url = ((LoadingAdInfo) adInfo).location;
            }
        }
    };
    
    /**
     * Hides the container and drops the ad without removing the container. A later CloseAdRunnable
     * then finds no ad, skips the duration check, and still removes the container and schedules a
     * reload.
     */
    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            adContainer.setVisibility(View.INVISIBLE);
            adInfo = null;
        }
    };
       
    // Controls
    private boolean adLoaded = false;
    private boolean paused = false;
    
    /**
     * Runs on a background thread; scheduling through the view's postDelayed from there is allowed
     * by View.
     */
    final class LoadAdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... params) {
            LoadingAdInfo ad = null;
            try {
                ad = AdLoader.loadLoadingAd(channel, getContext());
            } catch (Exception exp) {
                // On failure the ad stays null, so the retry branch below is taken.
                adInfo = null;
            }
            
            if (ad != null && ad.iconUrl != null) {
                adInfo = ad;                
                adLoaded = true;

                String url = ad.iconUrl;
                // ReloadRunnable only starts this task when channel is non-null.
                int viewId = channel.id;
                Context context = getContext();
                HashMap queryParams = new HashMap(); {
                    queryParams.put("videoid", viewId + "");
                    String query = AdRequest.buildQueryString(queryParams, context);
                    // If the icon URL already has a query, every '?' in the built query becomes
                    // '&'. For example, "a.png?x=1" plus "?videoid=7" gives "a.png?x=1&videoid=7".
                    url = url + (url.lastIndexOf('?') != -1 ? query.replace('?', '&') : query);
                }
                ad.iconUrl = url;
                
                AdImageLoader imageLoader = AdLoader.createImageCache(InteractingAdView.this.context);
                // The icon arrives asynchronously, and the callback stores it on the current
                // adInfo. showAd fails, and a retry follows, if the icon is still missing when the
                // show runs.
                imageLoader.loadImage(ad.iconUrl, new AdImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            BitmapDrawable drawable = new BitmapDrawable(InteractingAdView.this.context.getResources(), bitmap);
                            ((LoadingAdInfo) adInfo).icon = drawable;
                        }
                    }
                });
                
                // A negative show delay becomes 0 seconds when the icon is already present, and 3
                // seconds otherwise.
                if (ad.showTime < 0) {
                    if (ad.icon != null){
                        ad.showTime = 0;
                    } else {
                        ad.showTime = 3;
                    }
                }
                postDelayed(showRunnable, ad.showTime * 1000L);
            } else {
                postDelayed(retryRunnable, 10 * 1000L);
            }
            
            return null;
        }
    };
    
    final class CloseAdRunnable implements Runnable {
        @Override
        public final void run() {
            if (isShown()) {
                LoadingAdInfo ad = (LoadingAdInfo) adInfo;
                // An ad with duration 0 is never closed by this runnable.
                if (ad != null && ad.duration == 0) {
                    return;
                }
                
                adInfo = null;
                
                removeView(adContainer);
                
                setEndTime(System.currentTimeMillis());
                reportWatchTime();
                
                // When the ad closes itself, the listener's onClose fires before the next load is
                // scheduled.
                if (adListener != null) { adListener.onClose(); }
                
                // 自己关闭的，还是10s后继续loading
                postDelayed(retryRunnable, 10 * 1000L);
            }
        }
    }
    private CloseAdRunnable closeRunnable;
    
    /**
     * Static, so every view and task shares one request object, and each send overwrites its url.
     */
    private static NetworkManager.Request sharedRequestData = new NetworkManager.Request();
    final class SendRequestTask extends AsyncTask<String, Void, Void> {
        @Override
        protected final Void doInBackground(String[] params) {
            String[] values = (String[]) params;
            if (values[0] != null && values[0].length() > 0) {
                sharedRequestData.url = values[0];
                NetworkManager.sendRequest(sharedRequestData, null);
            }
            return null;
        }
    }
    
    
    /**
     * Duration rule: 0 never auto-closes, negative closes after 10 seconds, positive closes after
     * that many seconds. As in LoadingAdView, onStart is reported when the ad appears and onShow
     * when nothing could be shown.
     */
    final class ShowAdRunnable implements Runnable {
        @Override
        public final void run() {
            if (isShown()) {
                LoadingAdInfo ad = (LoadingAdInfo) adInfo;
                
                if (showAd(ad)) {
                    if (adListener != null) { adListener.onStart(); }
                    if (ad != null) {
                        if (ad.trackingUrl != null && ad.trackingUrl.length() > 0) {
                            new SendRequestTask().execute(ad.trackingUrl);
                        }
                        if (ad.duration != 0) {
                            // For example, duration -1 gives 10 seconds and duration 5 gives 5
                            // seconds, converted to milliseconds for postDelayed.
                            int delay = ad.duration > 0 ? ad.duration : 10;
                            postDelayed(closeRunnable, delay * 1000);
                        }                    
                    }
                } else {
                    if (adListener != null) { adListener.onShow(); }
                    // 显示失败10s后继续loading
                    postDelayed(retryRunnable, 10 * 1000L);
                }
            }
        }
    }
    private ShowAdRunnable showRunnable;
    
    final class ReloadRunnable implements Runnable {
        @Override
        public final void run() {
            // A reload needs both a channel and the view on screen; otherwise the cycle stops
            // until something posts again.
            if (channel != null && isShown()) {
                new LoadAdTask().execute();
            }
        }
    };
    private ReloadRunnable retryRunnable;
    
    /**
     * Lazily set to a third of the screen size and kept once both are positive.
     */
    private int maxWidth = 0;
	private int maxHeight = 0;
    
    private boolean showAd(LoadingAdInfo ad) {
        if (ad == null || ad.icon == null) {
            return false;
        }
        
        if (maxWidth <= 0 || maxHeight <=0) {
            maxWidth = getResources().getDisplayMetrics().widthPixels / 3;
        	maxHeight = getResources().getDisplayMetrics().heightPixels / 3; 
        }
    
        if (maxWidth <= 0 || maxHeight <= 0) {
            return false;
        }
        
        // Follows the duration rule: an ad that never closes itself shows no close button.
        if (ad.duration == 0) {
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        
	    // 25 dp in pixels; at density 2 this is 50. This strip is reserved beside the content for
	    // the close button.
	    int closeSize = (int)TypedValue.applyDimension(
	    		TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());

	    // Only values 1 to 9 are kept. Anything else stays -1 and hits the default case below,
	    // which makes showAd return false.
	    int position = -1;
	    switch(ad.position) {
	    case 1: 	position = 1;/*LEFT_TOP*/; break;
	    case 2: 	position = 2;/*CENTER_TOP*/; break;
	    case 3: 	position = 3;/*RIGHT_TOP*/; break;
	    case 4: 	position = 4;/*LEFT_CENTER*/; break;
	    case 5: 	position = 5;/*CENTER*/; break;
	    case 6: 	position = 6;/*RIGHT_CENTER*/; break;
	    case 7: 	position = 7;/*LEFT_BOTTOM*/; break;
	    case 8: 	position = 8;/*CENTER_BOTTOM*/; break;
	    case 9: 	position = 9;/*RIGHT_BOTTOM*/; break;
	    }
	    // These are 0 before the button has been laid out, and then they do not raise the minimum
	    // size.
	    int cw = closeButton.getWidth();
	    int ch = closeButton.getHeight();
	    
	    int iw = ad.icon.getIntrinsicWidth();
	    int ih = ad.icon.getIntrinsicHeight();
	    
	    // 按比例缩放到可用区域内，再乘以缩放系数
	    if(ad.zoom > 0)
	    {
	        // Zoom is capped at 3. A zoom of 0 or less keeps the icon's own size.
	        if(ad.zoom > 3)
	            ad.zoom = 3;
	   
	        // Fit ratios against the space left after the close strip. For example, with maxWidth
	        // 360, maxHeight 640, closeSize 75 and an icon of 200×100, fillW is 200/285, about
	        // 0.70, and fillH is 100/565, about 0.18.
	        double fillW = (double)iw / (double)(maxWidth - closeSize);
	        double fillH = (double)ih / (double)(maxHeight - closeSize);
	        
	        boolean flag = fillH > fillW;

	        // The wider-fitting side fills its space. In the example, fillW wins, so ih becomes
	        // (int)(100/0.70) = 142 and iw becomes 285, both times a zoom of 1.
	        if (flag == false) {
	            ih = (int)(ih / fillW);
	            ih = (int)(ih * ad.zoom);
	            iw = (int)((maxWidth - closeSize) * ad.zoom);
	        }
	        else {
	            iw = (int)(iw / fillH);
	            iw = (int)(iw * ad.zoom);
	            ih = (int)((maxHeight - closeSize) * ad.zoom);
	        }
	    }
	    
	    // The container adds the close strip to each side, giving 360×217 in the example, but is
	    // never smaller than the close button.
	    int width = iw + closeSize;
	    if (width <= cw) {
	        width = cw;
	    }
	    
	    int height = ih + closeSize;
	    if(height <= ch) {
	        height = ch;
	    }
 
	    gifView.setSrc(ih, iw);
        // A stream is handed to the GIF view once and then cleared, so a later show of the same ad
        // uses the drawable background.
        if (ad.stream != null) {
            gifView.setSrc(ad.stream);
            gifView.setStart();
            ad.stream = null;
        } else { 
            gifView.setBackgroundDrawable(ad.icon);
        }
        
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
	    Animation animation;
	    
	    // The value -1 is RelativeLayout.TRUE. Edge and corner spots slide in from outside their
	    // own edge, and the center spot scales up from 10%.
	    switch(position)
	    {
	    	case 1:
	    		layoutParams.addRule(ALIGN_PARENT_LEFT, -1);
	    		layoutParams.addRule(ALIGN_PARENT_TOP, -1);
	    		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
	    		break;
	    	case 2:
	    		layoutParams.addRule(CENTER_HORIZONTAL, -1);
	    		layoutParams.addRule(ALIGN_PARENT_TOP, -1);
	    		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
	    		break;
	    	case 3:
	    		layoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
	    		layoutParams.addRule(ALIGN_PARENT_TOP, -1);
	    		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
	    		break;
	    	case 4:
	    		layoutParams.addRule(ALIGN_PARENT_LEFT, -1);
	    		layoutParams.addRule(CENTER_VERTICAL, -1);
	    		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
	    		break;
	    	case 5:
	    		layoutParams.addRule(CENTER_IN_PARENT, -1);
	    		animation = new ScaleAnimation(0.1f, 1, 0.1f, 1,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    		break;
	    	case 6:
	    		layoutParams.addRule(ALIGN_PARENT_RIGHT , -1);
	    		layoutParams.addRule(CENTER_VERTICAL , -1);
	    		// The Y values are 0, so the slide is horizontal only, as in the other side
	    		// positions.
	    		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0);
	    		break;
	    	case 7:
	    		layoutParams.addRule(ALIGN_PARENT_LEFT, -1);
	    		layoutParams.addRule(ALIGN_PARENT_BOTTOM, -1);
	    		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
	    		break;
	    	case 8:
	    		layoutParams.addRule(CENTER_HORIZONTAL, -1);
	    		layoutParams.addRule(ALIGN_PARENT_BOTTOM, -1);
	    		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
	    		break;
	    	case 9:
	    		layoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
	    		layoutParams.addRule(ALIGN_PARENT_BOTTOM, -1);
	    		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
	    		break;

		    	default:
		    		return false;
		    	}
	    
	    // addView throws if the child already has a parent, so any old parent is detached first.
	    if(adContainer.getParent() !=null)
	    	((ViewGroup)adContainer.getParent()).removeView(adContainer);
	    addView(adContainer,layoutParams);	
	    adContainer.setVisibility(View.VISIBLE);
	    animation.setDuration(1500);
	    adContainer.startAnimation(animation);
	    // Marks the start of display for reportWatchTime.
	    startTime = System.currentTimeMillis();
	    return true;
    }

	public InteractingAdView(Context context) {
        super(context);
        initViews();
    }

    public InteractingAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InteractingAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    
    private void initViews() {
        context = getContext();
        
        int w = DensityUtil.dip2px(context, 25);
        int h = DensityUtil.dip2px(context, 25);
        
        adContainer = new RelativeLayout(context);
        gifView = new TypegifView(context);
        gifView.setDelta(1);
        gifView.setOnClickListener(contentClickListener);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Leaves a 25 dp margin at the top and right of the content.
        layoutParams.setMargins(0,w,h,0);
        adContainer.addView(gifView, layoutParams);
          
        closeButton = new ImageView(context);
        closeButton.setImageBitmap(ResourceLoader.loadBitmap("galmevel_bt_exit.png"));
        closeButton.setOnClickListener(closeClickListener);
        // The close button sits in the 25 dp strip at the top right of the content.
        LayoutParams closeParams = new LayoutParams(w, h);
        closeParams.addRule(ALIGN_PARENT_RIGHT, -1);
        closeParams.addRule(ALIGN_PARENT_TOP, -1);
        adContainer.addView(closeButton, closeParams);
        
        // Hidden until showAd places it.
        adContainer.setVisibility(View.INVISIBLE);
        
        paused = false;
        
        // Created once per view. removeCallbacks matches by instance, so onVisibilityChanged can
        // cancel these same objects.
        retryRunnable = new ReloadRunnable();
        showRunnable = new ShowAdRunnable();
        closeRunnable = new CloseAdRunnable(); 
    }
    
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        // Visibility changes reported for any view in the hierarchy are applied to this view
        // itself.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (adLoaded && channel != null) {
                // On becoming visible with a loaded ad, the close runnable runs at once. It keeps
                // an ad with duration 0, and otherwise removes the ad and schedules a reload in 10
                // seconds.
                post(closeRunnable);
            }
        } else {
            // Cancels every pending step, so nothing loads, shows or closes while hidden.
            removeCallbacks(retryRunnable);
            removeCallbacks(closeRunnable);
            removeCallbacks(showRunnable);
        }
    }
    
    
}
