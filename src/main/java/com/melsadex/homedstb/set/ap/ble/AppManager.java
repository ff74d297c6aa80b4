/*
 * Starts activities in other packages by explicit component name. The new-task flag is set because
 * ctx may be a non-Activity context. Only startHomeApp catches a failed launch: it falls back to
 * the generic home intent. The other two let exceptions such as ActivityNotFoundException reach
 * the caller.
 */
package com.melsadex.homedstb.set.ap.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppManager {

     public static void startHomed(Context ctx) {
        Log.i("AppManager", "start homed");
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.melsadex.join.homed.stb", "com.melsadex.join.homed.stb.HostActivity");  // 启动普通的应用
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
    public static void startSettingApp(Context ctx) {
        Log.i("AppManager", "start setting");
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.melsadex.homedstb.set", "com.melsadex.homedstb.set.IndexActivity2");  // 启动普通的应用
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
    public static void startHomeApp(Context ctx) {
        Log.i("AppManager", "start home");
        Intent intent = new Intent();
        try{
            ComponentName cn;
            cn = new ComponentName("com.tianci.movieplatform",
                    "com.coocaa.homepage.vast.HomePageActivity"); // 启动普通的应用
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }catch (Exception e){
            Intent home = new Intent();
            home.addCategory(Intent.CATEGORY_HOME);
            home.setAction(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(home);
        }

    }
}
