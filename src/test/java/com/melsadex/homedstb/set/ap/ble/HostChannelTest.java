/*
 * Drives MainActivity and ApSettingEvent against JSartMessager, whose posted() list records
 * messages sent to the host and whose deliver() feeds a host message back. Posts wait for the
 * connect message. The tests cover the province and operator lookup (a GBK page served locally
 * through the proxy port), the reboot confirmation, the upgrade restart dialog and UPnP discovery
 * over a local SSDP responder. start() clears the bound proxy and the post list so that each
 * activity binds afresh.
 */
package com.melsadex.homedstb.set.ap.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.vgate.manager.MainActivity;
import com.melsadex.vgate.ui.R;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import libpolua.JSartMessager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** IndexActivity (as MainActivity) with the Lua host stand-in: ISP lookup, router channel, UPnP, restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class HostChannelTest {

	private static final String CONNECT = "{\"connect\":true}";
	private final List<String> posted = JSartMessager.posted();
	/**
	 * Written on the test thread and read on the server's handler thread, hence volatile.
	 */
	private volatile String page;

	private Activity start() {
		ApSettingEvent.JSartMessagerProxy.instance = null;
		posted.clear();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about 5 s in all, and idles the main looper after
	 * each sleep so callbacks posted from other threads run; the final assert fails the test if
	 * the condition never held.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void idle1s() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A fake gateway: description at /d, SOAP answer at /c; any other path (the proxied ip138 GET) the page in GBK. */
	private HttpServer serve(String desc, String soap) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			// Only /d and /c use desc and soap, so serve(null, null) works only while neither path
			// is requested; the page is sent as GBK, so the app has to decode GBK for the expected
			// texts to match.
			byte[] b = path.equals("/d") ? desc.getBytes("UTF-8") : path.equals("/c") ? soap.getBytes("UTF-8") : page.getBytes("GBK");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		return s;
	}

	/**
	 * Builds row i fresh from the adapter and joins the texts of the given views, each followed by
	 * '|', so an empty text shows as '||'.
	 */
	private static String row(ListView lv, int i, int... ids) {
		View v = lv.getAdapter().getView(i, null, lv);
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(((TextView) v.findViewById(id)).getText()).append('|');
		}
		return sb.toString();
	}

	/** Waits for the areacode post of the page, then gives row 0 and the in-use text of row i. */
	private String ip138(Activity a, int i) throws Exception {
		String areacode = new JSONObject().put("act", "areacode").put("mini", page).toString();
		await(() -> posted.contains(areacode));
		ListView lv = a.findViewById(R.id.ip138_listview);
		// For example, the first page gives row 0's name, tel and empty val, then the in-use text
		// of row 3.
		return row(lv, 0, R.id.list_ip138_name, R.id.list_ip138_tel, R.id.list_ip138_val) + row(lv, i, R.id.list_ip138_val);
	}

	/**
	 * Clearing the posts makes the next ip138() wait for this page's areacode; the connectivity
	 * broadcast makes the activity look the page up again.
	 */
	private void reload(Activity a, String text) {
		page = text;
		posted.clear();
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void ip138PageMarksProvinceAndOperatorThenSendsAreacode() throws Exception {
		page = "来自：江苏省南京市 移动";
		HttpServer s = serve(null, null);
		// Points the proxy port at the local server so that the proxied GET lands on it; the
		// finally sets it back to 9.
		System.setProperty("http.proxyPort", "" + s.getAddress().getPort());
		try {
			Activity a = start();
			JSartMessager.deliver(CONNECT);
			View wifi = a.findViewById(R.id.getwifi);
			assertEquals("江苏广电网络、江苏无锡有线|96296||正在使用|", ip138(a, 3));
			// The first page also sets the add-wifi panel background from jiangsuyouxian and hides
			// getwifi; the third page shows getwifi again.
			assertEquals(R.drawable.jiangsuyouxian, shadowOf(a.findViewById(R.id.lay_add_wifi).getBackground()).getCreatedFromResId());
			assertEquals(View.GONE, wifi.getVisibility());
			reload(a, "来自：北京市 电信");
			assertEquals("北京歌华有线|96196||正在使用|", ip138(a, 1));
			reload(a, "来自：上海市");
			// On the third page, row 0's val holds the in-use text and row 3's val is empty.
			assertEquals("东方有线|96877|正在使用||", ip138(a, 3));
			assertEquals(View.VISIBLE, wifi.getVisibility());
		} finally {
			System.setProperty("http.proxyPort", "9");
			s.stop(0);
		}
	}

	@Test
	public void postsWaitForConnectThenGoStraightAndRestartAsksFirst() {
		Activity a = start();
		idle1s();
		assertTrue(posted.isEmpty());
		JSartMessager.deliver(CONNECT);
		// On connect the waiting posts go out in this order, exactly three of them.
		assertEquals(Arrays.asList("{\"act\":\"uiversion\",\"mini\":\"true\"}", "{\"act\":\"forground\"}",
				"{\"act\":\"listProperty\",\"filter\":\"ro.product\"}"), posted);
		posted.clear();
		// Each round opens the route-state dialog: cancel comes first and posts nothing, then
		// confirm posts the single reboot.
		for (int button : new int[] { R.id.input_cancel, R.id.input_comfim }) {
			a.findViewById(R.id.lay_route_state).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			d.findViewById(button).performClick();
		}
		assertEquals(Arrays.asList("{\"act\":\"reboot\"}"), posted);
	}

	@Test
	public void eachStartBindsAfreshAndDiscoversOnEveryForeground() {
		String fg = "{\"act\":\"forground\"}";
		ApSettingEvent.JSartMessagerProxy.instance = null;
		posted.clear();
		ApSettingEvent ev = new ApSettingEvent(RuntimeEnvironment.getApplication());
		ev.post(fg);
		ev.start();
		ev.stop();
		ev.post(fg);
		ev.start();
		ev.post(fg);
		ev.post(fg);
		// the host's connect reaches the second binding, which posts what waited for it
		JSartMessager.deliver(CONNECT);
		// Four posts were made: one before any start, one after stop and two after the second
		// start. The connect yields exactly three.
		assertEquals(Arrays.asList(fg, fg, fg), posted);
		ev.stop();
	}

	@Test
	public void upgradeBroadcastAsksToRestart() {
		Activity a = start();
		LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.melsadex.upgrade.restart.apk.ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("检测到升级，是否重启应用？？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void upnpGatewayIsListedOrNoneShown() throws Exception {
		// A minimal description with maker, model name, model number and one WANIPConnection
		// service whose control URL /c returns the external address.
		String desc = "<root><device><manufacturer>Acme</manufacturer><modelName>GW-1</modelName><modelNumber>V2</modelNumber>"
				+ "<serviceList><service><serviceType>urn:schemas-upnp-org:service:WANIPConnection:1</serviceType>"
				+ "<controlURL>/c</controlURL></service></serviceList></device></root>";
		HttpServer s = serve(desc, "<Envelope><NewExternalIPAddress>10.1.2.3</NewExternalIPAddress></Envelope>");
		// The SSDP responder binds a free loopback port, and the app learns that port from
		// upnp.ssdp.port.
		DatagramSocket ssdp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			byte[] r = ("HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.1:" + s.getAddress().getPort() + "/d\r\n\r\n").getBytes();
			try {
				// Answers every received datagram with a LOCATION header pointing at /d, sent back
				// to the sender; closing the socket in the finally makes receive throw, which ends
				// the thread.
				for (DatagramPacket p = new DatagramPacket(new byte[512], 512);; ssdp.send(new DatagramPacket(r, r.length, p.getSocketAddress()))) {
					ssdp.receive(p);
				}
			} catch (Exception e) {
			}
		}).start();
		System.setProperty("upnp.ssdp.port", "" + ssdp.getLocalPort());
		try {
			Activity a = start();
			idle1s();
			ListView lv = a.findViewById(R.id.upnp_listview);
			await(() -> lv.getAdapter() != null);
			// Columns are model name, manufacturer, external address from the SOAP reply and model
			// number.
			assertEquals("GW-1|Acme|10.1.2.3|V2|", row(lv, 0, R.id.upnp_name, R.id.upnp_factory, R.id.upnp_ip, R.id.upnp_version));
		} finally {
			System.clearProperty("upnp.ssdp.port");
			ssdp.close();
			s.stop(0);
		}
		// With the server stopped and the property cleared, a new start finds no gateway and shows
		// no_upnp_info1.
		Activity a = start();
		TextView none = a.findViewById(R.id.upnu_info_null);
		idle1s();
		await(() -> none.getText().toString().equals(a.getString(R.string.no_upnp_info1)));
	}
}
