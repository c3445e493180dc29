/*
 * Sends HTTP requests with the Apache HttpClient, either one at a time through a queue or
 * synchronously on the caller's thread. postRequest appends GET requests that have a callback to
 * taskQueue, and it starts one only when currentRequest is empty. Each RequestTask fetches on a
 * background thread and hands the result to responseCallback, which delivers it and then starts
 * the next queued request, so queued requests run one after another in arrival order. lock guards
 * taskQueue and the handover of currentRequest. The static sendRequest and sendRequestForResponse
 * variants dispatch on method to fetch, buildPostRequest or putRequest, and each of these ends in
 * executeHttp.
 */
package galmevel.base.util;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import galmevel.out.AppConfig;
import galmevel.out.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class NetworkManager {
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    public static final int METHOD_PUT = 3;
    public static final int METHOD_DELETE = 4;
      
    /**
     * Guards taskQueue and the switch of currentRequest between postRequest, responseCallback and
     * clearTaskQueue.
     */
    private Object lock = new Object();
	/**
	 * Pending requests in arrival order; the list is created lazily on the first queued request.
	 */
	private ArrayList<Request> taskQueue;
    /**
     * The request whose task is in flight, or null when idle; a new request starts at once only
     * while this is null.
     */
    private Request currentRequest;
    
    /** 已经分配的请求码的bit位表示.*/ 
    private long idBits = 0;
	
	/** Queues a GET request; its callback receives the response.
	 * @return false if the request has no url
	 */
	public boolean postRequest(Request request) {
		// A request with another method or without a callback passes the url check and returns
		// true, but it is not queued.
		boolean ret=true;
		if(request.url==null || request.url.length()==0){
			ret=false;
		}else{
			// The trimmed url is written back into the request, so its callback later sees the
			// trimmed value.
			request.url = request.url.trim();
			
			if(request.method==METHOD_GET && request.callback!=null){
				synchronized(lock){
					if(taskQueue==null){
						taskQueue=new ArrayList<Request>();
					}
					taskQueue.add(request);
					// Start at once only when nothing is in flight; otherwise responseCallback
					// picks this request up after the current one completes.
					if(currentRequest==null && taskQueue.size()>0){
						currentRequest=taskQueue.remove(0);
						// The id is assigned when the request starts, not when it is queued, so
						// only the running task's result matches currentRequest.
						currentRequest.requestId=allocateId();					    
						executeTask(currentRequest.url, currentRequest.requestId);						
					}
				}				
			}
		}
		return ret;
	}
	
	public interface RequestCallback {
		void onResult(Request request, byte[] result);
	}
	
	/**
	 * Describes one request for both the queued and the synchronous paths; encrypt defaults to
	 * true and method to GET.
	 */
	public static final class Request {
		int requestId;
		public String url;
		RequestCallback callback;
		boolean encrypt = true;
		public Object payload;
		String contentType;
		int method=METHOD_GET;
		
		private int sequence;
		
		public Request(){
			sequence=-1;
		}
		public Request(String url, RequestCallback callback) {
			this.url=url;
			sequence=-1;
			this.callback=callback;
		}
		public Request(byte unused) {
			url=null;
		}
	}

    public interface DataCallback {
        void onData(byte[] data, int requestId);
    }

    /**
     * Called from RequestTask.onPostExecute, on the thread AsyncTask delivers results to. A result
     * whose id differs from the current request's is dropped without advancing the queue. The user
     * callback runs before lock is taken; then the next queued request is started, or
     * currentRequest is cleared if none is left.
     */
    private DataCallback responseCallback=new DataCallback() {
        @Override
        public final void onData(byte[] data, int requestId) {
            if (currentRequest == null || currentRequest.requestId != requestId) {
            } else {
				if(currentRequest.callback!=null){
					currentRequest.callback.onResult(currentRequest, data);
				}
                synchronized (lock) {
                    if (taskQueue != null && taskQueue.size() > 0) {
                        currentRequest = taskQueue.remove(0);
                        currentRequest.requestId = allocateId();
                        executeTask(currentRequest.url, currentRequest.requestId);
                    } else {
                        currentRequest = null;
                    }
                }
            }
        }
    };

	private void executeTask(String url, int requestId) {
	    RequestTask task=new RequestTask(url, requestId);
	    task.execute(); 
    }

	/**
	 * Performs one GET off the calling thread and reports the outcome back by request id.
	 */
	final class RequestTask extends AsyncTask<Void, Void, Void>{
		private String url;
		private int requestId;
		private Response result;
		
		public RequestTask(String url, int requestId) {
		    this.url = url;
		    this.requestId = requestId;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
		    // Passing true here means the reply is not Base64-decoded, because fetch negates the
		    // flag before calling executeHttp.
		    result=fetch(url, true);
			return null;
		}
		@Override
		protected void onPostExecute(Void param) {
		    super.onPostExecute(param);
		    if (NetworkManager.this.responseCallback != null) {
		        // fetch always returns a Response, so result is non-null here. Any status other
		        // than 200 is reported as null data, including -1 when nothing was sent.
		        if (result.statusCode != HttpStatus.SC_OK) {
		        	NetworkManager.this.responseCallback.onData(null, requestId);
		        } else {
		        	NetworkManager.this.responseCallback.onData(result.body, requestId);
		        }
		    }
		}
	}
	
    /**
     * Returns an empty Response with statusCode -1 when URLUtil rejects the url, without touching
     * the network. The flag reaches executeHttp negated: encrypt true reads the reply as plain
     * text, and false Base64-decodes it.
     */
    private static Response fetch(String url, boolean encrypt) {
        Response response = new Response();
        if (! URLUtil.isValidUrl(url)) {
            return response;
        }
         
        HttpGet httpGet = new HttpGet(url);
        
        return executeHttp(httpGet, !encrypt);
    }
    
	/**
	 * Drops pending requests only; a request already in flight still completes and its callback
	 * still runs.
	 */
	public void clearTaskQueue(){
		synchronized(lock){
			if(taskQueue!=null){
				taskQueue.clear();
			}
		}
	}
	
	/** Sends a GET request synchronously.
	 * @return the raw response
	 */
	public static Response sendRequest(Request request) {
		// Only GET is sent; any other method yields an empty Response with statusCode -1.
		Response ret=null;
		if(request.method==METHOD_GET){
			ret=fetch(request.url, true); //  begin httpClient.
		}
		if(ret==null){
			ret=new Response();
		}
		return ret;
	}
	
	/** 
	 * Sends a request synchronously.
	 * @return the response body as a string, or null
	 */
	public static String sendRequest(Request request, Object bodyData) {
		return sendRequest(request, bodyData, false);
	}
	
	
	/**
	 * bodyData must be a JSONObject or null, because it is cast for POST and PUT; any other type
	 * throws ClassCastException. Returns null for DELETE, for unknown methods, and for any non-200
	 * or empty reply. The body bytes become text using the platform default charset.
	 */
	public static String sendRequest(Request request, Object bodyData, boolean encrypt) {
		String ret=null;
		if(request.method == METHOD_GET){
			Response response = fetch(request.url, encrypt); //  begin httpClient.
			if(response.statusCode==HttpStatus.SC_OK && response.body!=null){
				ret = new String(response.body);
			}
		}else if(request.method == METHOD_POST){
			JSONObject dataJson = null;
			if(bodyData!=null){
				dataJson = (JSONObject) bodyData;
			}
			Response response = buildPostRequest(request, dataJson);
			if(response.statusCode==HttpStatus.SC_OK && response.body!=null){
				ret = new String(response.body);
			}

		}else if(request.method == METHOD_PUT){
			JSONObject dataJson = null;
			if(bodyData!=null){
				dataJson = (JSONObject) bodyData;
			}
			Response response = putRequest(request, dataJson);
			if(response.statusCode==HttpStatus.SC_OK && response.body!=null){
				ret = new String(response.body);
			}
		}else if(request.method==METHOD_DELETE){
			
		}
		
		return ret;
	}
	
	
	/**
	 * Works like the String variant but returns the whole Response, so callers can read the
	 * status. DELETE and unknown methods return a Response with statusCode -1 and no body.
	 */
	public static Response sendRequestForResponse(Request request, Object bodyData, boolean encrypt) {
		Response response = new Response();
		if(request.method == METHOD_GET){
			response = fetch(request.url, encrypt); //  begin httpClient.
			
		}else if(request.method == METHOD_POST){
			JSONObject dataJson = null;
			if(bodyData!=null){
				dataJson = (JSONObject) bodyData;
			}
			response = buildPostRequest(request, dataJson);
			

		}else if(request.method == METHOD_PUT){
			JSONObject dataJson = null;
			if(bodyData!=null){
				dataJson = (JSONObject) bodyData;
			}
			response = putRequest(request, dataJson);
		}else if(request.method==METHOD_DELETE){
			
		}
		
		return response;
	}
	
	
	/**
	 * Sends the JSON unchanged: unlike buildPostRequest, it ignores request.encrypt both for the
	 * body and for the reply. A url the HttpPut constructor rejects yields an empty Response.
	 */
	private static Response putRequest(Request request, JSONObject postData) {
		Response result = new Response();
		String uri = request.url;
		if (uri != null && uri.length() > 0) {
			uri = uri.trim();
		}
		HttpPut httppost = null;
		try {
			httppost = new HttpPut(uri);
		} catch (IllegalArgumentException e) {
            Log.e("NetworkManager", "putData httppost " + e);
		}
        
		if (httppost == null) {
			return result;
		}

		if (postData != null) {
			try {
				String postBodyString=postData.toString();
				StringEntity postEntity = new StringEntity(postBodyString);
				if (request.contentType != null) {
					postEntity.setContentType(request.contentType);
				}
				httppost.setEntity(postEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return executeHttp(httppost, false);
	}
	
	/**
	 * @return allocated bit value
	 */
	private int allocateId() {
	    int i;
	    for (i = 0; i < 32; i++) {
	        if ((idBits & (1l << i)) != 0) continue;
	        
	        idBits |= (1l << i);
	        break;
	    }

	    if (i >= 32) {
	        idBits = 0;
	        return allocateId();
	    } else {
	        return i;
	    }
	}
	
	/**
	 * When request.encrypt is true, the JSON body is Base64-encoded before sending. An invalid url
	 * yields an empty Response without a network call.
	 */
	private static Response buildPostRequest(Request request,
		JSONObject postData) {
		Response result = new Response();
		String uri= request.url;
		if (uri != null && uri.length() > 0) {
			uri = uri.trim();
		}
		HttpPost httppost=null;
		try {
			httppost = new HttpPost(uri);
		} catch (IllegalArgumentException e) {
            Log.e("NetworkManager", "postData httppost " + e);
		}
		if (httppost == null) {
			return result;
		}
		if(postData!=null){
			try {
				String postBodyString = null;
				// When encrypt is set, the body is encoded with Base64, and the same flag makes
				// executeHttp decode the reply.
				if(request.encrypt){
					postBodyString=Base64.encodeString(postData.toString());
				}else{
					postBodyString=postData.toString();
				}

				StringEntity postEntity=new StringEntity(postBodyString);
				if(request.contentType!=null){
					postEntity.setContentType(request.contentType);
				}
				httppost.setEntity(postEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return executeHttp(httppost, request.encrypt);
	}
	
	/**
	 * Returns a Response whose statusCode stays -1 if the request was not sent or execute threw,
	 * and holds the received status otherwise. The Response has a body only for a 200 reply with a
	 * non-empty entity. Each call builds its own DefaultHttpClient with 10-second connect and read
	 * timeouts.
	 */
	private static Response executeHttp(HttpUriRequest httpRequest, boolean decode) {
		Response result = new Response();
		// download mp4 is not allowed: nothing is sent and the Response stays empty, as for
		// any invalid request.
		if(httpRequest.getURI().toString().endsWith(".mp4")){
			return result;
		}
		if (AppConfig.getAppInfo() != null) {
			httpRequest.setHeader("User-Agent", AppConfig.getAppInfo().getUserAgent());
		}
		// Only gzip is unpacked below, and only when the first Content-Encoding header is exactly
		// gzip; any other encoding is read as received.
		httpRequest.addHeader("Accept-Encoding", "gzip"+", "+ "deflate");
		
		StringBuilder sb = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
		// With expect-continue disabled, POST and PUT bodies are sent without waiting for a 100
		// Continue reply.
		client.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		
		try {
			HttpResponse httpResponse = client.execute(httpRequest);
			result.statusCode = httpResponse.getStatusLine().getStatusCode();
			
			if (httpResponse != null && result.statusCode == HttpStatus.SC_OK) {
				HttpEntity entity=httpResponse.getEntity();

				if(entity!=null){
					BufferedInputStream is=null;
					Header[] contentEncoding=httpResponse.getHeaders("Content-Encoding");
					if (contentEncoding != null && 
							contentEncoding.length > 0 && 
							contentEncoding[0].getValue().equals("gzip")) {
						GZIPInputStream gzipInputStream=new GZIPInputStream(entity.getContent());
						is=new BufferedInputStream(gzipInputStream);
					}else{
						is=new BufferedInputStream(entity.getContent());
					}
					// Image replies are returned as raw bytes and skip Base64 decoding, whatever
					// the decode flag says.
					Header[] contentType = httpResponse.getHeaders("Content-Type");
					if(contentType != null && contentType.length > 0 && 
							contentType[0].getValue().contains("image/")){
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] bytes=new byte[8192];  
						int length=-1;
						while ((length=is.read(bytes,0,bytes.length))!=-1) {  
							baos.write(bytes, 0, length);
						}
						
						result.body = baos.toByteArray();
						baos.close();
						return result;
					}
					// readLine drops line terminators, so a multi-line text reply is joined into
					// one line before any decoding; for example, a newline b becomes ab.
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();
					
					String responseStr = null;
					if(decode){
						responseStr=Base64.decodeString(sb.toString());
					}else{
						responseStr=sb.toString();
					}
					// An empty result, or a null one from decodeString, leaves body null while
					// statusCode stays 200.
					if(responseStr==null || responseStr.length()<=0){
					    return result;
					}
					
					// getBytes encodes with the platform default charset.
					result.body=responseStr.getBytes();
				}
			}    
		} catch (ClientProtocolException e) {
            Log.e("NetworkManager", "ClientProtocolException error:" + e);
		} catch (IOException e) {
            Log.e("NetworkManager", "httpRequest IO errror:" + e.getMessage());
		} catch(IllegalArgumentException ie){
			// invalid request: return the empty response
		}
    		
		return  result;
	}

    /**
     * statusCode -1 marks a request that never received a status line; the private constructor
     * means only NetworkManager creates instances.
     */
    public static final class Response {
        int statusCode = -1;
        byte[] body;

        private Response() {
        }
    }
}
