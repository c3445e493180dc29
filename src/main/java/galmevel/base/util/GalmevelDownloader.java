/*
 * Downloads one URL into a directory in the background, using a temporary file named after the
 * target plus ".tmp" so that an interrupted transfer can be resumed. A download task first asks
 * the server for the length with a HEAD request, then reads any existing tmp file header to learn
 * how many bytes are already stored. It then requests the remaining range and appends to the file,
 * or rewrites it on a full response. Finally it copies the body, minus the 256-byte header, to the
 * final name. The pause and stop flags are shared with the task and checked after each read, and a
 * listener receives progress, completion and error callbacks.
 */
package galmevel.base.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * download the file from the given url ,save it to a directory
 *
 */
public class GalmevelDownloader {


  /**
   * Optional; every callback site checks it for null, so a downloader with no listener still runs
   * silently.
   */
  private OnDownloadListener listener;

  private String url;
  private String directory;
  private String fileName;

  /**
   * Codes passed to onError, one for each exception type the download task catches.
   */
  public final static int ERROR_FILE_NOT_FOUND_EXCEPTION=1;
  public final static int ERROR_IO_EXCEPTION=2;
  public final static int ERROR_MALFORMED_URL_EXCEPTION=3;

  /**
   * Set from the caller and read by the background loop between reads; start() clears paused, but
   * nothing clears stopped once set.
   */
  private boolean paused;
  private boolean stopped;
  /**
   * Non-null while a task is running, so start() will not launch a second one; the task resets it
   * when it finishes.
   */
  private AsyncTask<Void,Void,Void> downloadTask;

  /**
   * When set, copyFile runs chmod 755 on the finished file.
   */
  private boolean makeExecutable = false;

  public GalmevelDownloader(String url, String directory) {
    this(url,directory,null,null);
  }
  public GalmevelDownloader(String url, String directory, OnDownloadListener listener) {
    this(url,directory,null,listener);
  }


  public GalmevelDownloader(String url, String directory, String fileName){
    this(url,directory,fileName,null);
  }


  public GalmevelDownloader(String url, String directory, String fileName, OnDownloadListener listener){
    this.url=url;
    // Drops one trailing separator because every path is later built as directory + separator +
    // name.
    if(directory.endsWith(File.separator)){
      this.directory=directory.substring(0,directory.length()-File.separator.length());
    }else this.directory=directory;
    this.fileName=fileName;
    this.listener=listener;

    if(this.fileName ==null){
      this.fileName =url.substring(url.lastIndexOf('/'));
      this.fileName= this.fileName.replace('?','_');
      this.fileName= this.fileName.replace('&','_');
      this.fileName= this.fileName.replace('=','_');
    }
    this.paused=false;
    this.stopped=false;

  }


  public void setOuterPermission(){

    this.makeExecutable = true;
  }



  public void setOnDownloadListener(OnDownloadListener listener){
  this.listener=listener;
  }

  /**
   * Returns true only when a tmp file existed and was deleted.
   */
  public boolean removeTmpFile(){
    File tmpf=new File(directory+File.separator+ fileName +".tmp");
    if(tmpf.exists()){
      return tmpf.delete();
    }
    return false;

  }

  /**
   * onStart fires even when the call then returns without starting anything.
   */
  public void start(){
    if(listener !=null){
      listener.onStart(url, fileName);
    }
    // A finished or stopped downloader never restarts, because the task sets stopped on
    // completion.
    if(stopped)return ;
    if(downloadTask != null)return ;
    paused=false;

    // Clearing paused first lets a paused download resume from the bytes already in its tmp file.
    downloadTask=new DownloadTask().execute();
  }

  /**
   * The loop notices the flag after its next read; the tmp file is then kept for resuming.
   */
  public void pause(){
    paused=true;
  }

  /**
   * After the next read the loop exits, and the task deletes the tmp file.
   */
  public void stop(){
    stopped=true;
  }

  /**
   * Returns the server's Content-Length from a HEAD request, or -1 when the header is missing, the
   * status is not 200 or 206, or the request fails.
   */
  private static int getContentLength(String url){
    HttpURLConnection conn=null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setRequestMethod("HEAD");
      conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
      conn.setRequestProperty("Referer", url);
      conn.setRequestProperty("Charset", "UTF-8");

      conn.setRequestProperty("Connection", "Keep-Alive");
      conn.connect();
      int rc = conn.getResponseCode();
      int contentLength = -1;
      if (rc == HttpURLConnection.HTTP_OK || rc == HttpURLConnection.HTTP_PARTIAL) {
        contentLength = conn.getHeaderFieldInt("Content-Length", -1);
      }
      return contentLength;
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }finally{
      if(conn!=null)conn.disconnect();
    }
    // Reached only after a caught exception.
    return -1;
  }

  // The tmp file starts with a 256 byte header: signature, name length, name,
  // space padding and the content length as 4 big-endian bytes.
  private static TmpFileHeader readTmpFileHeader(File file){
    TmpFileHeader header = null;
    // Any file shorter than 256 bytes, or without the signature and matching name, yields null and
    // is treated as having no resumable data.
    if(file.isFile() && file.exists()){
      byte[] bts=new byte[256];
      try {
        InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        int cnt=0;
        for(;cnt<256;cnt++){
          int bt=inputStream.read();
          if( bt>=0){
            bts[cnt]=(byte)bt;
          }else {
            break;
          }
        }
        if(cnt ==256){

          boolean matched = true;
          final  String sig="Galmevel Downloader";
          for(int i=0;i<sig.length();i++){
            if(bts[i]!=sig.charAt(i))matched =false;
          }
          // Byte 19 holds the name length and the name starts at byte 20, right after the 19-byte
          // signature.
          if(matched && bts[sig.length()]< 234){
            String n=new String(bts,sig.length()+1,bts[sig.length()]);
            // The stored name must equal the tmp file's own name, which is what the task writes.
            if(n.equals(file.getName())){
              header = new TmpFileHeader();
              header.fileName =n;
              header.length=0;
              // Rebuilds the big-endian length from bytes 252 to 255, so bytes 00 00 27 10 give
              // 10000.
              header.length|=(bts[252]&0xff);
              header.length<<=8;
              header.length|=(bts[253]& 0xff);
              header.length<<=8;
              header.length|=(bts[254]& 0xff);
              header.length<<=8;
              header.length|=(bts[255]& 0xff);
            }

          }
        }
        inputStream.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

    }


    return header;
  }

  /**
   * Writes exactly 256 bytes matching the layout readTmpFileHeader expects, and returns false only
   * when a write throws.
   */
  private static boolean writeTmpFileHeader(OutputStream outputStream,TmpFileHeader header){
    boolean res=true;
    try {
      // Names of 234 bytes or more cause nothing to be written.
      if(header.fileName.getBytes().length < 234) {
        outputStream.write("Galmevel Downloader".getBytes());
        outputStream.write(header.fileName.getBytes().length);
        outputStream.write(header.fileName.getBytes());
        // Padding starts after the signature, length byte and name, and fills with spaces through
        // index 251.
        int i=20+header.fileName.getBytes().length;
        while( (i++) < 252){
          outputStream.write(' ');
        }
        outputStream.write((header.length >> 24) & 0xff);
        outputStream.write((header.length >> 16) & 0xff);
        outputStream.write((header.length >> 8) & 0xff);
        outputStream.write(header.length & 0xff);
      }
    } catch (IOException e) {
      e.printStackTrace();
      res=false;
    }
    return res;
  }

  /**
   * Runs the whole transfer off the calling thread; listener callbacks are made from this
   * background thread.
   */
  class DownloadTask extends AsyncTask<Void,Void,Void>{

    @Override
    protected Void doInBackground(Void... params) {


      int contentLength =-1;
      int contentReaded = 0;

      // A negative length means the size is unknown, which disables resume, the size check and
      // percentage-based progress.
      contentLength = getContentLength(url);

      File tmpf=new File(directory+File.separatorChar + fileName +".tmp");

      TmpFileHeader header=readTmpFileHeader(tmpf);
      if(null != header){
        // Bytes already stored are the tmp file size minus the header: a 4256-byte file holds
        // 4000.
        contentReaded = (int)tmpf.length() - 256;
        // If the server's size changed, the stored bytes belong to other content, so the task
        // starts over from zero.
        if(contentLength > 0 && contentLength != header.length){
          header.length = contentLength;
          contentReaded =0;
        }
      }
      if(contentLength < 0)contentReaded = 0;
      HttpURLConnection conn=null;
      OutputStream output=null;
      InputStream input=null;
      int readedsize=0;
      try {
        // skip the request when the tmp file already holds the whole content
        if(contentLength < 0 || contentReaded < contentLength){


        conn = (HttpURLConnection) new URL(url).openConnection();

        conn.setRequestMethod("GET");

        conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        conn.setRequestProperty("Referer", url);
        conn.setRequestProperty("Charset", "UTF-8");
        // For 4000 stored bytes of 10000 this sends "bytes=4000-10000"; with nothing stored no
        // Range is sent.
        if(contentReaded > 0 && contentLength > 0){
            conn.setRequestProperty("Range", "bytes=" + contentReaded + "-" + contentLength);
        }
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

        conn.setRequestProperty("Connection", "Keep-Alive");

        conn.connect();
        int rc = conn.getResponseCode();
        if (rc == HttpURLConnection.HTTP_OK || rc ==HttpURLConnection.HTTP_PARTIAL) {

            File dir=new File(directory);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("can not create diretory "+directory);
            }


            // A 206 reply continues the existing tmp file, while a 200 reply carries the whole
            // body, so the file is truncated and the count restarts.
            boolean appendTmpFile = true;
            if(rc ==HttpURLConnection.HTTP_OK){
                appendTmpFile=false;
                contentReaded =0;
            }


            input = new BufferedInputStream(conn.getInputStream());

            output=new BufferedOutputStream(new FileOutputStream(tmpf,appendTmpFile));


            // A fresh or truncated file needs its header before any body bytes, or copyFile would
            // strip real data.
            if(header ==null || !appendTmpFile){
              header = new TmpFileHeader();
              header.fileName= tmpf.getName();
              header.length = contentLength;
              if(!writeTmpFileHeader(output,header))throw new IOException("write tmp file header failed.");
            }



            byte[] buffer= new byte[1024*16];

            int readed=-1;

            int lastsize=0;
            int onTickLen=-1;
            // Progress fires roughly every 1%: for 1,000,000 bytes the threshold is 10,000, so
            // each full 16 KB read exceeds it and fires.
            if(contentLength>0)onTickLen = contentLength / 100;

            while((readed=input.read(buffer))>0){
                // The chunk just read is discarded, so a resume later asks for it again from the
                // tmp file's size.
                if(stopped || paused) break;
                output.write(buffer,0,readed);
                readedsize+=readed;
                boolean ontick = true;
                if(contentLength>0){
                  lastsize+=readed;
                  // With an unknown length ontick stays true and every read is reported.
                  if(lastsize > onTickLen )lastsize=0;
                  else ontick=false;
                }
                if( ontick && listener !=null)listener.onDownloaded(readedsize + contentReaded, contentLength, url);

            }
            output.flush();
        }
        }


        // A paused or stopped task skips completion and leaves the tmp file to the finally block.
        if(!paused && !stopped){
          // The stored and newly read bytes must add up to the advertised size, for example 4000 +
          // 6000 = 10000, before the file is finalised.
          if ( contentLength >= 0 && contentLength != readedsize + contentReaded ) {
            throw  new IOException("data size mismatch , delete the tmp file than restart downloading.");
          }
          File destFile=new File(directory+File.separatorChar+fileName);

          if(!copyFile(tmpf,destFile)){
            throw new IOException("rename file "+tmpf.getName()+" to "+fileName+" failed.");
          }
          tmpf.delete();
          // Marking it stopped makes later start() calls return at once.
          stopped=true;
          if (listener != null) listener.onDownloadCompleted(readedsize + contentReaded, url, directory, fileName);

        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
        if(listener !=null)listener.onError(ERROR_MALFORMED_URL_EXCEPTION,e.getMessage(),url);
      } catch (FileNotFoundException e){
        e.printStackTrace();
        if(listener !=null)listener.onError(ERROR_FILE_NOT_FOUND_EXCEPTION, e.getMessage(), url);
      } catch (IOException e) {
        e.printStackTrace();
        if(listener !=null)listener.onError(ERROR_IO_EXCEPTION,e.getMessage(),url);
      }finally{
        if(conn !=null)conn.disconnect();
        if(output !=null){
          try {
            output.flush();
            output.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        if(input !=null){
          try {
            input.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        // Cleared here so a paused downloader can be started again.
        downloadTask=null;
        // Only a pause keeps the tmp file; success, stop and errors all remove it.
        if(!paused)removeTmpFile();
      }
      return null;
    }
  }

  /**
   * Overwrites des with src minus its first 256 bytes and returns true only if the copy finished
   * without an exception.
   */
  private boolean copyFile(File src,File des){

    boolean res=false;
    BufferedOutputStream output=null;
    BufferedInputStream input=null;

    if(des.exists()){
      des.delete();
    }
    try{
      input = new BufferedInputStream(new FileInputStream(src));
      output = new BufferedOutputStream(new FileOutputStream(des));

      byte[] buffer= new byte[1024*16];

      // skip the tmp file header
      int i=0;
      while(i++ < 256 && input.read() != -1);
      int readed=-1;
      while((readed=input.read(buffer))!=-1){
        output.write(buffer,0,readed);
      }
      res=true;

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }finally{
      if(output !=null){
        try {
          output.flush();
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if(input != null){
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }


    }

    // The chmod is run even when the copy failed, and its result is not checked.
    if (makeExecutable ){
      String cmd= "chmod 755 " + des.getAbsolutePath();
      Runtime rt=Runtime.getRuntime();
      try {
        rt.exec(cmd);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return res;
  }

  // Listener
  public static interface OnDownloadListener{
    public void onStart(String url, String fileName);
    /**
     * readed counts bytes stored so far, including those resumed from the tmp file; contentLength
     * may be -1.
     */
    public void onDownloaded(int readed,int contentLength,String url);
    public void onDownloadCompleted(int readed,String url,String directory,String fileName);
    /**
     * errorCode is one of the ERROR_ constants.
     */
    public void onError(int errorCode,String errorMsg,String url);
  }

  /**
   * In-memory form of the 256-byte header at the start of each tmp file.
   */
  static class TmpFileHeader{

    String fileName;
    /**
     * Expected body size in bytes, without the header, stored as four big-endian bytes.
     */
    int length;
  }
}
