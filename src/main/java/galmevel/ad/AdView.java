/*
 * Base view for ad widgets. It holds the ad, the channel shown with it, an optional listener and
 * the display start and end times, which subclasses fill in. reportWatchTime turns those times
 * into seconds and starts up to two background tasks: ClickTrackTask sends a request to the ad's
 * tracking URL, and ReportTask sends an exposure report through AdLoader. Every constructor
 * creates the NetworkManager, so it exists before any report can run.
 */
package galmevel.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import galmevel.base.Channel;
import galmevel.base.util.NetworkManager;
import galmevel.out.AdBase;
import galmevel.out.AdLoader;

/**
 * 广告组件的基类。
 * 
 */
public abstract class AdView extends RelativeLayout {
    /**
     * 广告组件的事件监听器。
     */
    public static class AdListener {
        public void onShow() { }
        
        public void onClick() { }
        
        /** 广告被关闭时，触发该事件。 */
        public void onClose() { }
    }
    
    /**
     * Runs off the UI thread. A null or empty URL sends nothing.
     */
    final class ClickTrackTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // Callers pass a String[], so this cast holds; element 0 is the URL.
            String[] values = (String[]) params;
            if (values[0] != null && values[0].length() > 0) {
                requestData.url = values[0];
                if (networkManager != null) {
                    NetworkManager.sendRequest(requestData, null);
                }
            }
            return null;
        }
    }
    
    /**
     * Reports only when the ad has an id. Element 0 of the parameters is the watch time in
     * seconds, as text.
     */
    final class ReportTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            String[] values = (String[]) params;
            if (networkManager != null && adInfo.adId != null) {
                String adid = adInfo.adId;
                String videoId = "0";
                String channelId = "0";
                // Without a channel both ids are sent as "0".
                if (channel != null) {
                    videoId = String.valueOf(channel.id);
                    channelId = String.valueOf(channel.cpId);
                }
                String adSlot = adInfo.adSlot;
                String watchTime = values[0];
                String tm = adInfo.tm;
                String serial = adInfo.serial;
                AdLoader.reportAdExposure(adid, channelId, videoId, adSlot,
                        watchTime, tm, getContext());
            }
            return null;
        }
    }
    
    /**
     * One per view; each ClickTrackTask overwrites its url before sending.
     */
    private NetworkManager.Request requestData = new NetworkManager.Request();
    /**
     * 广告组件的事件监听器。
     */
    protected AdListener adListener;
    /** 广告组件关联的频道（视频）信息。 */
    protected Channel channel;
    /** 广告组件关联的广告内容信息。 */
    protected AdBase adInfo;
    /** 网络管理对象。 */
    protected NetworkManager networkManager;
    /** 记录广告显示的起始时间。 */
    long startTime;
    /** 记录广告显示的结束时间。 */
    private long endTime;

    protected final void setStartTime(long time) {
        this.startTime = time;
    }
    
    protected final void setEndTime(long time) {
        this.endTime = time;
    }
    
    /**
     * 构造方法。
     * 
     * @param context 上下文。
     */
    public AdView(Context context) {
        super(context);
        initNetwork();
    }
    
    /**
     * 构造方法。
     * 
     * @param context 上下文。
     * @param attrs 布局属性
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNetwork();
    }
    
    /**
     * 构造方法。
     * 
     * @param context 上下文。
     * @param attrs 布局属性
     * @param defStyle 布局样式。
     */
    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNetwork();
    }
    
    /** 初始化网络管理对象。 */
    private void initNetwork() {
        networkManager = new NetworkManager();
    }
    
    /** 
     * 设置广告组件关联的频道（视频）信息。
     *   
     * @param channel  新的频道（视频）信息。
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }
    
    /**
     * 设置广告事件监听器。
     *   
     * @param listener 广告事件监听器。
     */
    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
    
    /**
     * 重写父类onVisibilityChanged()方法。
     * 当组件的可见性发生变化时，该方法被触发。
     * 
     * @param changedView 可见性发生变化的视图。
     * @param visibility 发生变化后的可见性状态。
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
    
    /**
     * 探针上报。
     * 
     * 留给子类来负责调用。
     */
    protected final void reportWatchTime() {
        // Does nothing until a subclass has recorded a start time greater than 0 and an ad is set.
        if (adInfo != null && startTime > 0) {
            // Milliseconds become seconds. For example, start 1000 and end 6500 give 5.5.
            float time = (float) ((endTime - startTime) / 1000.0D);
            if (adInfo.trackingUrl != null && adInfo.trackingUrl.length() > 0) {
                String url = adInfo.trackingUrl;
                // The tracking request is sent only when the ad has a non-empty tracking URL, but
                // the exposure report is started in either case.
                new ClickTrackTask().execute(new String[]{url});
            }
            new ReportTask().execute(new String[]{String.valueOf(time)});
        }
    }
}
