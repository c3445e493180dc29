/*
 * Streams audio from a URL through one Android MediaPlayer per playback. It prepares the player
 * asynchronously and passes buffering, completion, error, prepare and release events to optional
 * listeners. play() compares URLs without their query string to decide whether to restart.
 * startPlayer() builds and prepares a new MediaPlayer, and onPrepared() applies any seek or start
 * requested while preparation was pending. A phone-state listener registered in the constructor
 * stops type 1 playback or pauses type 3 playback during a call, and restarts or resumes it when
 * the line goes idle unless the user paused. The last URL and the Dmplayer are static and so
 * shared by every instance, and release() must be called to unregister the phone listener.
 */
package galmevel.out;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import galmevel.mobile.Dmplayer;

/**
 * Registers itself for every MediaPlayer callback, so each callback acts on the current
 * mediaPlayer field rather than on the mp argument it receives.
 */
public final class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
    
    /**
     * 当视频资源异步准备完成的时候，回调此接口
     */
    public interface PreparedListener {
        void onPrepared(AudioPlayer player);
    }
    
    /**
     * 当视频资源播放完毕后，回调此接口
     */
    public interface PlayerCompletionListener {
        void onCompletion(AudioPlayer player);
    }
    
    /**
     * 当视频资源播放出错时，回调此接口
     */
    public interface PlayerErrorListener {
        /**
         * The returned value is not passed on: the player's own onError always returns true
         * whatever this returns.
         */
        boolean onError(AudioPlayer player, int what, int extra);
    }
    
    /**
     * 当视频资源缓冲进度更新时，回调此接口
     */
    public interface BufferListener {
        void onBuffer(AudioPlayer player, int percent);
    }
    
    /**
     * 当视频播放器被销毁时，回调此接口
     */
    public interface PlayerReleaseListener {
        void onReleased(AudioPlayer player);
    }
    
    private Context context;
    private TelephonyManager telephonyManager;
    
    /**
     * Static, so it outlives any one instance. startPlayer sets it for type 1 URLs that are not
     * RTSP, and only stop() clears it; while it is non-null, every new MediaPlayer uses the
     * loopback data source.
     */
    private static Dmplayer dmPlayer;
    private MediaPlayer mediaPlayer;
    
    /**
     * Static URL of the last play() call, query string included; play() compares against it, and
     * the call-end handler uses it to rebuild type 1 playback.
     */
    private static String currentUrl;
    
    private PreparedListener preparedListener;	// 准备监听器
    private PlayerCompletionListener completionListener;	// 完成监听器
    private PlayerErrorListener errorListener;	// 错误监听器
    private BufferListener bufferListener;	// 缓冲监听器
    private PlayerReleaseListener releaseListener;	// 退出监听器
    
    private int bufferPercent;	// 缓冲状态
    /**
     * A value of 0 means no pending seek, so a seekTo(0) made before preparation is not queued.
     */
    private int seekPosition;	// 待跳转的播放位置
    /**
     * Set true at the start of startPlayer, before preparation begins, and set false only at the
     * end of stop().
     */
    private boolean active;	// 播放状态
    /**
     * Mode passed to play(); only 1 and 3 get call handling, any other value is left playing
     * during calls.
     */
    private int playType;
    /**
     * True from onPrepared until a new startPlayer; control methods and getters use the
     * MediaPlayer only while this is set and the player is non-null.
     */
    private boolean prepared;
    /**
     * Tells onPrepared whether to call start(); startPlayer and resume set it, pause clears it.
     */
    private boolean startOnPrepare;
    /**
     * Reentry guard: stop() returns at once while this is set.
     */
    private boolean releasing;
    /**
     * Raised around the stop() calls made when a call starts, so the release listener is not told
     * about a stop that the call-end handler will undo.
     */
    private boolean suppressRelease;
    
    /**
     * Last call state seen; an IDLE report acts only when this was not already IDLE, so repeated
     * IDLE reports do nothing.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;	// 通话状态
    /**
     * Set by pause() and setUserPaused, cleared by startPlayer and resume; it keeps the call-end
     * handler from restarting playback the user stopped.
     */
    private boolean userPaused;
    private PhoneStateListener phoneListener;
    
    public AudioPlayer(final Context context) {
        this.context = context;
        
        // 电话状态监听器
        phoneListener = new PhoneStateListener() {
            // 当拨打和来电话时调用,incomingNumber表示来电号码
            @Override
            public void onCallStateChanged(final int state, final String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 空闲状态
                        if (callState != TelephonyManager.CALL_STATE_IDLE) {
                            // Record the return to idle and go on to restore playback; a second
                            // IDLE in a row takes the break below instead.
                            callState = TelephonyManager.CALL_STATE_IDLE;
                        } else {
                            break;
                        }
                        switch (playType) {
                            case 1: {
                                // stop() nulled mediaPlayer when the call began, so a null player
                                // with a known URL means playback is rebuilt from scratch at
                                // position 0.
                                if (!userPaused && mediaPlayer == null && currentUrl != null) {
                                    startPlayer(currentUrl, playType);
                                }
                                break;
                            }
                            case 3: {
                                if (userPaused) {
                                    break;
                                }
                                // If preparation has not finished yet, onPrepared starts playback
                                // instead.
                                if (mediaPlayer != null && prepared) {
                                    mediaPlayer.start();
                                    startOnPrepare = false;
                                } else {
                                    startOnPrepare = true;
                                }
                                break;
                            }
                            default:
                                break;
                            
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // 拨号和接听
                        if (playType == 1) {
                            // Type 1 is torn down fully rather than paused; the flag keeps stop()
                            // from firing the release listener.
                            suppressRelease = true;
                            stop();
                            suppressRelease = false;
                        } else if (playType == 3 && mediaPlayer != null) {
                            // Type 3 keeps its MediaPlayer and prepared state, so the IDLE branch
                            // can resume from the same position.
                            mediaPlayer.pause();
                        }
                        callState = TelephonyManager.CALL_STATE_OFFHOOK;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // 来电状态
                        if (playType == 1) {
                            suppressRelease = true;
                            stop();
                            suppressRelease = false;
                        } else if (playType == 3 && mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        callState = TelephonyManager.CALL_STATE_RINGING;
                        break;
                    default:
                        break;
                }
            }
        };
        
        // If no telephony service is returned, no listener is registered and the player gets no
        // call handling at all.
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
        	// 注册监听电话拨打状态
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    
    /**
     * Only records the flag; it neither pauses nor starts the MediaPlayer.
     */
    public void setUserPaused(boolean userPaused) {
        this.userPaused = userPaused;
    }
    
    public synchronized void play(String url, int type) {
        String urlCM = null;
        String stripCM = null;
        if (currentUrl != null) {
            int first = currentUrl.indexOf('?');
            if (first != -1) {
                urlCM = currentUrl.substring(0, first);
            } else {
                urlCM = currentUrl;
            }
        }
        if (url != null) {
            int first = url.indexOf('?');
            if (first != -1) {
                stripCM = url.substring(0, first);
            } else {
                stripCM = url;
            }
        }
        if (urlCM == null) {
            startPlayer(url, type);
        } else if (!urlCM.equalsIgnoreCase(stripCM) && active) {
            stop();
            startPlayer(url, type);
        } else if (!urlCM.equalsIgnoreCase(stripCM) && !active) {
            startPlayer(url, type);
        } else if (urlCM.equalsIgnoreCase(stripCM) && !active) {
            startPlayer(url, type);
        }
        currentUrl = url;
        playType = type;
    }
    
    /**
     * Resets the per-playback state, then creates, configures and asynchronously prepares a new
     * MediaPlayer; playback starts in onPrepared because startOnPrepare is set here. A null url
     * returns before any state is touched.
     */
    private void startPlayer(final String url, final int playType) {
        if (url == null) {
            return;
        }
        active = true;
        userPaused = false;
        
        prepared = false;
        startOnPrepare = true;
        seekPosition = 0;
        try {
            // A url shorter than four characters makes substring throw; the catch below logs it
            // and no new MediaPlayer is prepared.
            if ((playType == 1)
                    && !url.substring(0, 4).toLowerCase().startsWith("rtsp")) {
                dmPlayer = Dmplayer.getInstance(url, 1, context);
            }
            bufferPercent = 0;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setScreenOnWhilePlaying(true);
            
            // While dmPlayer is non-null, the MediaPlayer reads from the fixed loopback RTSP
            // address instead of url.
            if (dmPlayer != null) {
                mediaPlayer.setDataSource("rtsp://127.0.0.1:8554/test.sdp");
            } else {
                mediaPlayer.setDataSource(url);
            }
            
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            // Returns at once; onPrepared or onError reports the outcome later on the player's
            // callback thread.
            mediaPlayer.prepareAsync();
        }  catch (Throwable e) {
            Log.e("AudioEngine", "Exception in playAudio", e);
        }
    }
    
    /**
     * Cancels the Dmplayer, stops and releases the MediaPlayer, then releases the Dmplayer and
     * finally notifies the release listener unless suppressed. Does nothing while inactive or
     * already stopping. prepared is not cleared here, but the null mediaPlayer makes every getter
     * return its idle value.
     */
    public synchronized void stop() {
        if (releasing || !active) {
            return;
        }
        releasing = true;
        
        if (dmPlayer != null) {
            dmPlayer.cancel();
        }
        
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        
        if (dmPlayer != null) {
            dmPlayer.release();
            dmPlayer = null;
        }
        releasing = false;
        active = false;
        
        if (!suppressRelease && releaseListener != null) {
            releaseListener.onReleased(this);
        }
    }
    
    /**
     * Starts at once if prepared; otherwise it arranges for onPrepared to start playback.
     */
    public synchronized void resume() {
        userPaused = false;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            startOnPrepare = false;
        } else {
            startOnPrepare = true;
        }
    }
    
    /**
     * Before preparation the position is stored and applied in onPrepared; a later call overwrites
     * an earlier one.
     */
    public synchronized void seekTo(int milliSeconds) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(milliSeconds);
        } else {
            seekPosition = milliSeconds;
        }
    }
    
    /**
     * startOnPrepare is cleared even when not prepared, so a pause during preparation keeps
     * onPrepared from starting playback.
     */
    public synchronized void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        startOnPrepare = false;
        userPaused = true;
    }
    
    /**
     * 注销电话状态监听器
     */
    public void release() {
        // Does not stop playback; stop() must be called separately to free the MediaPlayer.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    
    public synchronized int getBufferPercent() {
        // Returns 0 once stopped, whatever the last buffering update reported.
        return mediaPlayer != null ? bufferPercent : 0;
    }
    
    public synchronized int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }
    
    public synchronized int getDuration() {
        // -1 means the duration is unknown: there is no player or it is still preparing.
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : -1;
    }
    
    public synchronized boolean isPlaying() {
        return mediaPlayer != null && prepared ? mediaPlayer.isPlaying() : false;
    }
    
    public void setOnPreparedListener(final PreparedListener preparedlistener)
    {
        preparedListener = preparedlistener;
    }
    
    public void setOnCompletionListener(final PlayerCompletionListener completionlistener)
    {
        completionListener = completionlistener;
    }
    
    public void setOnErrorListener(final PlayerErrorListener errorlistener)
    {
        errorListener = errorlistener;
    }
    
    public void setOnBufferListener(final BufferListener bufferlistener)
    {
        bufferListener = bufferlistener;
    }
    
    public void setOnReleaseListener(final PlayerReleaseListener releaselistener)
    {
        releaseListener = releaselistener;
    }

    @Override
    public final void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        // Kept so getBufferPercent can report progress without a listener.
        bufferPercent = percent;
        if (bufferListener != null) {
            bufferListener.onBuffer(this, percent);
        }
    }
    
    @Override
    public final void onCompletion(final MediaPlayer mp) {
        // stop() runs first, so the release listener (unless suppressed) fires before the
        // completion listener, and the player is already inactive when the completion listener
        // runs.
        stop();
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }
    
    @Override
    public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion; the player stays active until stop() is called.
        return true;
    }
    
    @Override
    public final void onPrepared(final MediaPlayer mp) {
        // The pending seek is applied before start so playback begins at that position, and the
        // prepared listener runs last, after start has been requested.
        prepared = true;
        if (seekPosition != 0) {
            mediaPlayer.seekTo(seekPosition);
        }
        if (startOnPrepare) {
            mediaPlayer.start();
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }
}
