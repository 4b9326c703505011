/*
 * Prepares process-wide state before any activity runs. attachBaseContext installs multidex.
 * onCreate initialises DeviceManager, starts a debugging thread, hides the hidden-API warning on
 * older releases and then runs at most one optional SDK setup. That setup is chosen by
 * class-presence checks in a fixed order, so if several of these classes are bundled, only the
 * first matching branch runs. Every SDK call goes through reflection, and its failures are printed
 * and swallowed.
 */
package com.branozo.jelly;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.branozo.client.jni.DeviceManager;
import com.branozo.onesdk.android.MFApplication;
import com.branozo.onesdk.utils.Utils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class JellyApplication extends MFApplication {

	private DebuggingAgent dbgAgent;
	private static Application sApplication;

	@Override
	protected void attachBaseContext(Context base) {
		// MultiDex.install runs before super.attachBaseContext so that secondary dex classes are
		// loadable before anything else in the application touches them.
		MultiDex.install(base);
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// DeviceManager is initialised before the SDK setup below, whose vivo callback writes
		// register_id through it.
		DeviceManager.init(this.getApplicationContext());
		sApplication = this;

		dbgAgent = new DebuggingAgent(getApplicationInfo().nativeLibraryDir,getApplicationInfo().dataDir);// 启动调试线程
		dbgAgent.start();

		closeAndroidPDialog();

		// Branch order decides precedence: vivo push, one-time plugin cleanup, then one of two ad
		// SDKs.
		if (Utils.hasClass("com.vivo.push.PushClient")&&!("com.tencent.tmgp.jellyblast".equals(getPackageName())))
		{
			registerVivoPush();
		}else if (Utils.hasClass("com.branozo.onesdk.purchase.IAPNeteaseWrapper"))
		{
			deleteNetease();
		}else if (Utils.hasClass("com.branozo.onesdk.platform.ads.TencentadPlatform"))
		{
			// The ad SDK starts only when the privacy-agreement flag is stored as true; otherwise
			// it is not started here.
			SharedPreferences prefs = getSharedPreferences(JellyBaseSplashActivity.PRIVACY_SHARED_PREFS, MODE_PRIVATE);
			boolean hasAgree = prefs.getBoolean(JellyBaseSplashActivity.PRIVACY_SHARED_KEY, false);
			if(hasAgree)
			{
				initTencentGDT();
			}
		}else if (Utils.hasClass("com.branozo.onesdk.platform.ads.HonoradPlatform"))
		{
			initHonorAd();
		}
	}

	private void closeAndroidPDialog(){

		// From Android 11 (R) on, the method returns without touching anything.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
			return;
		}
		try {
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			// Setting ActivityThread's mHiddenApiWarningShown to true marks the hidden-API warning
			// as already shown, so it is not displayed.
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerVivoPush()
	{
		try
		{
			final Class<?> pushClientCls = Class.forName("com.vivo.push.PushClient");
			final Object thiz = pushClientCls.getMethod("getInstance", Context.class).invoke(null, this.getApplicationContext());

			final boolean isSupport = (Boolean)pushClientCls.getMethod("isSupport").invoke(thiz);
			Log.i("VivoPush", "vivo push is support:"+isSupport);
			// initialize and turnOnPush run only when isSupport reports true.
			if (isSupport)
			{
				//开启push
				pushClientCls.getMethod("initialize").invoke(thiz);

				//打开push

				final Class<?> actionListenerCls = Class.forName("com.vivo.push.IPushActionListener");

				pushClientCls.getMethod("turnOnPush", actionListenerCls).invoke(thiz, 
						Proxy.newProxyInstance(actionListenerCls.getClassLoader(), 
								new Class[]{actionListenerCls}, 
								new InvocationHandler() {
							@Override
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable 
							{
								// Only onStateChanged is handled. Status 0 stores the registration
								// id under register_id, the key the other push paths also write;
								// any other status is only logged.
								if (method.getName().equals("onStateChanged"))
								{
									int statusCode = (Integer)args[0];
									if ( 0 == statusCode)
									{
										String regId = (String) pushClientCls.getMethod("getRegId").invoke(thiz);
										DeviceManager.putStringSharedPreferences("register_id", regId);
										Log.i("VivoPush", "regId:"+regId);
									}
									else
									{
										Log.i("VivoPush", "打开push异常");
									}
								}							
								return null;
							}
						}));
			}

		} catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * One-time cleanup guarded by plugins_delete, where 0 means not yet done. If any step throws,
	 * the flag stays 0 and the cleanup is tried again on the next start.
	 */
	private void deleteNetease(){
		String PLUGIN_NAME = "netease_app_plugins_mfp";
		String PREF_KEY_DELETE = "plugins_delete";
		int deleteStatus;
		SharedPreferences pluginPreference = getSharedPreferences(PLUGIN_NAME,
				MODE_PRIVATE);	
		deleteStatus = pluginPreference.getInt(PREF_KEY_DELETE, 0);
		getFilesDir();

		if(deleteStatus == 0){	//检测到没有删除过全部插件
			try
			{
				String path;  //根目录路径
				// getDataDir needs API 24 (N); older releases take the data directory path from
				// ApplicationInfo.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
					path = this.getDataDir().getAbsolutePath();
				}else{
					path = this.getApplicationInfo().dataDir;
				}
				File neteaseDirectory = new File(path + File.separator + "app_ncggame");  //网易插件地址
				if (neteaseDirectory.exists())   //如果该目录存在，那么执行删除动作
				{
					Abi64WebViewCompat.deleteRecursive(neteaseDirectory);
				}
				// The other preference file is cleared with a synchronous commit before the done
				// flag is written with apply.
				getSharedPreferences("yx_game_shell_pref", MODE_PRIVATE).edit().clear().commit();
				SharedPreferences.Editor editor = pluginPreference.edit();
				editor.putInt(PREF_KEY_DELETE, 1);
				editor.apply();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void initTencentGDT(){
		try {
			Class<?> adPlatformClass = Class.forName("com.branozo.onesdk.platform.ads.TencentadPlatform");
			// initGDTSDK is called as a static method with this application.
			adPlatformClass.getMethod("initGDTSDK", Application.class).invoke(null, this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void initHonorAd(){
		try {
			Class<?> adPlatformClass = Class.forName("com.branozo.onesdk.platform.ads.HonoradPlatform");
			// initHonorAdSDK is called as a static method with this application.
			adPlatformClass.getMethod("initHonorAdSDK", Application.class).invoke(null, this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
