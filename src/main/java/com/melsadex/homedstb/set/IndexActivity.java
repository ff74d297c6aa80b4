/*
 * Shows a network status screen: wired and Wi-Fi addresses, a QR code, a carrier list picked from
 * a lookup page, UPnP gateways and system properties. Data comes from three places: the platform
 * network APIs (getDefaultIpAddresses and getLocalIpAddress), an HTTP page that httpGET reads on a
 * worker thread, and JSON replies from an ApSettingEvent that parse routes by their act field.
 * Background work and replies store results in static fields and send numbered messages to
 * msgHandler, which updates the views on the main thread. onCreate must run first to set context,
 * cm and apEvent, because onResume uses them to start the address scan, the lookup and, one second
 * later, the ApSettingEvent requests. Leaving the screen posts a background notice and ends the
 * process.
 */
package com.melsadex.homedstb.set;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.util.ViewGroupSelector;
import cn.melsadex.android.widget.SelectorFrameLayout;

import com.google.zxing.WriterException;
import com.melsadex.homedstb.set.ap.ble.ApSettingEvent;
import com.melsadex.homedstb.set.utils.CurrentConectAdapter;
import com.melsadex.homedstb.set.utils.CurrentConnectItem;
import com.melsadex.homedstb.set.utils.CustomScrollView;
import com.melsadex.homedstb.set.utils.Ip138InfoAdapter;
import com.melsadex.homedstb.set.utils.Ip138InfoItem;
import com.melsadex.homedstb.set.utils.NetInfoItem;
import com.melsadex.homedstb.set.utils.PropInfoAdapter;
import com.melsadex.homedstb.set.utils.PropInfoItem;
import com.melsadex.homedstb.set.utils.UpnpInfoAdapter;
import com.melsadex.homedstb.set.utils.UpnpInfoItem;
import com.melsadex.homedstb.set.view.AskForSureDialog;
import com.melsadex.join.zxing.qrcode.QRCodeEncoder;
import com.melsadex.vgate.ui.R;

import ipanel.join.widget.TxtView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity 
{
	private static String TAG=IndexActivity.class.getSimpleName();
	/**
	 * Holds the text of the last chunk read from the lookup page. httpGET writes it on its worker
	 * thread, and MSG_SENDIP138 forwards it.
	 */
	private static String str_ip138="";
	/**
	 * Set by setRouteInfo from tvConnect. isInternet likewise keeps its last value when a reply
	 * lacks isInternet.
	 */
	private static boolean isIpanel=false;
	private static boolean isInternet=false;
	/**
	 * Stays "0000" unless loadUpdateTime reads update.txt.
	 */
	private static String updateTime="0000";
	/**
	 * Connection type text. getDefaultIpAddresses sets it from NetworkInfo and getLocalIpAddress
	 * from the interface name; each then uses it to pick the wired or Wi-Fi group below.
	 */
	private static String net_lianjie_str="";
	/**
	 * Wired values. Both scan methods reset them to empty first, and MSG_NETWORK copies them into
	 * the views, so an address not found shows as blank.
	 */
	private static String net_ip_str="";
	private static String net_mask_str="";
	private static String net_route_str="";
	private static String net_dns_str="";
	private static String net_mac="";
	/**
	 * Wi-Fi counterparts of the wired group above, filled and shown the same way.
	 */
	private static String net_ip_wifi_str="";
	private static String net_mask_wifi_str="";
	private static String net_route_wifi_str="";
	private static String net_dns_wifi_str="";
	private static String net_wifi_mac="";
	
    private static String GUANDIAN_TEL="";
	private static String GUANGDIAN_NAME="";
	/**
	 * GUANGDIAN_PLACES, GUANGDIAN_NAMES, GUANGDIAN_PICS and GUANGDIAN_TELS are parallel arrays.
	 * Each holds 31 entries, and index i in one matches index i in the others. Index 0 is the
	 * placeholder used while no place has matched. Adding or removing an entry in one array needs
	 * the same change in all four.
	 */
	private static String [] GUANGDIAN_PLACES ={"-----","北京","天津","上海","重庆","新疆","宁夏","广西","黑龙江","吉林","辽宁","河北","山东","江苏","安徽","合肥","浙江","福建","广东","深圳","海南","云南","四川","湖南","湖北","河南","山西","太原","陕西","甘肃","江西"};
	private static String [] GUANGDIAN_NAMES ={"-----","北京歌华有线","天津广播电视网络","东方有线","重庆市有线电视","新疆广电网络","宁夏广电网络有线","广西广电网络","黑龙江网络","吉视传媒有线",
		"辽宁有线、沈阳有线","河北广电网络有线","山东有线","江苏广电网络、江苏无锡有线","安徽广电网络","合肥有线","华数有线","福建广电","广东广电网络","天威视讯","中国有线海南分公司",
		"昆广网络","四川广电网络有线","湖南省有线电视","湖北广电网络、武汉有线电视","河南有线","山西广电网络","太原有线","陕西广电网络有线","甘肃广电网络有线","江西广电网络有线"};

	/**
	 * An entry equal to R.drawable.scan_bg marks a place with no image of its own. In that case
	 * setViewNetServer keeps the QR code and tips visible.
	 */
	private static int [] GUANGDIAN_PICS ={R.drawable.scan_bg,R.drawable.beijinggehua,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.chongqingyouxian,R.drawable.scan_bg,
		   R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.liaoningyouxian,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.jiangsuyouxian,
		   R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.huashuyouxian,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.tianweishixun,R.drawable.scan_bg,R.drawable.kunguangyouxian,
		   R.drawable.scan_bg,R.drawable.hunanyouxian,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.scan_bg,R.drawable.scan_bg};

    private static String [] GUANGDIAN_TELS = {"-----","96196","96596","96877","96868","96566","96200","96335","96396","96633","96195","96888","96123","96296","96599","96533","96371","96311","96956",
		   "96933","963999","96599","96655","96531","96516","96266","96516","96511","96766","96333","96123"};
    /**
     * Shown in top_net_info_txt by initView.
     */
    private static String ver="V1.0.0";
    
	/**
	 * Filled by setCurrentDevices and cleared again in onPause.
	 */
	private List<CurrentConnectItem>currentConnectList=new ArrayList<CurrentConnectItem>();
	private List<Ip138InfoItem>ip138List=new ArrayList<Ip138InfoItem>();
	private List<PropInfoItem>propList=new ArrayList<PropInfoItem>();
	private List<UpnpInfoItem>upnpList=new ArrayList<UpnpInfoItem>();
	private List<NetInfoItem> netInfoList=new ArrayList<NetInfoItem>();
	private ListView ip138Lv,upnpLv,propLv;
	private CurrentConectAdapter currentConectAdapter;
    private Ip138InfoAdapter ip138Adapter;
    private UpnpInfoAdapter upnpAdapter;
    private PropInfoAdapter propAdapter;
    private CustomScrollView hsview;
    private IntentFilter filter;
    
    /**
     * Static and set in onCreate. getDefaultIpAddresses dereferences it, so that scan cannot run
     * before onCreate.
     */
    private static ConnectivityManager cm;
    protected SelectorFrameLayout selectorFrame;

    protected ViewGroupSelector mViewGroupSelector;
    private final int MOVE_SCREEN_WIFI = 1001;
    private final int MOVE_SCREEN_SPEED = 1002;
    private final int MOVE_SCREEN_CONTROL = 1003;
    private final int MOVE_SCREEN_INFO = 1004;
    private final int MOVE_SCREEN_BLUETOOTH = 1005;    
    
    /**
     * Message codes handled by msgHandler, sent from this class and from httpGET's worker thread.
     */
    public final static int MSG_NETINFO=1101;
    public final static int MSG_STBINFO=1102;
    public final static int MSG_START=1103;
    public final static int MOVE_DANGBEI=1104;
    public final static int MSG_NPDPINFO=1105;
    public final static int MSG_NETWORK=1106;
    public final static int MSG_GUANGDIAN=1107;
    public final static int MSG_DIANXIN=1108;
    public final static int MSG_LIANTONG=1109;
    public final static int MSG_YIDONG=1110;
    public final static int MSG_NOSERVER=1111;
    public final static int MSG_SENDIP138=1211;

	/**
	 * Index into the four GUANGDIAN arrays. httpGET sets it from the lookup page and setIp138View
	 * reads it; 0 means no place matched so far.
	 */
	private int GUANGDIAN_ID=0;
	/**
	 * Set in onCreate; getLocalIpAddress uses it to reach the Wi-Fi service.
	 */
	Context context=null;

    private TextView all_route_info;
    private TextView internet_state_info;
    private TextView tvnet_state_info;
    private TextView upnu_info_null;
	private ImageView linkImg;
	private ImageView unlinkImg1;
	private ImageView unlinkImg2;
	private ImageView unlinkImg3;
    /**
     * Created and started in onCreate. Most uses check it for null before posting.
     */
    ApSettingEvent apEvent=null;
	LocalBroadcastManager localBroadcastManager = null;
    private RelativeLayout lay_m;
    private RelativeLayout lay_route_state;
    private RelativeLayout lay_add_wifi;
    private RelativeLayout lay_net_info;
    private ImageView router2_img;
    private ImageView top_net_info_img;
    private TextView top_net_info_txt;
    private TextView net_info1;
    private TextView net_info2;
    private TextView net_info3;
    private TextView net_info4;
    private TextView net_info5;
    private TextView net_info6;
    private TextView net_info7;
    private TextView net_info8;
    private TextView net_info9;
    private TextView net_lianjie;
    private TextView net_ip;
    private TextView net_mask;
    private TextView net_route;
    private TextView net_dns;
    private TextView net_lianjie_wifi;
     private TextView net_ip_wifi;
     private TextView net_mask_wifi;
     private TextView net_route_wifi;
     private TextView net_dns_wifi;
     private TextView net_mac_wifi;
     private TextView getwifi;
	private RelativeLayout lay_upnp_info;
	
	
    private RelativeLayout titlPager;
	/**
	 * Created in a field initializer while the activity is built, so the no-argument constructor
	 * binds it to the main looper. Messages sent from httpGET's worker thread are therefore
	 * handled on the thread that may change views.
	 */
	private Handler msgHandler = new Handler() 
	{

		@Override
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case MOVE_SCREEN_WIFI:
				hsview.smoothScrollTo(0, 0);
				break;
			case MOVE_SCREEN_INFO:
				// Scrolls horizontally to the x offset of lay_net_info's right edge.
				hsview.smoothScrollTo(lay_net_info.getRight(), 0);
				break;	
		    case MSG_NETWORK:
		    	// Copies the strings the two scan methods filled into the views; a value left
		    	// empty clears its view.
		    	net_ip_wifi.setText(net_ip_wifi_str);
		    	net_mask_wifi.setText(net_mask_wifi_str);
		    	net_route_wifi.setText(net_route_wifi_str);
		    	net_dns_wifi.setText(net_dns_wifi_str);
		    	net_mac_wifi.setText(net_wifi_mac); 
		    	
		    	net_ip.setText(net_ip_str);
		    	net_mask.setText(net_mask_str);
		    	net_route.setText(net_route_str);
		    	net_dns.setText(net_dns_str);   
		    	// net_info6 also receives home_ssid in setNetInfo, so whichever of the two runs
		    	// later decides its text.
		    	net_info6.setText(net_mac); 
		    	break;
		    // These two cases only log.
		    case MSG_NETINFO:	//网络信息
		    	Log.v(TAG, "MSG_NETINFO");		    	
		    	break;
		    case MSG_STBINFO:	//机顶盒信息
		    	Log.v(TAG, "MSG_STBINFO");			    	
		    	break;
		    case MSG_START:
		    	Log.v(TAG, "MSG_START");		    	
		    	try
		    	{
		    		if(apEvent!=null){
				    	// The callback is set before the posts so that their replies reach parse.
				    	apEvent.setCallback(msgCallBack);
				    	apEvent.post("{\"act\":\"uiversion\",\"mini\":\"true\"}");
				        apEvent.post("{\"act\":\"forground\"}");
				        // The listProperty reply comes back through the callback to listAllProp,
				        // which builds the property list.
				        apEvent.post("{\"act\":\"listProperty\",\"filter\":\"ro.product\"}");
		    		}else{
		    			Log.v(TAG, "JSartServiceImplement is null");
		    		}
			    }catch (Exception e)
			    {
			    	
			    }			
		    	break;	
		    case MOVE_DANGBEI:
	    		// Each handling scrolls propLv by 406 pixels over 3000 ms and schedules itself
	    		// again 3000 ms later, so once started the scroll repeats every three seconds.
	    		propLv.smoothScrollBy(406, 3000);
	    		msgHandler.sendEmptyMessageDelayed(MOVE_DANGBEI, 3000);	
		    	break;
		    case MSG_NPDPINFO://IGDs
		    	Log.v(TAG, "MSG_NPDPINFO,upnpList.isEmpty()="+upnpList.isEmpty());
		    	// An empty list, including one left empty by a failed parse in setUpNp, shows the
		    	// no-info text instead of the list.
		    	if(upnpList.isEmpty()){
		    		upnu_info_null.setVisibility(View.VISIBLE);
		    		upnu_info_null.setText(R.string.no_upnp_info1);
		    		lay_upnp_info.setVisibility(View.GONE);
		    	}else{
		    		upnu_info_null.setVisibility(View.GONE);
		    		lay_upnp_info.setVisibility(View.VISIBLE);
					upnpAdapter=new UpnpInfoAdapter(IndexActivity.this,upnpList);
					upnpLv.setAdapter(upnpAdapter);		    		
		    	}
		    	break;	
		    case MSG_GUANGDIAN:
			    // The carrier messages map to setIp138View types 1 to 5; type 5 (MSG_NOSERVER)
			    // marks no row.
			    setIp138View(1);
		    	break;	
		    case MSG_DIANXIN:
			    setIp138View(2);
		    	break;	
		    case MSG_LIANTONG:
			    setIp138View(3);
		    	break;	
		    case MSG_YIDONG:
			    setIp138View(4);
		    	break;	
		    case MSG_NOSERVER:
			    setIp138View(5);
		    	break;	
		    case MSG_SENDIP138:
			    try
			    {
			    	if(apEvent!=null){
			    		Log.v(TAG, "MSG_SENDIP138,msg="+str_ip138);
					    // Building the body with JSONObject escapes the page text, which may
					    // contain quotes or line breaks that would otherwise corrupt the JSON.
					    JSONObject areacodeJson=new JSONObject();
					    areacodeJson.put("act", "areacode");
					    areacodeJson.put("mini", str_ip138);
					    apEvent.post(areacodeJson.toString());
			    	}
			    	
			    }catch (Exception e)
			    {
			    	
			    }	
		    	break;	
			}

		}
	};
	
	  public View.OnClickListener MoreClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.v(TAG, "onClick...view="+view.getId());
				int id=view.getId();
				// Only the router-state layout opens the reboot confirmation; clicks with other
				// ids do nothing.
				if(id==R.id.lay_route_state){
					askDialog=new AskForSureDialog(IndexActivity.this,R.style.dialog,getString(R.string.restart_router_info));
					askDialog.setCallback(restartOnclick);
					askDialog.show();
				}
			}
	    };
	    private AskForSureDialog askDialog;
		private AskForSureDialog.ForCallBack restartOnclick = new AskForSureDialog.ForCallBack()
		{
			public void onOkClick(int id)
			{
				switch (id)
				{
				// Only id 1 from AskForSureDialog posts the reboot request. Replies whose act is
				// reboot are ignored in parse.
				case 1:
				{
				    if(apEvent!=null){    					
				    	try{
				    		apEvent.post("{\"act\":\"reboot\"}");
					    }catch (Exception e){
					    	
					    }				    	
				    }					
				    break;
				}
				}
			}
		};
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
       
        Log.d(TAG, "onCreate==="+IndexActivity.this.getResources().getString(R.string.app_name));
        Log.d(TAG, "onCreate==="+"hscrollview"+IndexActivity.this.getResources().getString(R.layout.hscrollview));
        setContentView(R.layout.hscrollview);

		context=this;
		initView();
		initViewGroupSelector();
		// cm, context and apEvent are set here because onResume, which runs after onCreate, uses
		// all three.
		cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		apEvent = new ApSettingEvent(this);
		apEvent.start();
		loadUpdateTime();
		registerLocalBroadCast(this);
		// From now on, connectivity changes re-run the address scan and the lookup through
		// mReceiver. onDestroy removes this registration and the local one.
		filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);

	}
	
	@Override
	protected void onDestroy()
	{
		unregisterLocalBroadcast();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Registers lbr with the local broadcast manager, so only senders inside this process can
	 * reach it.
	 */
	private void registerLocalBroadCast(Context ctx)
	{
		localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
		IntentFilter ifilter = new IntentFilter("com.melsadex.upgrade.restart.apk.ACTION");
		localBroadcastManager.registerReceiver(lbr, ifilter);
	}
	
	private void unregisterLocalBroadcast()
	{
		localBroadcastManager.unregisterReceiver(lbr);
	}

	BroadcastReceiver lbr = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c, Intent intent)
		{
			// Any intent with the upgrade action opens the restart prompt.
			show(IndexActivity.this);
		}
	};

	/**
	 * Choosing OK schedules the app's own launch intent 1200 ms ahead with AlarmManager and then
	 * exits, so the alarm starts a fresh process. Cancel only shows a toast.
	 */
	private void show(final Context ctx)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("检测到升级，是否重启应用？？");
		Log.i(TAG, "builder context = " + builder.getContext());
		Log.i(TAG, "ctx = " + ctx);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Toast.makeText(ctx, "正在重启应用...... ", Toast.LENGTH_SHORT).show();
					Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
					// FLAG_ONE_SHOT lets this PendingIntent fire only once.
					PendingIntent restartIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT);
					AlarmManager mgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
					// RTC counts in wall-clock time, which matches System.currentTimeMillis().
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1200, restartIntent);
					System.exit(0);
				}
			});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Toast.makeText(ctx, "......取消...... ", Toast.LENGTH_SHORT).show();
				}
			});

		builder.show();
	}

    /**
     * Reads at most 64 bytes of update.txt from the app's files directory into updateTime, decoded
     * with the default charset. A missing file keeps "0000". An empty file makes read return -1,
     * the String constructor then throws, and the catch keeps the old value.
     */
    private void loadUpdateTime()
    {
    	String s = getFilesDir()+"/update.txt";
		byte[] b = new byte[64];
		try
		{
			FileInputStream is = new FileInputStream(s);
			int ret = is.read(b);
			is.close();
			updateTime = new String(b, 0, ret);
		}
		catch (Exception e)
		{
		}
    }

	private void initView()
	{   
		titlPager = (RelativeLayout)findViewById(R.id.titlPager);
		ip138Lv=(ListView)findViewById(R.id.ip138_listview);
		upnpLv=(ListView)findViewById(R.id.upnp_listview);
		propLv=(ListView)findViewById(R.id.prop_listview);
		lay_m=(RelativeLayout)findViewById(R.id.lay_m);		
        lay_route_state=(RelativeLayout)findViewById(R.id.lay_route_state);
        lay_add_wifi=(RelativeLayout)findViewById(R.id.lay_add_wifi);
        lay_net_info=(RelativeLayout)findViewById(R.id.lay_net_info);

        // Only this layout gets a click listener in initView.
        lay_route_state.setOnClickListener(MoreClickListener);
 
        net_info1 =(TextView)(findViewById(R.id.net_info1));
        net_info2 =(TextView)(findViewById(R.id.net_info2));
        net_info3 =(TextView)(findViewById(R.id.net_info3));
        net_info4 =(TextView)(findViewById(R.id.net_info4));
        net_info5 =(TextView)(findViewById(R.id.net_info5));
        net_info6 =(TextView)(findViewById(R.id.net_info6));
        net_info7 =(TextView)(findViewById(R.id.net_info7));
        net_info8 =(TextView)(findViewById(R.id.net_info8));
        net_info9 =(TextView)(findViewById(R.id.net_info9));
        getwifi = (TextView)(findViewById(R.id.getwifi));  
        
	    net_lianjie=(TextView)(findViewById(R.id.net_lianjie));  
	    net_ip=(TextView)(findViewById(R.id.net_ip));  
	    net_mask=(TextView)(findViewById(R.id.net_mask));  
	    net_route=(TextView)(findViewById(R.id.net_route));  
	    net_dns=(TextView)(findViewById(R.id.net_dns));  
	    
	    net_lianjie_wifi=(TextView)(findViewById(R.id.net_lianjie_wifi));  
	    net_ip_wifi=(TextView)(findViewById(R.id.net_ip_wifi));  
	    net_mask_wifi=(TextView)(findViewById(R.id.net_mask_wifi));  
	    net_route_wifi=(TextView)(findViewById(R.id.net_route_wifi));  
	    net_dns_wifi=(TextView)(findViewById(R.id.net_dns_wifi));  
	    net_mac_wifi=(TextView)(findViewById(R.id.net_mac_wifi));
	    
	    router2_img=(ImageView)findViewById(R.id.router2);
	    top_net_info_img=(ImageView)findViewById(R.id.top_net_info_img);
	    top_net_info_txt=(TextView)findViewById(R.id.top_net_info_txt);	    
	   
		unlinkImg1=(ImageView)findViewById(R.id.router5);		
		unlinkImg2=(ImageView)findViewById(R.id.router6);
		unlinkImg3=(ImageView)findViewById(R.id.router61);
		linkImg=(ImageView)findViewById(R.id.router7);
		      
	   
	   
	    all_route_info=(TextView)findViewById(R.id.all_route_info);	    
	    internet_state_info=(TextView)findViewById(R.id.internet_state_info);
        tvnet_state_info=(TextView)findViewById(R.id.tvnet_state_info);

        upnu_info_null=(TextView)findViewById(R.id.upnu_info_null);
        lay_upnp_info=(RelativeLayout)findViewById(R.id.lay_upnp_info_list);
        
        // Shows a fixed QR code until a query_qr reply replaces it.
        setQrimage("https://mp.weixin.qq.com/s/II4L1GP4DwKUBSBvRKuiEw");
        top_net_info_txt.setText(ver);
	}
	  /**
	   * Routes each ApSettingEvent reply into parse; MSG_START attaches this callback.
	   */
	  private ApSettingEvent.MsgCallBack msgCallBack = new ApSettingEvent.MsgCallBack()
		{
			public void onMsgCallBack(String msg)
			{
				parse(msg);
			}
		};
		private void parse(String jsonStr)
		{
			// the payload may carry the Wi-Fi password, so only its size is logged
			Log.v(TAG, "jsonStr length="+(jsonStr==null?0:jsonStr.length()));
	    	// An empty reply is ignored.
	    	if("".equals(jsonStr)){
	    		return;
	    	}			
			try
			{
				JSONObject json = new JSONObject(jsonStr);
				// getString throws JSONException when act is missing, and the catch below logs it.
				// Unknown act values match no branch and have no effect.
				String act=json.getString("act");
				Log.v(TAG , "act=" +act);
				if(act.equals("query_netinfo")){	
					setNetInfo(json);
				}else if(act.equals("query_qr")){
					String qRcode=json.getString("QRcode");
					Log.v(TAG , "JOIN_NET QRcode=" +qRcode);
				    setQrimage(qRcode);
				 
				   // The QR image is set before tips is read. A reply without tips still updates
				   // the image, but getString then throws and the text stays unchanged.
				   String wifiStr= json.getString("tips");
				   if(TextUtils.isEmpty(wifiStr)){
					   getwifi.setText(R.string.add_wifi_please);
				   }else{
					   getwifi.setText(wifiStr);
				   }
				}else if(act.equals("route_info")){
					setRouteInfo(json);
				}else if(act.equals("reboot")){
				}else if(act.equals("query_dhcpclient")){
					setCurrentDevices(json);
				}else if(act.equals("upnp")){
					setUpNp(json);
				}else if(act.equals("listProperty")){
					listAllProp(json);
				}

				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	    /**
	     * Sets up the animated focus frame. menu_focus is the frame's own selector, and the host
	     * below chooses focus2 or the one_px drawable for each focused view.
	     */
	    public void initViewGroupSelector()
	    {
	        selectorFrame = (SelectorFrameLayout) this.findViewById(R.id.parent_selector);
	        hsview = (CustomScrollView)this.findViewById(R.id.hsview);
            
	        selectorFrame.setSelector(getResources().getDrawable(R.drawable.menu_focus));
            
		Log.d(TAG, "initViewGroupSelector");
	    	final Drawable f2 = getResources().getDrawable(R.drawable.focus2);
	        final Drawable f1 = getResources().getDrawable(R.drawable.one_px);
            
			mViewGroupSelector = selectorFrame.getViewGroupSelector();
			mViewGroupSelector.setBringFocusToFront(true);
			mViewGroupSelector.setSelectorAnimDuration(200);
			mViewGroupSelector.enableSelectorAnimation(true);			
			mViewGroupSelector.setFocusZoom(0.05f);
			mViewGroupSelector.setSelectorHost(new ViewGroupSelector.ISelectorHost()
					{
						@Override
						public View getSelectorView(ViewGroup host)
						{
							return host.findFocus();
						}
						@Override
						public Drawable getSelector(View v)
						{
							// && binds tighter than ||, so one_px is used for a TxtView without a
							// background or for any view whose parent is titlPager. Every other
							// view gets focus2, including a null focus, since both tests fail on
							// null.
							return ((v instanceof TxtView)&&v.getBackground()==null || v != null && v.getParent() == titlPager)? f1 : f2;
						}
					});

	    	}    

	    /**
	     * Writes each key that is present to its view and leaves the views for absent keys
	     * unchanged. encrypt goes to net_info5 and pwd to net_info4. If any of the nine views is
	     * null, the method returns before writing anything.
	     */
	    private void setNetInfo(JSONObject json){
	    	if(net_info1==null||net_info2==null||net_info3==null||net_info4==null||net_info5==null||net_info6==null||net_info7==null||net_info8==null||net_info9==null){
	    		return;
	    	}
	     try
	     {
	     	if(json.has("model")){
				net_info1.setText(json.getString("model"));
			} 
	     	if(json.has("version")){
				net_info2.setText(json.getString("version"));
			} 
	     	if(json.has("visitor_ssid")){
				net_info3.setText(json.getString("visitor_ssid"));
			} 
	     	if(json.has("encrypt")){
				net_info5.setText(json.getString("encrypt"));
			}
	     	if(json.has("pwd")){
				net_info4.setText(json.getString("pwd"));
			}
	     	if(json.has("home_ssid")){
				net_info6.setText(json.getString("home_ssid"));
			} 
	     	if(json.has("caid")){
				net_info7.setText(json.getString("caid"));
			} 
	     	if(json.has("mac")){
				net_info8.setText(json.getString("mac"));
			}
	     	if(json.has("sn")){
				net_info9.setText(json.getString("sn"));
			} 
	     }
	     catch (JSONException e)
	     {
	     	e.printStackTrace();
	     }
	     catch (NullPointerException e)
	     {
	    	e.printStackTrace(); 
	     }
	    }
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			return super.onKeyDown(keyCode, event);
		}
	 
	    private void setRouteInfo(JSONObject json){
	    	// Starts false on every call, so a reply without tvConnect shows the unknown-device
	    	// state while isIpanel keeps its old value. Only the exact string true counts as true
	    	// for either key.
	    	boolean tvConnect=false;
	    	try
	        {
	         	if(json.has("tvConnect")){
	         		if("true".equals(json.getString("tvConnect"))){
	         			isIpanel=true;
	         			tvConnect=true;
	         		}else{
	         			isIpanel=false; 
	         			tvConnect=false;
	         		}
	    		} 
	         	if(json.has("isInternet")){
	         		if("true".equals(json.getString("isInternet"))){
	         			isInternet=true;
	         		}else{
	         			isInternet=false;
	         		}
	    		} 
	        }catch (JSONException e) {
		    	e.printStackTrace();
	        }	    
	        if(tvConnect){
	        	top_net_info_img.setBackgroundResource(R.drawable.top_net_info);
	        	tvnet_state_info.setText(R.string.route_device_ipanel);	        	
	        	router2_img.setBackgroundResource(R.drawable.router2);
	        }else{
	        	if(!tvConnect)
	        	{
	        		top_net_info_img.setBackgroundResource(R.drawable.top_net_info1);	        		
	        		tvnet_state_info.setText(R.string.route_device_unknow);
	        		router2_img.setBackgroundResource(R.drawable.router2_unkonw);	        		
	        	}
	        }
	        // Runs after the tvConnect block and sets tvnet_state_info again, so the internet
	        // state decides that label's final text.
	        if(isInternet){
	        	unlinkImg1.setVisibility(View.GONE);	
	        	unlinkImg2.setVisibility(View.GONE);
	        	unlinkImg3.setVisibility(View.GONE);
	        	linkImg.setVisibility(View.VISIBLE);
	        	internet_state_info.setText(R.string.route_state_ok);
	        	all_route_info.setText(R.string.route_state_ok);
	        	tvnet_state_info.setText(R.string.route_device_ipanel);
	        }else{
	        	unlinkImg1.setVisibility(View.VISIBLE);	
	        	unlinkImg2.setVisibility(View.VISIBLE);
	        	unlinkImg3.setVisibility(View.VISIBLE);
	        	linkImg.setVisibility(View.GONE);
	        	internet_state_info.setText(R.string.route_state_fail);
	        	all_route_info.setText(R.string.route_state_fail);
	        	tvnet_state_info.setText(R.string.route_device_unlink);
	        }	    	
	    }
	    
		/**
		 * Rebuilds currentConnectList from the devices array. Each field is read with getString,
		 * so a device missing one throws; devices before it stay in the list and the rest are
		 * skipped.
		 */
		private void setCurrentDevices(JSONObject json)
		{
			try
			{
				JSONArray devices = json.getJSONArray("devices");

				if(!currentConnectList.isEmpty()){
					currentConnectList.clear();
				}
				Log.v(TAG, "setCurrentDevices devices.length:" + devices.length());
				if (devices != null)
				{
					for (int i = 0; i < devices.length(); i++)
					{
						JSONObject device = devices.getJSONObject(i);
						Log.v(TAG, "setCurrentDevices device:" + device.getString("name"));
						CurrentConnectItem cc=new CurrentConnectItem();
						cc.setNameTxt(device.getString("name"));
						cc.setIpTxt(device.getString("ip"));
						cc.setEthTxt(device.getString("mode"));
						cc.setMacTxt(device.getString("mac"));
						cc.setOnOffTxt(device.getString("online"));
						cc.setOnlineTimeTxt(device.getString("time"));
						cc.setPower(device.getString("power"));						
						
						currentConnectList.add(cc);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	    /**
	     * Encodes the text into a QR bitmap with QRCodeEncoder. On WriterException the previous
	     * image stays.
	     */
	    private void setQrimage(String imgStr){

	    	ImageView qrimage=(ImageView) findViewById(R.id.scan_img);
	    	try{
	    		   Bitmap qr=(new QRCodeEncoder(imgStr, 280)).encodeAsBitmap();
		    	   qrimage.setImageBitmap(qr);
		    } catch (WriterException e) {
		    	e.printStackTrace();
		    }		    
	    }
		@Override
	    protected void onResume() 
	    {
	    	Log.v(TAG, "onResume");  
		    // Order matters here. The address scan runs on this thread, httpGET starts its worker,
		    // MSG_START follows one second later, and MSG_NOSERVER draws the carrier list at once
		    // with no row marked until the lookup answers.
		    getDefaultIpAddresses();       	
	    	httpGET("http://2019.ip138.com/ic.asp");

	    	msgHandler.sendEmptyMessageDelayed(MSG_START, 1000);
	    	
	    	upnu_info_null.setText(R.string.no_upnp_info);
	    	msgHandler.sendEmptyMessage(MSG_NOSERVER);
	    	
	    	super.onResume();
	    }
		
		@Override
	    protected void onPause() 
	    {
			Log.v(TAG, "onPause");    	
			if(currentConnectList!=null){
				currentConnectList.clear();
			}
			try
	        {
			    // Posts the background notice and then kills the app's own process. The lines
			    // after killProcess are normally not reached, so each pause ends the app and the
			    // next start begins with fresh static state.
			    if(apEvent!=null){	
			         apEvent.post("{\"act\":\"background\"}");
			    }
	        	android.os.Process.killProcess(android.os.Process.myPid());
	        	System.exit(0);
			}catch (Exception e){
				
			}			
			super.onPause();
	    }
		
	    private void clearCurrentConnectList(){
	     
	     if(currentConnectList!=null){
	    	 currentConnectList.clear();
	     }	        
	    }
	    
	    /**
	     * Rebuilds upnpList from the IGDs array, reading four fields per device. A missing field
	     * throws and keeps the devices read so far. MSG_NPDPINFO is sent in every case, so the
	     * view shows whatever the list holds.
	     */
	    private void setUpNp(JSONObject json){
	    	upnpList.clear();
			try
			{
				JSONArray devices = json.getJSONArray("IGDs");
				Log.v(TAG, "setUpNp devices.length:" + devices.length());
				if (devices != null)
				{
					
					for (int i = 0; i < devices.length(); i++)
					{
						JSONObject device = devices.getJSONObject(i);
						Log.v(TAG, "setUpNp device:" + device.getString("device"));
						
						String upnpName=device.getString("device");
						String upnpFac=device.getString("manufacturer");
						String upnpIp=device.getString("ip");
						Log.v(TAG, "setUpNp upnpVer:" + device.getString("modelnumber"));
						String upnpVer=device.getString("modelnumber");
						
						UpnpInfoItem upnpx=new UpnpInfoItem(upnpName,upnpFac,upnpIp,upnpVer);
						upnpList.add(upnpx);
					
					}
					
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}	
		  msgHandler.sendEmptyMessage(MSG_NPDPINFO);
	    
	    }
	    /**
	     * Clears every address string and fills them first through getLocalIpAddress. On API 21
	     * and later it then overwrites them per network from ConnectivityManager link properties,
	     * and finally asks msgHandler to redraw. Any exception is logged and the redraw still
	     * follows.
	     */
	    public void getDefaultIpAddresses(){ 		
	    	net_ip_wifi_str="";
	    	net_mask_wifi_str="";
	    	net_route_wifi_str="";
	    	net_dns_wifi_str="";
	    	net_wifi_mac="";
	    	
	    	net_mask_str="";
	    	net_ip_str="";
	    	net_route_str="";
	    	net_dns_str="";
	    	net_mac="";
	    	try 
	    	{
	    		// Runs on every API level and sends its own MSG_NETWORK, so the views show its
	    		// values even if the loop below stops early.
	    		getLocalIpAddress();
	    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
	    			getLocalIpAddress();
	    		}else{
	    			Network[] networks =cm.getAllNetworks();
	    			for(Network n : networks){
	    				String mGW = "";
	    				String mDns1 = "";
	    				NetworkInfo ni = cm.getNetworkInfo(n);
	    				LinkProperties linkProperties = cm.getLinkProperties(n);
	    				if(linkProperties!=null){ 
	    					Iterator<LinkAddress> addrs = linkProperties.getLinkAddresses().iterator(); 
	    					// A network with no link address returns from the whole method. Later
	    					// networks are not read and the final MSG_NETWORK is skipped, leaving
	    					// what getLocalIpAddress stored and drew.
	    					if(!addrs.hasNext()){ 
	    						Log.d(TAG,"showDhcpIP:can not get LinkAddress!!"); 
	    						return; 
	    					}
	    					net_lianjie_str=ni.getTypeName();
	    					Log.d(TAG,"ni.getTypeName() = "+net_lianjie_str); 
	    					while(addrs.hasNext()) 
	    					{ 
	    						LinkAddress lAddress = addrs.next(); 
	    						InetAddress address = lAddress.getAddress(); 
	    						if(!address.isLoopbackAddress())
	    						{ 
	    							String hostAddress =address.getHostAddress();
	    							Log.v(TAG, "address        =   "+hostAddress);
	    							// Keeps only addresses without a colon, that is IPv4; IPv6
	    							// text contains colons.
	    							if (hostAddress.indexOf(":")<= 0)
	    							{
	    								int prefixLength = lAddress.getPrefixLength();
	    								String mask = calcMaskByPrefixLength(prefixLength);
	    								Log.v(TAG, "mask = " + mask);
	    								Log.v(TAG, "prefixLength = " + prefixLength);
	    								String mac0 = getMacAddressFromIp(hostAddress);
	    								//会弹出多个mGW再次过滤
	    								for(RouteInfo route : linkProperties.getRoutes()){ 
	    									if(route.isDefaultRoute()){ 
	    			                             mGW=route.getGateway().getHostAddress(); 
	    			                            break;  
	    										}
	    									} 
	    								Log.v(TAG, "dhcp--->gatway = " + mGW);
	    								Iterator<InetAddress> dnses = linkProperties.getDnsServers().iterator(); 
	    								// Only the first DNS server is stored; a second one is
	    								// only logged.
	    								if(dnses.hasNext()) 
	    								{
	    								    mDns1 = dnses.next().getHostAddress();
	    									Log.v(TAG, "dhcp--->mDns1 = " + mDns1);
	    									if(dnses.hasNext()){ 
	    									   String mDns2=dnses.next().getHostAddress();
	    									   Log.v(TAG, "dhcp--->dns2 = " + mDns2);
	    										}  
	    								   }  
	    									if(net_lianjie_str!=null&&hostAddress!=null&&mask!=null&&mGW!=null&&mDns1!=null&&mac0!=null)
	    									{
	    										// Only type names containing WIFI, or ETHERNET in
	    										// any case, are stored; other types are ignored.
	    										if(net_lianjie_str.contains("WIFI"))
	    										{
	    											net_ip_wifi_str=hostAddress;
	    											net_mask_wifi_str=mask;
	    											net_route_wifi_str=mGW;
	    											net_dns_wifi_str=mDns1;
	    											net_wifi_mac=mac0;
	    										}else if(net_lianjie_str.toUpperCase().contains("ETHERNET"))
	    										{		
	    											net_mask_str=mask;
	    											net_ip_str=hostAddress;
	    											net_route_str=mGW;
	    											net_dns_str=mDns1;
	    											net_mac=mac0;
	    										}	    										
	    									}
	    						     }
	    		            	}else 
	    		            	{ 
	    		            		Log.v(TAG, "!isLoopbackAddress");
	    		 					} 
	    					    } 
	    		        }
	    		    } 	
	    		}
	    	} catch (Exception e)
	    	{  
	    	e.printStackTrace(); 
	    	} 
	    	msgHandler.sendEmptyMessage(MSG_NETWORK);
	    }
	    
	    /**
	     * Walks every interface through java.net and stores each non-loopback IPv4 address. An
	     * interface whose name contains wlan0 fills the Wi-Fi group, with DNS and gateway from
	     * WifiManager's DhcpInfo. Any other interface fills the wired group, with DNS and gateway
	     * from the dhcp.eth0 system properties. When several interfaces qualify, the last one
	     * listed sets its group.
	     */
	    public void getLocalIpAddress()
	    {
	    	net_ip_wifi_str="";
	    	net_mask_wifi_str="";
	    	net_route_wifi_str="";
	    	net_dns_wifi_str="";
	    	net_wifi_mac="";
	    	
	    	net_mask_str="";
	    	net_ip_str="";
	    	net_route_str="";
	    	net_dns_str="";
	    	net_mac="";
	    	
			try
			{
				String maskAddress = null;
				String macs="";
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
				{
					NetworkInterface intf = en.nextElement();
					net_lianjie_str=intf.getName();

					List<InterfaceAddress> mList = intf.getInterfaceAddresses();
					for (InterfaceAddress l : mList)
					{
						InetAddress inetAddress = l.getAddress();
						if (!inetAddress.isLoopbackAddress())
						{
							String inetIp = inetAddress.getHostAddress();
							if (inetIp.indexOf(":")<= 0)
							{

								Log.e(TAG, "getLocalIpAddress getName=" + intf.getName());
								Log.e(TAG, "getLocalIpAddress inetIp=" + inetIp);
								
								maskAddress = calcMaskByPrefixLength(l.getNetworkPrefixLength());
								// Keeps the views free of a null mask by using an empty string
								// instead.
								if(maskAddress==null)
								{
									maskAddress="";
								}
								macs = getMacAddressFromIp(inetIp);
								Log.e(TAG, "getLocalIpAddress macs=" + macs);
								Log.e(TAG, "getLocalIpAddress maskAddress=" + maskAddress);
								
								
								if(net_lianjie_str.contains("wlan0"))
								{
									net_ip_wifi_str=inetIp;
	    							net_mask_wifi_str=maskAddress;
	    							net_wifi_mac=macs;
	    							WifiManager wifiMgr = (WifiManager) context.getSystemService(WIFI_SERVICE);
									DhcpInfo wifiDhcp = wifiMgr.getDhcpInfo();
									// DhcpInfo holds each IPv4 address as an int with the first
									// octet in the low byte; Formatter.formatIpAddress turns it
									// into dotted text.
									net_dns_wifi_str = Formatter.formatIpAddress(wifiDhcp.dns1);
									net_route_wifi_str = Formatter.formatIpAddress(wifiDhcp.gateway);
								}else
								{		
									net_ip_str=inetIp;
	    							net_mask_str=maskAddress;
	    							net_mac=macs;
	    							net_dns_str=SystemProperties.get("dhcp.eth0.dns1");
	    							net_route_str=SystemProperties.get("dhcp.eth0.gateway");
								}		
							}
						}
					}
				}
			}
			catch (SocketException e)
			{
				Log.e("WifiPreference IpAddress", e.toString());
			}
			// Sent even after a SocketException, so the views show whatever was gathered before
			// it.
			msgHandler.sendEmptyMessage(MSG_NETWORK);
		}

		
		
	    /**
	     * Finds the interface that owns the address and formats its hardware address as upper-case
	     * hex pairs joined by colons, for example 02:1A:FF:... . %02X prints a Byte as its
	     * unsigned value, so 0xFF stays FF. Any failure, such as no owning interface or no
	     * hardware address, is logged and returns an empty string.
	     */
	    public static String getMacAddressFromIp(String ipstr) {
	        String mac_s = "";  
	        StringBuilder buf = new StringBuilder();  
		try {  
		  NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(ipstr));  
		  byte[] mac = ne.getHardwareAddress();  
		  for (byte b: mac) {  
				buf.append(String.format("%02X:", b));  
		  }  
		  if (buf.length() > 0) {  
				// Drops the colon after the last pair.
				buf.deleteCharAt(buf.length() - 1);  
		  }  
		  mac_s = buf.toString();  
		} catch (Exception e) {  
		e.printStackTrace();  
		}  
		Log.v(TAG, "getMacAddressFromIp mac_s  =   "+mac_s+"\n");
		return mac_s;
		} 
	    
	    public static String calcMaskByPrefixLength(int length)
		{
			int mask = 0xffffffff << (32 - length);
			int partsNum = 4;
			int bitsOfPart = 8;
			int[] maskParts = new int[partsNum];
			int selector = 0x000000ff;

			for (int i = 0; i < maskParts.length; i++)
			{
				int pos = maskParts.length - 1 - i;
				// The & with 0xff drops the sign bits that >> copies in from the negative mask.
				maskParts[pos] = (mask >> (i * bitsOfPart)) & selector;
			}

			String result = "";
			result = result + maskParts[0];
			for (int i = 1; i < maskParts.length; i++)
			{
				result = result + "." + maskParts[i];
			}
			return result;
		}

		/**
		 * Reads the int as four bytes, lowest byte first: 0x0100A8C0 gives 192.168.0.1.
		 */
		public static String intIP2StringIP(int ip) 
		{
			return (ip & 0xFF) + "." +
	       		   ((ip >> 8) & 0xFF) + "." +
	       		   ((ip >> 16) & 0xFF) + "." +
		       	   (ip >> 24 & 0xFF);
		}  
	    public String calcSubnetAddress(String ip,String mask){
	     String result = "";
	     try 
	     {
	    	 InetAddress ipAddress = InetAddress.getByName(ip);
			 InetAddress maskAddress = InetAddress.getByName(mask);
			 byte[] ipRaw = ipAddress.getAddress();
			 byte[] maskRaw = maskAddress.getAddress();	 
			 int unsignedByteFilter = 0x000000ff;
			 int[] resultRaw = new int[ipRaw.length];
			 for (int i = 0; i < resultRaw.length; i++){
				 // Masking with 0xff maps Java's signed bytes to 0 to 255 before printing.
				 resultRaw[i] = (ipRaw[i] & maskRaw[i]) & unsignedByteFilter;
				 }
			 result = result + resultRaw[0];
			 for (int i = 1; i < resultRaw.length; i++){
				 result = result + "." + resultRaw[i];
				 }
			 return result; 
		    } catch (UnknownHostException e){
		      e.printStackTrace();
		     }	
	     return result;
	    }
	    
		/**
		 * Rebuilds the six rows. The first row takes its name and number from the GUANGDIAN arrays
		 * at GUANGDIAN_ID, and types 1 to 4 put the in-use text on rows 0 to 3; type 5, or any
		 * other value, marks no row. setViewNetServer first switches the QR area for the same
		 * place.
		 */
		private void setIp138View(int ip138Type){		
			ip138List.clear();
			
			Log.v(TAG, "Ip138InfoItem onCreate");
			Ip138InfoItem ip138=new Ip138InfoItem("广电","","");
			Ip138InfoItem ip1381=new Ip138InfoItem("中国电信","10000","");
			Ip138InfoItem ip1382=new Ip138InfoItem("中国联通","10010","");
			Ip138InfoItem ip1383=new Ip138InfoItem("中国移动","10086","");
			Ip138InfoItem ip1384=new Ip138InfoItem("长城宽带","95079","");
			Ip138InfoItem ip1385=new Ip138InfoItem("方正宽带","952172","");
    		Log.v(TAG, "GUANGDIAN_ID = "+GUANGDIAN_ID);
      		setViewNetServer(GUANGDIAN_ID);

			ip138.setTelTxt(GUANGDIAN_TELS[GUANGDIAN_ID]);
			ip138.setNameTxt(GUANGDIAN_NAMES[GUANGDIAN_ID]);
    		if(ip138Type==1){
    			ip138.setValTxt("正在使用"); 
    		}else if(ip138Type==2){
    			ip1381.setValTxt("正在使用");
    		}else if(ip138Type==3){
    			ip1382.setValTxt("正在使用");
    		}else if(ip138Type==4){
    			ip1383.setValTxt("正在使用");
    		}  		
			ip138List.add(ip138);  
			ip138List.add(ip1381);
			ip138List.add(ip1382);
			ip138List.add(ip1383);
			ip138List.add(ip1384);
			ip138List.add(ip1385);		
			ip138Adapter=new Ip138InfoAdapter(this,ip138List);
			ip138Lv.setAdapter(ip138Adapter);		
		}
		
		/**
		 * Starts a new thread on each call, with a 5 second connect timeout, and reads the body as
		 * GBK in chunks of up to 1024 chars. Results go back only through static fields and
		 * msgHandler messages.
		 */
		public void httpGET(final String requestUrl)
		{ 
			new Thread(new Runnable() {  
			@Override  
			public void run() { 
				HttpURLConnection conn=null;
				try  
				{  		
			    	// Cleared first. After a non-200 reply or an error it stays empty, and no
			    	// MSG_SENDIP138 is sent.
			    	str_ip138="";
					URL url=new URL(requestUrl);
					conn=(HttpURLConnection)url.openConnection();    
					conn.setConnectTimeout(5000);    
					conn.setRequestMethod("GET");    
					Log.d(TAG, "getImgJson()code=" +conn.getResponseCode()); 				
					if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)   {  
						InputStream is=conn.getInputStream();
						Reader reader=new InputStreamReader(is,"GBK");
						int len=-1;
						char [] buffer=new char[1024];

						while(((len=reader.read(buffer))!=-1))
						{
							// Each chunk replaces str_ip138, so after the loop it holds only the
							// last chunk. Each chunk also sends its own carrier message, and the
							// last one decides what the list shows.
							String json = new String(buffer,0,len);	
							str_ip138=json;
							 
							Log.d(TAG, "json="+ json);
							// Every matching entry overwrites GUANGDIAN_ID, so the highest
							// matching index wins: if entries 14 and 15 both appear, the ID
							// becomes 15. With no match it keeps its earlier value.
							for(int i=0;i<GUANGDIAN_PLACES.length;i++){
								if(json.contains(GUANGDIAN_PLACES[i])){
									 GUANGDIAN_ID=i;
								}
							}
						   // The three keywords are checked in a fixed order and the first one
						   // found decides. A chunk with none of them is treated as MSG_GUANGDIAN.
						   if(json.contains("电信")){
							   Log.d(TAG, "reader====dianxin");
		                       msgHandler.sendEmptyMessage(MSG_DIANXIN);	
						   }else if(json.contains("联通")){
							   Log.d(TAG, "reader====liantong");
		                       msgHandler.sendEmptyMessage(MSG_LIANTONG);	
						   }else if(json.contains("移动")){
							   Log.d(TAG, "reader====yidong");
		                       msgHandler.sendEmptyMessage(MSG_YIDONG);	
						   }else{
							   Log.d(TAG, "reader====GUANDIAN_TEL");
		                       msgHandler.sendEmptyMessage(MSG_GUANGDIAN);
						    }
						}					
						reader.close();
						// Sent once, after the whole body has been read.
						msgHandler.sendEmptyMessage(MSG_SENDIP138);
					}	
					else  
					{  				
						Log.d(TAG, "getImgJson()no 200");				
					}   
				} catch (ClientProtocolException e) {  
				Log.d(TAG, "ClientProtocolException--e===="+e.toString());  
				e.printStackTrace();  
				} catch (ParseException e){  
				Log.d(TAG, "ParseException--e===="+e.toString());  
				e.printStackTrace();  
				} catch (IOException e) {  
				Log.d(TAG, "IOException--e===="+e.toString());  
				e.printStackTrace();    
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					// Also on a read error or timeout.
					if(conn!=null){
						conn.disconnect(); 
					}
				}
				}  
			}).start();  
		}  
		/**
		 * Splits value on | (escaped because split takes a regex) and looks up each name locally
		 * with SystemProperties, using an empty string when unset. For example,
		 * ro.product.model|ro.product.brand gives two rows, and because split drops trailing empty
		 * pieces, a|b| also gives two. A reply without value throws after the clear, leaving
		 * propList empty.
		 */
		private void listAllProp(JSONObject json){
			
			propList.clear();

			try
			{
				String propLists = json.getString("value");
				
				 if(propList!=null){
		    		String[] propListArr = propLists.split("\\|");
		    		if(propListArr!=null){
		    			if(propListArr.length>0){
		    				for(int i=0;i<propListArr.length;i++){
		    					PropInfoItem prop=new PropInfoItem(propListArr[i],SystemProperties.get(propListArr[i], ""));
		    					propList.add(prop);
		    				}
		    				propAdapter=new PropInfoAdapter(this,propList);
							propLv.setAdapter(propAdapter);	
							
		    			}
		    		}
				 }
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Shows or hides the QR code and tips depending on whether the place has its own image. It
		 * always sets lay_add_wifi's background from GUANGDIAN_PICS, so a place without its own
		 * image shows scan_bg behind the QR code.
		 */
		private void setViewNetServer(int serId){
	    	ImageView ima=(ImageView) findViewById(R.id.scan_img);

			if(GUANGDIAN_PICS[serId]==R.drawable.scan_bg){
				getwifi.setVisibility(View.VISIBLE);		
				ima.setVisibility(View.VISIBLE);
        	}else{
				getwifi.setVisibility(View.GONE);
				ima.setVisibility(View.GONE);
        	}
			lay_add_wifi.setBackgroundResource(GUANGDIAN_PICS[serId]);		
		}
        /**
         * Runs for every CONNECTIVITY_ACTION broadcast, whatever the new state. It rescans
         * addresses on the main thread and starts another lookup thread.
         */
        private BroadcastReceiver mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context ctx, Intent intent)
			{
				String action = intent.getAction();
				Log.d(TAG, "onReceive()action="+action);

                     getDefaultIpAddresses();     

				    httpGET("http://2019.ip138.com/ic.asp");
			}
		};
		
}
