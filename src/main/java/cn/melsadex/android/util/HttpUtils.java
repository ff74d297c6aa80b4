/*
 * Sends blocking HTTP GET and POST requests over HttpURLConnection, checks network connectivity,
 * and can block until a network connection appears. Before opening a connection, each request
 * resolves the host on a cached thread pool and gives up after 3 seconds. connect and the full
 * syncPost reset the given RequestContext and then fill it with the status code and response
 * headers. The short overloads all pass the shared DEFAULT_CONTEXT, so its fields hold the result
 * of whichever of those calls wrote last. A response body is either copied raw into a caller's
 * stream or decoded to a String using the charset named in the Content-Type header.
 */
package cn.melsadex.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import cn.melsadex.android.Logger;
import cn.melsadex.android.reflect.SysUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.HeaderValueParser;

public class HttpUtils {

	//默认网络请求配置，端内可以直接修改以更改默认请求参数
	public static RequestContext DEFAULT_CONTEXT = new RequestContext();
	
	/**
	 * Resolves one host on a pool thread. An unknown host is logged and turned into a null result,
	 * and checkDNSResolve counts that null as a failed lookup.
	 */
	public static class DNSChecker implements Callable<InetAddress> {
		
		private String host;

		public DNSChecker(String host) {
			this.host = host;
		}

		@Override
		public InetAddress call() throws Exception {
			try {
				return InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	//网络请求配置
	static public class RequestContext {
		/**
		 * Set to -1 before each request and to the HTTP status code once a response arrives, so it
		 * stays -1 when DNS resolution or connecting throws.
		 */
		public int respStatus;
		/**
		 * Milliseconds, passed to setConnectTimeout. socketTimeout below is passed to
		 * setReadTimeout.
		 */
		public int connTimeout = 5000;
		public int socketTimeout = 30000;
		@SuppressWarnings("unused")
		public Map<String, String> reqHeaders;
		/**
		 * Null until a response arrives, then the header map from getHeaderFields.
		 */
		public Map<String, List<String>> respHeaders;
	}
	
	/**
	 * These overloads fill in null headers, null charset, no output stream and the shared
	 * DEFAULT_CONTEXT.
	 */
	public static String syncGet(String url) throws MalformedURLException, UnknownHostException, IOException, UnsupportedEncodingException {
		return syncGet(url, null, null);
	}
	
	public static String syncGet(String url, Header[] headers, String defaultCharset) throws MalformedURLException, UnknownHostException, IOException, UnsupportedEncodingException {
		return syncGet(url, headers, defaultCharset, null);
	}
	
	public static String syncGet(String url, Header[] headers, String defaultCharset, OutputStream os) throws MalformedURLException, UnknownHostException, IOException, UnsupportedEncodingException {
		return syncGet(DEFAULT_CONTEXT, url, headers, defaultCharset, os);
	}
		
	/**
	 * 同步Get请求
	 * @param options	- 网络请求配置，以获取返回参数等
	 * @param url		- url地址
	 * @param headers	- 请求头
	 * @param defaultCharset - 指定的字符集，如果返回的Response Header中中也有指定字符集，则以返回的指定为准。
	 * @param os		- 输出流保存的请求结果，如果为null则输出字符串
	 * @return			- 返回字符串，但指定了输出流参数后该值为null
	 * @throws MalformedURLException
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	public static String syncGet(RequestContext options, String url, Header[] headers, String defaultCharset, OutputStream os) 
			throws MalformedURLException, UnknownHostException, IOException, UnsupportedEncodingException {
		
		// connect has already sent the request and read the status line, so this step only streams
		// the body. HttpURLConnection throws IOException from getInputStream for error statuses
		// such as 404.
		HttpURLConnection conn = connect(options, url, headers);
		InputStream is = conn.getInputStream();
		
		String result = null;
		if (os == null) {
			//如果没有指定保存结果的输出流，则直接输出为字符串
			//1. 获取返回的字符集
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The charset comes from the response's Content-Type. For example, "text/html;
			// charset=GBK" gives GBK, while a header with no charset gives defaultCharset, or
			// UTF-8 when that is null.
			String charset = getCharSet(conn, defaultCharset);
			Logger.d("charset = " + charset);
			IOUtils.streamCopy(is, baos);
			// The whole body is buffered in memory before it is decoded.
			result = new String(baos.toByteArray(), charset);
		} else {
			// With a caller stream the raw bytes go there undecoded and the method returns null.
			// The caller keeps ownership of os.
			IOUtils.streamCopy(is, os);
		}		
		return result;
	}
	
	public static HttpURLConnection connect(String url) throws MalformedURLException, UnknownHostException, IOException {
		return connect(DEFAULT_CONTEXT, url, null);
	}
	
	public static HttpURLConnection connect(RequestContext options, String url, Header[] headers) throws MalformedURLException, UnknownHostException, IOException {
		// Resetting first means a call that fails partway leaves -1 and null rather than a
		// previous request's results.
		options.respStatus = -1;
		options.respHeaders = null;
		
		URL u = new URL(url);
    	//IP解析以单独线程进行，避免ANR
    	Logger.d("dns lookup for: " + u.getHost());
    	//这里采用IP解析超时，但暂时进行限制。
    	if (!checkDNSResolve(u.getHost(), 3000)) {
    		// The lookup runs with a 3000 ms limit. When sEnableDNSChceck is false,
    		// checkDNSResolve returns true and this step never throws.
    		throw new UnknownHostException("Faile to resolve " + u.getHost() + " in 3 seconds");
    	}
    	
		Logger.d("connect to: " + url);
		// The cast requires an http or https URL. Any other scheme makes the cast throw
		// ClassCastException.
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		//连接超时
		conn.setConnectTimeout(options.connTimeout);
		//读取超时
		conn.setReadTimeout(options.socketTimeout);
		
		if (headers != null) {
			for (Header hdr : headers) {
				// setRequestProperty replaces any earlier value with the same name, so when
				// headers repeat a name, the last one wins.
				conn.setRequestProperty(hdr.getName(), hdr.getValue());
			}
		}
		
		//触发连接
		options.respStatus = conn.getResponseCode();
		//Response header
		options.respHeaders = conn.getHeaderFields();
		// The returned connection already holds its response, and the caller reads the body from
		// it.
		return conn;
	}
 
	/**
	 * 同步Post请求
	 * @param url			- 请求URL
	 * @param entity		- 请求体
	 * @return String		- 请求结果（字符串）
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String syncPost(String url, HttpEntity entity) throws ClientProtocolException, IOException {
		// These overloads fill in null contentType, charset, headers and stream, then use
		// DEFAULT_CONTEXT.
		return syncPost(url, entity, null);
	}
	
	public static String syncPost(String url, HttpEntity entity, String contentType) throws ClientProtocolException, IOException {
		return syncPost(url, entity, contentType, null);
	}
	
	public static String syncPost(String url, HttpEntity entity, String contentType, String defaultCharset) throws ClientProtocolException, IOException {
		return syncPost(url, null, entity, contentType, defaultCharset);
	}
	
	public static String syncPost(String url, Header[] headers, HttpEntity entity, String contentType, String defaultCharset) throws ClientProtocolException, IOException {
		return syncPost(url, headers, entity, contentType, defaultCharset, null);
	}
	
	/**
	 * 同步Post请求
	 * @param url			- 请求URL
	 * @param headers		- 请求头
	 * @param entity		- 请求体
	 * @param contentType   - 请求内容类型
	 * @param defaultCharset- 默认请求结果字符集
	 * @param os			- 请求结果输出流[可选，不指定则自动转换为字符串]
	 * @return String	- 请求结果字符串（依返回的字符集进行转换）
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String syncPost(String url, Header[] headers, HttpEntity entity, String contentType, String defaultCharset, OutputStream os) throws ClientProtocolException, IOException {
		return syncPost(DEFAULT_CONTEXT, url, headers, entity, contentType, defaultCharset, os);
	}

	/**
	 * 同步Post请求
	 * @param options		- 请求配置，包括连接超时/读取超时等
	 * @param url			- 请求URL
	 * @param headers		- 请求头
	 * @param entity		- 请求体
	 * @param contentType   - 请求内容类型
	 * @param defaultCharset- 默认请求结果字符集
	 * @param os			- 请求结果输出流[可选，不指定则自动转换为字符串]
	 * @return String	- 请求结果字符串（依返回的字符集进行转换）
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String syncPost(RequestContext options, String url, Header[] headers, HttpEntity entity, String contentType, String defaultCharset, OutputStream os) throws ClientProtocolException, IOException {
		// Same reset, DNS check and timeouts as connect, followed by POST-specific setup.
		options.respStatus = -1;
		options.respHeaders = null;
		
		URL u = new URL(url);
    	//IP解析以单独线程进行，避免ANR
    	Logger.d("dns lookup for: " + u.getHost());
    	//这里采用IP解析超时，但暂时进行限制。
    	if (!checkDNSResolve(u.getHost(), 3000)) {
    		throw new UnknownHostException("Faile to resolve " + u.getHost() + " in 3 seconds");
    	}
    	
		Logger.d("connect to: " + url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(options.connTimeout);
		conn.setReadTimeout(options.socketTimeout);
		//允许输出
		conn.setDoOutput(true);
		//允许输入
		conn.setDoInput(true);
		conn.setRequestMethod("POST"); 
		
		if (headers != null) {
			for (Header hdr : headers) {
				conn.setRequestProperty(hdr.getName(), hdr.getValue());
			}
		}
		//设置请求类型等相关头
		Header h = entity.getContentType();
		// The entity's own Content-Type and Content-Encoding headers are copied onto the request
		// when the entity provides them.
		if (h != null) {
			conn.setRequestProperty(h.getName(), h.getValue());
		}
		
		h = entity.getContentEncoding();
		if (h != null) {
			conn.setRequestProperty(h.getName(), h.getValue());
		}
		
		// This is applied after the entity's header, so an explicit contentType argument overrides
		// the entity's Content-Type.
		if (contentType != null) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		
		// Opening the output stream starts the request, so every request property must be set
		// before this line.
		OutputStream doutput = conn.getOutputStream();
        // The entity's content is copied in full before the status is read. getResponseCode, on
        // the following lines, completes the exchange.
        IOUtils.streamCopy(entity.getContent(), doutput);
        
        //开始连接
        options.respStatus = conn.getResponseCode();
        //Response header
        options.respHeaders = conn.getHeaderFields();
        
        // As with GET, an error status makes getInputStream throw IOException after respStatus and
        // respHeaders have been recorded.
        InputStream is = conn.getInputStream();
		String result = null;
		
		if (os == null) {
			//如果没有指定保存结果的输出流，则直接输出为字符串
			//1. 获取返回的字符集
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			String charset = getCharSet(conn, defaultCharset);
			Logger.d("charset = " + charset);
			IOUtils.streamCopy(is, baos);
			result = new String(baos.toByteArray(), charset);
		} else {
			IOUtils.streamCopy(is, os);
		}		
		return result;
	}
	
	public static String getCharSet(URLConnection conn) throws IOException {
		return getCharSet(conn, "UTF-8");
	}
	
	public static String getCharSet(URLConnection conn, String defaultCharset) throws IOException {
		// A null default falls back to UTF-8, matching the one-argument overload.
		if (defaultCharset == null) {
			//默认为UTF-8
			defaultCharset = "UTF-8";
		}
		String charset = null;
		//1. 获取返回的字符集
		String contentType = conn.getContentType();
		if (contentType != null) {
			HeaderValueParser parser = new BasicHeaderValueParser();
			// The header may hold several comma-separated elements, and only the first element's
			// charset parameter is used.
			HeaderElement[] headers = BasicHeaderValueParser.parseElements(contentType, parser);
			if (headers.length > 0) {
				NameValuePair nvp = headers[0].getParameterByName("charset");
				if (nvp != null) {
					charset = nvp.getValue();
				}
			}
		}
		if (charset == null) {
			//2. 未找到返回的字符集时，HTTP连接采用默认字符集
			if (conn instanceof HttpURLConnection) {
				// Only HTTP connections fall back to the default charset. Other URLConnection
				// types without a declared charset raise IOException.
				charset = defaultCharset;
			} else {
				throw new IOException("Unabled to determine character encoding");
			}
		}
		return charset;
	}
	
	public static boolean syncWaitForNetworkConnect() {
		// Uses the current application context, checks the active network, and waits with no time
		// limit.
		return syncWaitForNetworkConnect(SysUtils.currentApplication(), null, 0L);
	}
	
	/**
	 * A timeOut of 0 makes Object.wait block with no limit, so the no-argument overload waits
	 * until a connectivity broadcast reports a connection. A null netType checks the active
	 * network. The broadcast is handled on a thread of its own, so any thread may wait, the main
	 * thread included.
	 */
	public static boolean syncWaitForNetworkConnect(final Context ctx, final Integer netType, final long timeOut) {
		boolean connected = false;
		// When a connection already exists, this fast path returns without registering any
		// receiver.
		if (isConnected(ctx, netType)) {
			connected = true;
		} else {
			final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			final BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (isConnected(context, netType)) {
						// notifyAll runs under the same monitor that the waiting thread holds, so
						// it wakes that thread.
						synchronized (filter) {
							filter.notifyAll();
							try {
								// The receiver removes itself after the first connected broadcast.
								// The later unregister in the waiting thread then throws
								// IllegalArgumentException, which that code catches.
								context.unregisterReceiver(this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			// The broadcast runs on this thread's looper rather than the waiting thread, so the
			// receiver can still run while the waiter is blocked.
			HandlerThread receiverThread = new HandlerThread("syncWaitForNetworkConnect");
			receiverThread.start();
			ctx.registerReceiver(receiver, filter, null, new Handler(receiverThread.getLooper()));
			synchronized (filter) {
				try {
					// A broadcast handled before this lock was taken has already notified, so the
					// state is checked again under the lock.
					if (!isConnected(ctx, netType)) {
						// timeOut is in milliseconds, and 0 means wait with no limit.
						filter.wait(timeOut);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag so callers further up the stack can still see
					// the interrupt.
					Thread.currentThread().interrupt();
				}
			}
			try {
				// Removed here when the wait ended without the receiver removing itself.
				ctx.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
			// Stops the looper thread so that each call does not leave a thread running.
			receiverThread.quit();
			// The result is read fresh, so a timeout or interrupt still reports the real current
			// state.
			connected = isConnected(ctx, netType);
		}
		return connected;
	}
	
	public static boolean isConnected() {
		return isConnected(SysUtils.currentApplication(), null);
	}
	
	/**
	 * netType is a ConnectivityManager network type constant, and null means the active network. A
	 * missing NetworkInfo counts as not connected.
	 */
	public static boolean isConnected(Context ctx, Integer netType) {
		ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = true;
		if (netType != null) {
			NetworkInfo info = conn.getNetworkInfo(netType);
			connected = (info != null && info.isConnected());
		} else {
			NetworkInfo info = conn.getActiveNetworkInfo();
			connected = (info != null && info.isConnected());
		}
		return connected;
	}
	
	//默认开启DNS检测
	public static boolean sEnableDNSChceck = true;
	
	/**
	 * The cached pool creates threads as needed and reuses idle ones across lookups.
	 */
	private static ExecutorService sPool = Executors.newCachedThreadPool();

	/**
	 * Returns true when the check is disabled. It returns false on a null address, interrupt,
	 * execution failure or timeout. For example, with timeOut 3000 and a lookup taking 5 seconds,
	 * get throws TimeoutException, the future is cancelled with interruption, and the result is
	 * false.
	 */
	public static boolean checkDNSResolve(String host, int timeOut) {
		boolean ret = true;
		if (sEnableDNSChceck) {
			//DNS解析判断可能耗时，直接开始检测
			Future<InetAddress> dns = sPool.submit(new DNSChecker(host));
			try {
		    	InetAddress address = dns.get(timeOut, TimeUnit.MILLISECONDS);
		    	ret = (address != null);
			} catch (InterruptedException e) {
				e.printStackTrace();
				ret = false;
			} catch (ExecutionException e) {
				e.printStackTrace();
				ret = false;
			} catch (TimeoutException e) {
				e.printStackTrace();
				ret = false;
				//解析超时，尝试取消
				dns.cancel(true);
			}
		}
		return ret;
	}
}
