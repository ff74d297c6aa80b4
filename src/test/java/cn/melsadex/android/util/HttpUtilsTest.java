/*
 * Tests HttpUtils against a JDK HttpServer running in the same process on a local port chosen at
 * random, and against Robolectric's connectivity shadows. getAndPost covers four things: how the
 * charset is chosen, how status and headers are captured in a RequestContext, an error status, and
 * a failed DNS lookup. The three wait tests check that syncWaitForNetworkConnect looks at the
 * network type it was asked for, that it catches a connection arriving right after its receiver is
 * registered, and that it wakes on a broadcast while the main thread is blocked in it.
 */
package cn.melsadex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Test
	public void getAndPost() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back from srv.getAddress() below.
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			boolean post = "POST".equals(ex.getRequestMethod());
			// A POST gets its own body echoed back; a GET always receives the test string encoded
			// as GBK.
			byte[] body = post ? ex.getRequestBody().readAllBytes() : "中文".getBytes("GBK");
			// Only /gbk declares its charset; /plain sends the same GBK bytes with no charset.
			if (path.equals("/gbk")) {
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=GBK");
			}
			// Echoes the request's X-Token and Content-Type in one response header, so the headers
			// the client sent can be checked from the response.
			ex.getResponseHeaders().set("Echo", ex.getRequestHeaders().getFirst("X-Token")
					+ "|" + ex.getRequestHeaders().getFirst("Content-Type"));
			// /404 returns 404; otherwise a POST returns 201 and a GET returns 200.
			ex.sendResponseHeaders(path.equals("/404") ? 404 : post ? 201 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		srv.start();
		String base = "http://127.0.0.1:" + srv.getAddress().getPort();
		try {
			// The body decodes correctly even though UTF-8 is passed, so the charset from the
			// response header takes precedence over the default.
			assertEquals("中文", HttpUtils.syncGet(base + "/gbk", null, "UTF-8"));
			// The three-argument syncGet records its status in the shared DEFAULT_CONTEXT.
			assertEquals(200, HttpUtils.DEFAULT_CONTEXT.respStatus);
			// With no charset in the response, the GBK default passed in is what decodes the body.
			assertEquals("中文", HttpUtils.syncGet(base + "/plain", null, "GBK"));

			HttpUtils.RequestContext ctx = new HttpUtils.RequestContext();
			String r = HttpUtils.syncPost(ctx, base + "/echo", new Header[] {new BasicHeader("X-Token", "t")},
					new StringEntity("a=1", ContentType.APPLICATION_FORM_URLENCODED), null, null, null);
			assertEquals("a=1", r);
			assertEquals(201, ctx.respStatus);
			// A StringEntity with the form content type sends ISO-8859-1 as its charset, as the
			// echoed header shows.
			assertEquals("t|application/x-www-form-urlencoded; charset=ISO-8859-1", ctx.respHeaders.get("Echo").get(0));
			// an error status is kept although reading the body fails
			try {
				HttpUtils.syncGet(ctx, base + "/404", null, null, null);
				fail();
			} catch (IOException e) {
				assertEquals(404, ctx.respStatus);
			}
			// checkDNSResolve fails the lookup; no status is left behind
			try {
				// The .invalid top-level domain is reserved and never resolves, so the request
				// fails before reaching any server.
				HttpUtils.syncGet(ctx, "http://no-such-host.invalid/", null, null, null);
				fail();
			} catch (UnknownHostException e) {
				assertEquals(-1, ctx.respStatus);
				// The headers captured by the earlier /404 request on the same context are cleared
				// as well.
				assertNull(ctx.respHeaders);
			}
		} finally {
			srv.stop(0);
		}
	}

	@Test
	public void waitChecksTheAskedNetwork() {
		// the active network is up, the wired one is not: the wait ends false at its timeout
		assertTrue(HttpUtils.isConnected());
		assertFalse(HttpUtils.syncWaitForNetworkConnect(RuntimeEnvironment.getApplication(),
				ConnectivityManager.TYPE_ETHERNET, 100));
	}

	@Test
	public void connectionJustBeforeTheWaitEndsIt() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// the wired network comes up, and its broadcast is handled, right after the receiver is
		// registered and before the waiting thread takes the lock
		final Context ctx = new ContextWrapper(app) {
			@Override
			public Intent registerReceiver(BroadcastReceiver r, IntentFilter f, String p, Handler h) {
				Intent i = super.registerReceiver(r, f, p, h);
				Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(
						ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
								ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
				// onReceive runs on the waiting thread itself, so the broadcast is handled before
				// registerReceiver returns to the waiter.
				r.onReceive(this, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
				return i;
			}
		};
		FutureTask<Boolean> wait = new FutureTask<>(
				() -> HttpUtils.syncWaitForNetworkConnect(ctx, ConnectivityManager.TYPE_ETHERNET, 0));
		Thread t = new Thread(wait);
		// The thread is a daemon, so a wait that never ends cannot keep the JVM alive after get
		// gives up at 5 s.
		t.setDaemon(true);
		t.start();
		assertTrue(wait.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void waitOnTheMainThreadHearsTheConnection() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// the wired network comes up while the main thread waits
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(
					ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}).start();
		long begin = System.currentTimeMillis();
		assertTrue(HttpUtils.syncWaitForNetworkConnect(app, ConnectivityManager.TYPE_ETHERNET, 5000));
		// woken by the broadcast, not by the end of its timeout
		assertTrue(System.currentTimeMillis() - begin < 4000);
	}
}
