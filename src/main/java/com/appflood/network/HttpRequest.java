/*
 * Runs one HTTP request as a Runnable: a plain GET when no params were added, otherwise a
 * multipart/form-data POST built from params. run() reads the whole body into responseData and
 * calls finish(true), which may save it to the cache, notifies the listener and hands the request
 * to the shared queue's add. A non-200 status or any exception goes to onFailure instead, which
 * calls onCancelled, removes the request from the queue's pending set and asks the queue to
 * process the next one. getText and getBitmap decode whatever responseData holds, whether it came
 * from the network or from loadFromCache.
 */
package com.appflood.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.appflood.util.ImageUtil;
import com.appflood.util.MultipartWriter;
import com.appflood.util.Pair;
import com.appflood.util.Log2;
import com.appflood.util.UrlBuilder;
import com.appflood.quickcash.offers.QuickCashManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest implements Runnable {

	private URL url;

	/**
	 * Maps a field name to a pair of type code and value: 0 is a String text field, 2 is a byte[]
	 * sent as a file part, and 1 is skipped when writing.
	 */
	private HashMap<String, Pair<Integer,Object>> params;

	private byte[] responseData;

	private Listener listener = null;

	/**
	 * A value of zero or less means run() uses its own default timeout.
	 */
	private int connectTimeout = -1;
	private int readTimeout = -1;
	//用于获取缓存前的标记
	protected boolean cacheable = false;

	public interface Listener {
		public void onComplete(HttpRequest request);
		public void onCancelled();
	}
	
	
	/**
	 * 完全手动URL
	 */
	public HttpRequest(String url) {
		this.url = UrlBuilder.parse(url);
	}
	
	/**
	 * 完全手动URL  此URL 并不代表参数列表会自动加入 只有addParam
	 * 响应会被缓存
	 */
	public HttpRequest(String url, byte flag) {
		// Any flag value makes the response cacheable, which also lengthens the default read
		// timeout and lets finish save the body.
		this.url = UrlBuilder.parse(url);
		cacheable = true;
	}
	
	public HttpRequest(String url, Map<String, Object> params) {
		this.url = UrlBuilder.parse(url, params);
	}
	private void onFailure(int code) {
		if (listener != null) {
			listener.onCancelled();
		}
		RequestQueue queue = QuickCashManager.getRequestQueue();
		// Holds the queue's lock only while removing this request; processNext is called after the
		// lock is released.
		synchronized (queue) {
			try {
				Log2.e("connection failed "+ code + " " + url.toString());
				queue.pending.remove(this);
			} catch (Throwable e) {
			}
		}
		queue.processNext();
	}

	public final HttpRequest setListener(Listener listener) {
		this.listener = listener;
		return this;
	}

	public final URL getUrl() {
		return this.url;
	}
	/**
	 * 添加param
	 * @param key param key
	 * @param value param value
	 */
	public final void addParam(String key, String value) {
		// A null key or value is ignored rather than stored; adding an existing key replaces its
		// earlier value.
		if (key == null || value == null ) {
			return;
		}
		if (params == null) {
			params = new HashMap<String, Pair<Integer,Object>>();
		}
		params.put(key, new Pair<Integer,Object>(Integer.valueOf(0), value));
	}
	
	protected final void finish(boolean canContinue) {
		// Only a successful, non-null body is cached, under the URL string as key.
		if (canContinue && cacheable && responseData != null) {
			QuickCashManager.getCoreInstance().saveToCache(url.toString(), responseData);
		}
		if (listener != null) {
			listener.onComplete(this);
		}
		if (canContinue) {
			QuickCashManager.getRequestQueue().add(this);
		}
	}

	public final String getText() {
		return Log2.decodeText(responseData, "");
	}

	public final Bitmap getBitmap() {
		Bitmap b = null;
		try {
			// If nothing was loaded, responseData is null; the resulting exception is caught, so
			// the method returns null.
			b = BitmapFactory.decodeByteArray(responseData, 0, responseData.length);
		} catch (Throwable e) {
			Log2.e(e, "broken image");
		}
		return b;
	}

	public final boolean loadFromCache() {
		File f = QuickCashManager.getCoreInstance().getCacheFile(url.toString());
		// Returns false without touching responseData, so a caller can fall back to running the
		// request.
		if (!f.exists()) {
			return false;
		}
		responseData = ImageUtil.readFile(f);
		return true;
	}

	public final void cancelRequest() {
		QuickCashManager.getRequestQueue().remove(this);
	}

	public final void cancelSafely() {
		if (QuickCashManager.getRequestQueue()!=null) {
			QuickCashManager.getRequestQueue().remove(this);
		}
	}

	public final void abort() {
		// Clearing the listener first means a run already in progress will not report back, even
		// if removal from the queue fails.
		listener = null;
		try {
			QuickCashManager.getRequestQueue().remove(this);
		} catch (Exception e) {
			Log2.w("Failed to cancel request");
		}
	}

	@Override
	public final void run() {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		byte[] buffer = new byte[1024];
		int len;
		try {
			HttpURLConnection conn;
			URLConnection c;
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = null;
			if (params != null) {
				c = url.openConnection();
				c.setDoInput(true); //设置是否从HttpUrlConnection读入
				c.setDoOutput(true); //设置是否向HttpURLConnection输出
				c.setUseCaches(false); //Post 不允许使用缓存
				conn = (HttpURLConnection) c;
				// 设置请求属性
			    boundary = "--------------------" +  Long.toString(System.currentTimeMillis(), 16);  
			    conn.setRequestProperty("Content-Type","multipart/form-data; boundary="+ boundary);
			    conn.setRequestProperty("Connection", "Keep-Alive");
			    conn.setRequestProperty("Cache-Control", "no-cache");  
			}else{
				conn = (HttpURLConnection) url.openConnection();
			}
			
			// Defaults are 45 s to connect, and 60 s to read, or 180 s for cacheable requests.
			conn.setConnectTimeout(connectTimeout > 0 ? connectTimeout : 45000);
			if (this.readTimeout > 0) {
				conn.setReadTimeout(this.readTimeout);
			} else {
				if (!cacheable) {
					conn.setReadTimeout(60000);
				} else {
					conn.setReadTimeout(180000);
				}
			}
			if (params == null) {
				conn.connect();
			}else{
				// Writing to the output stream makes HttpURLConnection send the request as a POST.
				MultipartWriter writer = new MultipartWriter(conn.getOutputStream(), boundary);
				for(Map.Entry<String, Pair<Integer, Object>> param : params.entrySet()) {
					if (param.getKey() == null) {
						continue;
					}
					Pair<Integer, Object> p = param.getValue();
					if (p.first.intValue() == 0) {
						// 文本字段
						String key = param.getKey();
						String value = (String)p.second;
						if (value == null) {
							value = "";
						}
						writer.out.writeBytes(twoHyphens);
						writer.out.writeBytes(writer.boundary);
						writer.out.writeBytes(end);
						writer.out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
						writer.out.writeBytes(end);
						writer.out.writeBytes(end);
						byte[] bytes = value.getBytes("UTF-8");
						writer.out.write(bytes, 0, bytes.length);
						writer.out.writeBytes(end);
						writer.out.flush();
					}else if (p.first.intValue() == 1) {
						// 类型1不写入
					}else if (p.first.intValue() == 2) {
						// 二进制数据，以key作为文件名
						String key = param.getKey();
						String fileName = param.getKey();
						byte[] data = (byte[])p.second;
						if (data == null) {
							// An empty or null byte array stops the whole request; the exception
							// reaches the outer catch and onFailure(-1).
							throw new IllegalArgumentException("Data cannot be null.");
						}
						if (fileName == null || fileName.length() == 0) {
							throw new IllegalArgumentException("File name cannot be null or empty.");
						}
						writer.out.writeBytes(twoHyphens);
						writer.out.writeBytes(writer.boundary);
						writer.out.writeBytes(end);
						writer.out.writeBytes("Content-Disposition: form-data; name=\"" + key
								+ "\"; filename=\"" + fileName + "\"");
						writer.out.writeBytes(end);
						writer.out.writeBytes("Content-Type: " + "binary");
						writer.out.writeBytes(end);
						writer.out.writeBytes(end);
						writer.out.write(data, 0, data.length);
						writer.out.writeBytes(end);
						writer.out.flush();
					}
				}
				// 结束边界
				writer.out.writeBytes(twoHyphens);
				writer.out.writeBytes(writer.boundary);
				writer.out.writeBytes(twoHyphens);
				writer.out.writeBytes(end);
				writer.out.flush();
				writer.out.close();
			}
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				onFailure(responseCode);
				return;
			}
			boolean succeed = false;
			try {
				is = ImageUtil.openStream(conn);
				// When the server sends no Content-Length, getContentLength returns -1 and the
				// buffer starts at 1024 bytes.
				baos = new ByteArrayOutputStream((conn.getContentLength() == -1) ? 1024 : conn.getContentLength());
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				succeed = true;
			} catch (Throwable e) {
				Log2.w(e, "failed to get data from  " + url);
			} finally {
				ImageUtil.closeQuietly(is);
				ImageUtil.closeQuietly(baos);
			}
			if (succeed) {
				// Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray
				// still works here.
				responseData = baos.toByteArray();
				finish(true);
			} else {
				// The code -2 marks a failure while reading the body, -1 any other exception, and
				// other values are the HTTP status.
				onFailure(-2);
			}
		} catch (Throwable e) {
			Log2.e(e, "falied exception "+e.getMessage());
			onFailure(-1);
		} 
	}

	
	
	
}
