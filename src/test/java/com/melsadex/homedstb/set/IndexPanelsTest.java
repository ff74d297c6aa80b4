/*
 * Builds MainActivity, held as an IndexActivity, and gives its start message one second to run.
 * The tests then feed host JSON through JSartMessager.deliver and fake networks through the
 * ConnectivityManager shadows, and check what the panels show: address fields from link
 * properties, net-info texts, the QR image and tips, route icons and texts, the connected-device
 * list, system property rows, and the focus frame moving under D-pad presses. start() uses
 * reflection to clear a static proxy instance before setup, so each test hooks the host's replies
 * afresh. The helpers read texts, background resource ids and visibilities by view id.
 */
package com.melsadex.homedstb.set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melsadex.android.util.ViewGroupSelector;

import com.melsadex.homedstb.set.utils.CurrentConectAdapter;
import com.melsadex.homedstb.set.utils.CurrentConnectItem;
import com.melsadex.vgate.manager.MainActivity;
import com.melsadex.vgate.ui.R;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import libpolua.JSartMessager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** Host messages and networks reaching IndexActivity's panels, and the focus frame over them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class IndexPanelsTest {
	private ActivityController<MainActivity> c;
	private IndexActivity a;

	@Before
	public void build() {
		c = Robolectric.buildActivity(MainActivity.class);
	}

	/** Starts as MainActivity does; after 1 s MSG_START has hooked the host's replies to parse(). */
	private IndexActivity start() throws Exception {
		// The proxy's instance field is static, so set(null, null) clears any value left by an
		// earlier test before setup creates a new one.
		Field instance = Class.forName("com.melsadex.homedstb.set.ap.ble.ApSettingEvent$JSartMessagerProxy").getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		a = c.setup().get();
		idle(1000);
		return a;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String texts(View root, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			b.append(((TextView) root.findViewById(id)).getText()).append('|');
		}
		return b.toString();
	}

	private String texts(int... ids) {
		return texts(a.getWindow().getDecorView(), ids);
	}

	private static int res(Drawable d) {
		// Drawables are compared by the resource id they were created from, as recorded by
		// Robolectric's shadow.
		return shadowOf(d).getCreatedFromResId();
	}

	private int bg(int id) {
		return res(a.findViewById(id).getBackground());
	}

	private String vis(int... ids) {
		String s = "";
		for (int id : ids) {
			// The visibility ints are joined with spaces; 0 is VISIBLE and 8 is GONE.
			s += a.findViewById(id).getVisibility() + " ";
		}
		return s;
	}

	private static void net(ConnectivityManager cm, int id, int type, String name, String addr, String gw, String dns) throws Exception {
		Network n = ShadowNetwork.newInstance(id);
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		// The factory call above takes no type name, so mTypeName is set by reflection.
		ReflectionHelpers.setField(ni, "mTypeName", name);
		shadowOf(cm).addNetwork(n, ni);
		LinkProperties lp = new LinkProperties();
		// The IPv6 address is added first, so the panel has to pick the IPv4 address rather than
		// simply the first one.
		lp.addLinkAddress(new LinkAddress("fe80::1/64"));
		lp.addLinkAddress(new LinkAddress(addr));
		// A route that is not the default; the gateway shown must come from the default route
		// alone.
		lp.addRoute(new RouteInfo(new IpPrefix("172.16.0.0/12"), InetAddress.getByName("10.9.9.9")));
		if (gw != null) {
			lp.addRoute(new RouteInfo(InetAddress.getByName(gw)));
			lp.addDnsServer(InetAddress.getByName(dns));
			// A second DNS server; only the first one appears in the panel.
			lp.addDnsServer(InetAddress.getByName("9.9.9.9"));
		}
		shadowOf(cm).setLinkProperties(n, lp);
	}

	@Test
	public void addressPanelsFromLinkProperties() throws Exception {
		// The activity is created but not yet set up, so these networks exist before the activity
		// reads them.
		ConnectivityManager cm = c.get().getSystemService(ConnectivityManager.class);
		net(cm, 100, ConnectivityManager.TYPE_WIFI, "WIFI", "192.168.1.23/24", "192.168.1.1", "192.168.1.2");
		net(cm, 101, ConnectivityManager.TYPE_ETHERNET, "ETHERNET", "10.0.0.5/16", "10.0.0.1", "10.0.0.2");
		start();
		assertEquals("192.168.1.23|255.255.255.0|192.168.1.1|192.168.1.2|",
				texts(R.id.net_ip_wifi, R.id.net_mask_wifi, R.id.net_route_wifi, R.id.net_dns_wifi));
		assertEquals("10.0.0.5|255.255.0.0|10.0.0.1|10.0.0.2|", texts(R.id.net_ip, R.id.net_mask, R.id.net_route, R.id.net_dns));
		// a later network without default route and DNS shows them empty, not the previous network's
		net(cm, 102, ConnectivityManager.TYPE_WIFI, "WIFI", "192.168.2.7/24", null, null);
		// Re-reads the networks; the third network is Wi-Fi, so its values replace the Wi-Fi
		// fields.
		a.getDefaultIpAddresses();
		idle(100);
		assertEquals("192.168.2.7|||", texts(R.id.net_ip_wifi, R.id.net_route_wifi, R.id.net_dns_wifi));
		// Twenty one-bits fill the first two octets and the top four bits of the third, giving
		// 255.255.240.0.
		assertEquals("255.255.240.0", IndexActivity.calcMaskByPrefixLength(20));
		// The int is read low byte first, so the bytes C0, A8, 01, FE give 192.168.1.254.
		assertEquals("192.168.1.254", IndexActivity.intIP2StringIP(0xFE01A8C0));
		// 130 AND 128 is 128, so the host bits of the last octet are cleared.
		assertEquals("192.168.200.128", a.calcSubnetAddress("192.168.200.130", "255.255.255.128"));
	}

	@Test
	public void netInfoKeepsTextOfMissingKeys() throws Exception {
		start();
		// All nine fields are sent first, then a reply with only version; the other eight keep
		// their text, and a message without act changes nothing.
		JSartMessager.deliver("{\"act\":\"query_netinfo\",\"model\":\"M\",\"version\":\"V\",\"visitor_ssid\":\"G\",\"pwd\":\"P\","
				+ "\"encrypt\":\"E\",\"home_ssid\":\"H\",\"caid\":\"C\",\"mac\":\"A\",\"sn\":\"S\"}");
		JSartMessager.deliver("{\"act\":\"query_netinfo\",\"version\":\"V2\"}");
		JSartMessager.deliver("{\"model\":\"X\"}");
		assertEquals("M|V2|G|P|E|H|C|A|S|", texts(R.id.net_info1, R.id.net_info2, R.id.net_info3, R.id.net_info4,
				R.id.net_info5, R.id.net_info6, R.id.net_info7, R.id.net_info8, R.id.net_info9));
	}

	@Test
	public void qrReplySetsCodeAndTips() throws Exception {
		start();
		ImageView qr = a.findViewById(R.id.scan_img);
		Drawable old = qr.getDrawable();
		// An empty tips string leaves the add_wifi_please text in place.
		JSartMessager.deliver("{\"act\":\"query_qr\",\"QRcode\":\"WIFI:S:home;;\",\"tips\":\"\"}");
		assertNotSame(old, qr.getDrawable());
		assertEquals(a.getString(R.string.add_wifi_please) + "|", texts(R.id.getwifi));
		JSartMessager.deliver("{\"act\":\"query_qr\",\"QRcode\":\"a\",\"tips\":\"Scan me\"}");
		// old is taken after the "a" reply, so the check shows that the "b" code alone redraws the
		// image; a reply without tips keeps "Scan me".
		old = qr.getDrawable();
		JSartMessager.deliver("{\"act\":\"query_qr\",\"QRcode\":\"b\"}");
		assertNotSame(old, qr.getDrawable());
		assertEquals("Scan me|", texts(R.id.getwifi));
	}

	@Test
	public void routeInfoSetsIconsAndTexts() throws Exception {
		start();
		// tvConnect arrives as a boolean and isInternet as the string "true", and both count as
		// true; in the second reply, "no" and false both count as false.
		JSartMessager.deliver("{\"act\":\"route_info\",\"tvConnect\":true,\"isInternet\":\"true\"}");
		assertEquals(R.drawable.top_net_info, bg(R.id.top_net_info_img));
		assertEquals(R.drawable.router2, bg(R.id.router2));
		// When connected, router5, router6 and router61 are hidden (8) and router7 is shown (0);
		// the second reply reverses this.
		assertEquals("8 8 8 0 ", vis(R.id.router5, R.id.router6, R.id.router61, R.id.router7));
		String ok = a.getString(R.string.route_state_ok) + "|";
		assertEquals(ok + ok + a.getString(R.string.route_device_ipanel) + "|",
				texts(R.id.internet_state_info, R.id.all_route_info, R.id.tvnet_state_info));
		JSartMessager.deliver("{\"act\":\"route_info\",\"tvConnect\":\"no\",\"isInternet\":false}");
		assertEquals(R.drawable.top_net_info1, bg(R.id.top_net_info_img));
		assertEquals(R.drawable.router2_unkonw, bg(R.id.router2));
		assertEquals("0 0 0 8 ", vis(R.id.router5, R.id.router6, R.id.router61, R.id.router7));
		String fail = a.getString(R.string.route_state_fail) + "|";
		assertEquals(fail + fail + a.getString(R.string.route_device_unlink) + "|",
				texts(R.id.internet_state_info, R.id.all_route_info, R.id.tvnet_state_info));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void devicesParsedAndIconsByPowerAndLink() throws Exception {
		start();
		// Three devices are sent, the last with only a name; the parsed list ends up with two
		// entries, so that last one is dropped.
		JSartMessager.deliver("{\"act\":\"query_dhcpclient\",\"devices\":["
				+ "{\"name\":\"tv\",\"ip\":\"192.168.1.5\",\"mode\":\"wireless\",\"mac\":\"m1\",\"online\":\"true\",\"time\":\"5\",\"power\":\"3\"},"
				+ "{\"name\":\"pc\",\"ip\":\"192.168.1.6\",\"mode\":\"wired\",\"mac\":\"m2\",\"online\":\"false\",\"time\":\"9\",\"power\":\"0\"},"
				+ "{\"name\":\"half\"}]}");
		// A reply without devices leaves the parsed list as it was.
		JSartMessager.deliver("{\"act\":\"query_dhcpclient\"}");
		Field f = IndexActivity.class.getDeclaredField("currentConnectList");
		f.setAccessible(true);
		// The private list is copied out by reflection, so the two items added below do not change
		// the activity's own list.
		List<CurrentConnectItem> list = new ArrayList<CurrentConnectItem>((List<CurrentConnectItem>) f.get(a));
		assertEquals(2, list.size());
		list.add(item("wireless", "true", "7"));
		list.add(item("wired", "true", "0"));
		CurrentConectAdapter ad = new CurrentConectAdapter(a, list);
		// Expected icons: tv (wireless, online, power 3) gives net_wifi3; pc (wired, offline)
		// gives net_eth0; the added wireless item with power 7 gives net_wifi0; the added online
		// wired item gives net_eth1.
		int[] icons = {R.drawable.net_wifi3, R.drawable.net_eth0, R.drawable.net_wifi0, R.drawable.net_eth1};
		for (int i = 0; i < icons.length; i++) {
			View row = ad.getView(i, null, null);
			assertEquals(icons[i], res(((ImageView) row.findViewById(R.id.list_item_online)).getBackground()));
			if (i == 1) {
				assertEquals("pc|m2|9|192.168.1.6|", texts(row, R.id.list_item_name, R.id.list_item_mac, R.id.list_item_time, R.id.list_item_ip));
			}
		}
	}

	private static CurrentConnectItem item(String mode, String online, String power) {
		CurrentConnectItem i = new CurrentConnectItem();
		i.setEthTxt(mode);
		i.setOnOffTxt(online);
		i.setPower(power);
		return i;
	}

	@Test
	public void propertyRowsHoldValues() throws Exception {
		// Only the model property is overridden; ro.product.none stays unset, so its value cell is
		// empty.
		ShadowSystemProperties.override("ro.product.model", "STB-9");
		start();
		// The value lists property names separated by '|', and each name gets one row.
		JSartMessager.deliver("{\"act\":\"listProperty\",\"value\":\"ro.product.model|ro.product.none\"}");
		ListAdapter ad = ((ListView) a.findViewById(R.id.prop_listview)).getAdapter();
		assertEquals(2, ad.getCount());
		assertEquals("ro.product.model|STB-9|", texts(ad.getView(0, null, null), R.id.list_prop_name, R.id.list_prop_val));
		assertEquals("ro.product.none||", texts(ad.getView(1, null, null), R.id.list_prop_name, R.id.list_prop_val));
	}

	@Test
	public void focusFrameDrawnOverFocusedView() throws Exception {
		// Leaves touch mode so that focus and the frame behave as they do with D-pad input.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		start();
		// selectorFrame and mViewGroupSelector are fields of the activity, read directly.
		ViewGroup host = a.selectorFrame;
		ViewGroupSelector.ISelectorHost h = a.mViewGroupSelector.getSelectorHost();
		View in = a.findViewById(R.id.top_net_info_txt);
		View out = a.findViewById(R.id.lay_route_state);
		// After start, the route-state panel holds focus.
		assertSame(out, a.getWindow().getDecorView().findFocus());
		focus(in);
		// Focusing top_net_info_txt makes the selector drawable one_px instead of the focus2 that
		// the panels get.
		assertEquals(R.drawable.one_px, res(h.getSelector(h.getSelectorView(host))));
		focus(out);
		Canvas canvas = new Canvas(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
		// D-pad RIGHT walks the panels in their order; each is framed and on screen, and none moves
		int[] panels = {R.id.lay_route_state, R.id.lay_add_wifi, R.id.lay_ip138_info, R.id.lay_net_info, R.id.lay_m,
				R.id.lay_stb_info, R.id.lay_upnp_info};
		for (int id : panels) {
			out = a.findViewById(id);
			assertSame(out, a.getWindow().getDecorView().findFocus());
			assertSame(out, h.getSelectorView(host));
			Drawable d = h.getSelector(out);
			assertEquals(R.drawable.focus2, res(d));
			int left = out.getLeft();
			// Four draws 300 ms apart give any animation started by the focus move time to run
			// before positions are compared.
			for (int i = 0; i < 4; i++) {
				a.getWindow().getDecorView().draw(canvas);
				idle(300);
			}
			assertEquals(left, out.getLeft());
			Rect r = new Rect(0, 0, out.getWidth(), out.getHeight());
			// Converts the panel's bounds into host coordinates, the space the selector's bounds
			// are in.
			host.offsetDescendantRectToMyCoords(out, r);
			assertFalse(r.isEmpty());
			assertTrue(d.getBounds() + " over " + r, d.getBounds().contains(r));
			assertTrue(new Rect(0, 0, host.getWidth(), host.getHeight()).contains(r));
			// RIGHT moves focus to the next panel in the array for the next pass; after the last
			// panel the key is pressed again but its result is not checked.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	private static void focus(View v) {
		// The view is made focusable in both modes, so requestFocus can succeed in either touch
		// mode.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		assertTrue(v.requestFocus());
	}
}
