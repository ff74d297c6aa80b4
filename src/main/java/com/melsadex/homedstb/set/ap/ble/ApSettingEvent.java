/*
 * Connects the app to the "ap_setting" channel of the libpolua JSartMessager, reached by
 * reflection, and runs UPnP gateway discovery. post queues outgoing strings in pendings until the
 * other side sends {"connect":true} or the messager already reports ready. notifyStart then
 * flushes the queue in order, and later posts go straight through. Incoming messages and discovery
 * results both go to the single MsgCallBack. start must come before post for discovery to run, and
 * stop closes the channel and restores queueing.
 */
package com.melsadex.homedstb.set.ap.ble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import net.sbbi.upnp.devices.UPNPRootDevice;
import net.sbbi.upnp.impls.InternetGatewayDevice;
import net.sbbi.upnp.messages.UPNPResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ApSettingEvent {

	private static String TAG = "ApSettingEvent";
	private Context ctx ;

	/**
	 * Process-wide singleton. The first bind's name and callback are kept, and later binds return
	 * the same instance until ApSettingEvent.stop closes it. If construction throws, instance stays
	 * null and bind returns null.
	 */
	@SuppressLint({ "NewApi", "SdCardPath" })
	static class JSartMessagerProxy{

		// Shared by every ApSettingEvent, so two objects that call start use one channel.
		static JSartMessagerProxy instance = null;
		// Class.forName and getDeclaredMethod throw if the library or a method is absent, which
		// makes bind return null. callback is assigned before bind so that a callback delivered
		// during bind finds it.
		private JSartMessagerProxy(String name,Callback cb ) throws Exception{
			callback = cb ;

			Class<?> class_JSartMessager = Class.forName("libpolua.JSartMessager");
			Class<?> CallbackClass = Class.forName("libpolua.JSartMessager$Callback");
			Method method_bind = class_JSartMessager.getDeclaredMethod("bind", new Class[] { String.class, CallbackClass });
			
			MyHandler mHandler = new MyHandler();
			
			// The dynamic proxy implements the library's Callback interface and routes each call
			// to MyHandler.
			Object mCallbackImpl = Proxy
					.newProxyInstance(JSartMessagerProxy.class.getClassLoader(),
							new Class[] { CallbackClass }, mHandler);
		
			// bind is static (null receiver). Its result is the target object for every later
			// reflective call.
			jsartmessager = method_bind.invoke(null, new Object[]{ name, mCallbackImpl });
			method_isReady= class_JSartMessager.getDeclaredMethod("isReady", new Class[] {});
			method_post= class_JSartMessager.getDeclaredMethod("post", new Class[] { String.class });
			method_postDelay= class_JSartMessager.getDeclaredMethod("postDelay", new Class[] {String.class, int.class  });
			method_postFrontOfQueue= class_JSartMessager.getDeclaredMethod("postFrontOfQueue", new Class[] { String.class });
			method_close= class_JSartMessager.getDeclaredMethod("close", new Class[] { } );
			
		}

		public static JSartMessagerProxy bind(String name, Callback cb){
			if (null==instance) {
				try {
					instance = new JSartMessagerProxy(name, cb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return instance;
		}
		static Callback callback = null;
		static Method method_isReady = null;
		static Method method_post = null;
		static Method method_postDelay = null;
		static Method method_postFrontOfQueue = null;
		static Method method_close = null;
		static Object jsartmessager = null;
		
		// Returns false when the method was not found or the call throws. Reflection errors are
		// only printed.
		public boolean isReady() {
			boolean ret = false;
			if (null!=method_isReady) {
				try {
					ret = (Boolean) method_isReady.invoke(jsartmessager);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
		public void post(String msg) {
			if (null!=method_post) {
				try {
					method_post.invoke(jsartmessager, new Object[] { msg });
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		public void postDelay(String msg,int delay) {
			if (null!=method_postDelay) {
				try {
					method_postDelay.invoke(jsartmessager, new Object[] { msg , delay});
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void postFrontOfQueue(String msg,int delay) {
			if (null!=method_postFrontOfQueue) {
				try {
					method_postFrontOfQueue.invoke(jsartmessager, new Object[] { msg });
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		public void close() {
			if (null!=method_close) {
				try {
					method_close.invoke(jsartmessager);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		interface Callback {
			void onMessage(String s);
			void onClosed();
		}
		
		// 把 libpolua 的回调转发给 callback
		class MyHandler implements InvocationHandler {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args)
					throws Throwable {
				Log.i(TAG, "...doing callback...method.getName()="
						+ method.getName());
				if ("onMessage".equals(method.getName())) {
					Log.i(TAG, "onMessage:" + args[0]);
					// The first argument is cast to String, as the library passes the message
					// text.
					callback.onMessage((String) args[0]);
				} else if ("onClosed".equals(method.getName())) {
					callback.onClosed();
				}
				return null;
			}
		}
		
	}
	
	/**
	 * Null before start and after stop. sendMessage relies on pendings being non-null whenever
	 * this is null.
	 */
	JSartMessagerProxy messager = null; 
	Thread discoveryThread = null;
	public ApSettingEvent(Context ctx) {
		this.ctx = ctx ;
	}
	
	//等到lua 请求过来以后，再真正发送
	Vector<String> pendings = new Vector<String>();
	/**
	 * Synchronized with notifyStart so a message cannot be added after the flush loop but before
	 * pendings is cleared, which would drop it.
	 */
	private synchronized void sendMessage(String msg){
		if (null!=pendings) {
			pendings.add(msg);
		} else {
			messager.post(msg);
		}		
	}
	/**
	 * A second call does nothing because pendings is already null, so a repeated connect message
	 * does not resend.
	 */
	private synchronized void notifyStart(){
		if (null!=pendings) {
			for ( String msg : pendings ) {
				messager.post(msg);
			}
			pendings = null;
		}
	}

	public boolean start() {
		// Calling start twice without stop throws.
		if (null!=messager) throw new RuntimeException();
		
		messager = JSartMessagerProxy.bind("ap_setting",new JSartMessagerProxy.Callback() {
			@Override
			public void onMessage(String msg) {
				Log.i(TAG, "in msg = " + msg);
				// An exact string match: extra whitespace or other key order does not trigger the
				// flush, though the message still reaches msgCallBack.
				if ("{\"connect\":true}".equals(msg)) {
					Log.i(TAG, "lua is start frist: msg=" + msg);
					ApSettingEvent.this.notifyStart();
				}
				if (msgCallBack != null) {
					msgCallBack.onMsgCallBack(msg);
				}
				Log.i(TAG, "out msg = " + msg);
			}
			@Override
			public void onClosed() {
				Log.i(TAG, "close ..");
			}
		});
		// When the channel is already ready, there is no wait for the connect message.
		if (null != messager && messager.isReady()) {
			notifyStart();
		}
		
		// Only created here. The first post containing "forground" starts it.
		discoveryThread = new Thread(discoverUPNP);
		// False when the library could not be bound; messages then stay queued.
		return null != messager;
	}
	
	public void stop(){
		if (null!=messager) {
			messager.close();
			// The next start binds afresh, with its own callback.
			JSartMessagerProxy.instance = null;
		}
		messager = null;
		// Until the next start is connected, messages queue again.
		pendings = new Vector<String>();
		if (discoveryThread!=null) {
			discoveryThread.interrupt();
		}
		discoveryThread = null;
	}	
	
	public void post(String m) {
		//send to lua;
		Log.i(TAG, "post .." + m);
		// Substring match on the spelling "forground" as the messages carry it. Discovery runs only
		// between start and stop; a later foreground runs it again on a new thread unless one is
		// still running.
		if (m.indexOf("forground") > -1 && discoveryThread != null && !discoveryThread.isAlive()) {
			if (discoveryThread.getState() != Thread.State.NEW) {
				discoveryThread = new Thread(discoverUPNP);
			}
			discoveryThread.start();
		}
		sendMessage(m);
	}
	private MsgCallBack msgCallBack = null;
	public void setCallback(MsgCallBack cb) {
		msgCallBack = cb;
	}
	public interface MsgCallBack{
		void onMsgCallBack(String msg);
	}
	
	/**
	 * Waits up to 2000 ms for gateways. With none found it reports just {"act":"upnp"}, otherwise
	 * {"act":"upnp","IGDs":[...]} with one object per gateway that has a root device. The result
	 * goes to msgCallBack on the discovery thread, not to the lua channel.
	 */
	Runnable discoverUPNP = new Runnable() {
		@Override
		public void run() {
			try {
				//get our router device
				//use 2000 milliseconds timeout 
				int discoveryTimeout = 2000;
				Log.i(TAG,"Looking for Internet Gateway Device..");
				InternetGatewayDevice[] IGDs = InternetGatewayDevice.getDevices(discoveryTimeout);
				JSONObject jo = new JSONObject();
				jo.put("act", "upnp");
				if(IGDs != null) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < IGDs.length; i++) {
						InternetGatewayDevice igd = IGDs[i];
						UPNPRootDevice rootDevice = igd.getIGDRootDevice();
						if (null!=rootDevice) {
							JSONObject obj = new JSONObject();
							obj.put("device", rootDevice.getModelName());
							obj.put("manufacturer", rootDevice.getManufacturer());
							obj.put("ip", igd.getExternalIPAddress());
							String n = rootDevice.getModelNumber();
							// org.json's put with a null value removes the key, so the placeholder
							// keeps "modelnumber" present. The other fields are left out when
							// null.
							if(n==null) {
								n="null";
							}
							obj.put("modelnumber", n);
							obj.put("manufacturerURL", rootDevice.getManufacturerURL());
							array.put(obj);
							
							Log.i(TAG,"Found device:" + rootDevice.getModelName());
							Log.i(TAG,"device Manufacturer:" + rootDevice.getManufacturer());
							Log.i(TAG,"External IP address: " + igd.getExternalIPAddress());
							Log.i(TAG,"getModelNumber: " + rootDevice.getModelNumber());
							Log.i(TAG,"getManufacturerURL: " + rootDevice.getManufacturerURL());
						}
					}
					jo.put("IGDs", array);
				} else {
					Log.i(TAG,"Unable to find IGD on your network");
				}
				if (msgCallBack != null) {
					msgCallBack.onMsgCallBack(jo.toString());
				}
			} catch (IOException ex) {
				Log.i(TAG,"IOException occured during discovery or ports mapping " + ex.getMessage());
			} catch (UPNPResponseException respEx) {
				// UPnP failures, IOExceptions and JSONExceptions end the run without calling
				// msgCallBack.
				Log.i(TAG,"UPNP device unhappy " + respEx.getDetailErrorCode() + " " + respEx.getDetailErrorDescription() );
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
