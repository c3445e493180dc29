/*
 * Defines the player contract shared by DPlayer and SystemMediaPlayer: data source, preparation,
 * playback, position, display surface and event listeners. createPlayer picks the implementation;
 * isDPlayer lets callers tell them apart after creation.
 */
package galmevel.out;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import galmevel.DPlayer.DPlayer;

import java.io.File;

/**
 * 播放器的抽象类。 
 * 可以使用系统自带的播放器，也可以使用DPlayer。<br/>
 * 详见{@link #createPlayer(Context)} 
 */
public abstract class AbstractMediaPlayer {
	
    public interface BufferingUpdateListener {
        void onBufferingUpdate(AbstractMediaPlayer mp, int percent);
    }
    
    public interface CompletionListener {
        void onCompletion(AbstractMediaPlayer mp);
    }
    
    public interface ErrorListener {
        boolean onError(AbstractMediaPlayer mp, int what, int extra);
    }
    
    public interface PreparedListener {
        void onPrepared(AbstractMediaPlayer mp);
    }
    
    public interface VideoSizeChangedListener {
        void onVideoSizeChangedListener(AbstractMediaPlayer mp, int width,int height);
    }
    
    public interface PendingBeginListener {
        void onBeginPending(AbstractMediaPlayer mp);
    }
    
    public interface PendingEndListener {
        void onEndPending(AbstractMediaPlayer mp);
    }
    
    public interface PlayerMarker{}
   
    /**
     * DEFAULT, GALMEVEL and UNKNOWN form one value set and the stream types below another. GALMEVEL
     * and LIVE_AUDIO share 1, so do not compare across sets.
     */
    public static final int DEFAULT = 2;
    public static final int GALMEVEL = 1;
    public static final int UNKNOWN = 0;
    public static final int LIVE_AUDIO = 1;
    public static final int LIVE_H264VIDEO = 2;
    public static final int LIVE_MP4VVIDEO = 5;
    public static final int VOD_AUDIO = 3;
    public static final int VOD_VIDEO = 4;
    
    /**
     * Cache for isDPlayer; dPlayerChecked guards dPlayerFlag so the instanceof test runs once per
     * instance.
     */
    private boolean dPlayerFlag = false;
    private boolean dPlayerChecked = false;
    
    public abstract int setDataSource(String path);
    public abstract void prepare2();
    public abstract void start();
    public abstract void seekTo(int msec);
    public abstract void stop();
    public abstract void release();
    
    public abstract int getCurrentPosition();
    public abstract int getDuration();
  
    public abstract int setDisplay(SurfaceHolder sh);
    public abstract void pause();
    public abstract void resume();
    public abstract int getVideoWidth();
    public abstract int getVideoHeight();

    public abstract void deleteSurface();
    public abstract void reset();
    
    /**
     * An object's class never changes, so the first answer stays valid for every later call.
     */
    public final boolean isDPlayer() {
    	if (dPlayerChecked) {
			return dPlayerFlag;
		}
        else {
			dPlayerChecked = true;
			if (this instanceof DPlayer) {
				dPlayerFlag = true;
			} else {
				dPlayerFlag = false;
			}
			return dPlayerFlag;
		}
    }
    
    public abstract void setOnBeginPendingListener(PendingBeginListener listener);
    public abstract void setOnEndPendingListener(PendingEndListener listener);
    public abstract void setOnCompletionListener(CompletionListener listener);
    public abstract void setOnErrorListener(ErrorListener listener);
    public abstract void setOnBufferingUpdateListener(BufferingUpdateListener listener);
    public abstract void setOnPreparedListener(PreparedListener listener);
    public abstract void setOnVideoSizeChangedListener(VideoSizeChangedListener listener);
    
    /**
     * 自定义播放器的初始化操作的条件
     */
	public interface PlayerCondition {
		public boolean isEnabled();
	}
    
   /**
     * 根据手机硬件和DPlayer库的加载情况，创建DPlayer或系统播放器
     *
     * @param context
     * @return
     */
    public static AbstractMediaPlayer createPlayer(Context context) {
        // PlayerConfig.initialized picks DPlayer up front, but on API levels above 17 this is
        // overwritten to false below.
        boolean useDPlayer = false ;
        if (PlayerConfig.initialized) {
            useDPlayer = true;
        }
        // Only API level 17 and below can end with DPlayer; newer devices always get the system
        // player.
        if (Build.VERSION.SDK_INT <= 17) {
            SharedPreferences pre = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
            // The CPU type is cached in the device_info preferences; when absent, loadCpuInfo is
            // asked to store it and the value is read again. The reread value is used directly
            // below, so loadCpuInfo has to leave cpu_info set.
            String cpu = pre.getString("cpu_info", null);
            String log = "getCPU. cpu is " + cpu;
            if (cpu == null) {
                DeviceInfo.loadCpuInfo(context);
            }
            cpu = pre.getString("cpu_info", null);

            // A mips CPU skips all library loading, so useDPlayer keeps its earlier value.
            if (!cpu.equals("mips")) {
                pre = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
                // -1 marks a frequency that was never cached, which triggers loadCpuInfo and a
                // second read.
                int cpuFreq = pre.getInt("cpu_freq", -1);
                 log = "getCPUFreq. cpuFreq is " + cpuFreq;
                if (cpuFreq < 0) {
                    DeviceInfo.loadCpuInfo(context);
                }
                cpuFreq = pre.getInt("cpu_freq", -1);
                // The empty branch rejects the device only below API 14, and there only when the
                // CPU is neither armv7_neon nor armv7_nv or the frequency is under 800000. For
                // example armv7_neon at 600000 is rejected on API 10 but accepted on API 16.
                if ((!(cpu.equals("armv7_neon") || cpu.equals("armv7_nv")) || cpuFreq < 800000) && Build.VERSION.SDK_INT < 14) {
                } else {//手机硬件满足要求
                        // Names are built from the CPU type, so armv7_neon gives
                        // libffmpeg_armv7_neon.so and libPlayer_jni_armv7_neon.so.
                        String[] libname = new String[] { "libffmpeg_" + cpu + ".so", "libPlayer_jni_" + cpu + ".so" };
                        //先检查应用目录下的lib目录，没有则使用files目录下的路径
                        String[] libpath = new String[libname.length];
                        File destDir = new File(context.getFilesDir().getAbsolutePath());
                        if (!destDir.exists()) {
                            
                        } else {
                            // The lib directory is looked up as a sibling of the files directory;
                            // each library missing there falls back to the files directory. If the
                            // files directory does not exist, both paths stay null and the check
                            // below skips all loading.
                            String path = destDir.getParent() + "/lib/";
                                for(int loop=0;loop<libname.length;loop++) {
                                    if (new File(path+libname[loop]).exists()) {
                                        //库文件存在于lib目录
                                        libpath[loop] = path+libname[loop];
                                    }
                                   else {
                                       libpath[loop] = destDir.getAbsolutePath() + "/" + libname[loop];
                                   }
                            }
                        }
                        Log.e("AbsMediaPlayer", "CheckLib libpath[1]="+(libpath[1])+" libpath[0]="+(libpath[0]));
                        // Both files must exist before either is loaded, and the ffmpeg library is
                        // loaded before the Player_jni library.
                        if (libpath[1] != null && new File(libpath[1]).exists() 
                                && libpath[0] != null && new File(libpath[0]).exists()) {
                            try {
                                Log.e("AbsMediaPlayer", "Init DPlayer!");
                                System.load(libpath[0]);
                                System.load(libpath[1]);
                                // Reached only when both loads succeed; a failure is logged and
                                // leaves useDPlayer unchanged.
                                useDPlayer = true;
                            }
                            catch (UnsatisfiedLinkError e) {
                                Log.e("AbsMediaPlayer", "" + e);
                            } catch (Exception e) {
                                    e.printStackTrace();
                           }
                            
                           // If the absolute paths failed, the libraries are tried by name with a
                           // _neon suffix from the app's native library path, e.g.
                           // ffmpeg_armv7_nv_neon for cpu armv7_nv. This fallback is skipped when
                           // PlayerConfig.initialized already set useDPlayer.
                           if (!useDPlayer) {
                               try {
                                   Log.e("AbsMediaPlayer", "loadlibrary armv7_neon");
                                   System.loadLibrary("ffmpeg_" + cpu + "_"+ "neon");
                                   System.loadLibrary("Player_jni_" + cpu + "_"+ "neon");
                                   
                                   useDPlayer = true;
                               }
                               catch (UnsatisfiedLinkError e) {
                                   Log.e("AbsMediaPlayer", "" + e);
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                        }
                }
            }
        } else {
            // This also overrides PlayerConfig.initialized, so API levels above 17 never use
            // DPlayer.
            useDPlayer = false;
        }
        
        String log = "getMediaPlayer. useDPlayer is " + useDPlayer;
        return useDPlayer ? DPlayer.create() : SystemMediaPlayer.newInstance();
    }
}
