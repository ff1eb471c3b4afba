/*
 * Maps plugin type numbers to class names and builds plugin instances from them by reflection.
 * loadPluginConfig must run first to fill the map, either from fusion_plugin_config.xml in assets
 * or from built-in Alpha or GalsaVan defaults. initPlugin then looks the type up, loads the class
 * and calls its one-argument Activity constructor with the FusionSDK context. It also reads the
 * fusion_config.properties asset and the app's manifest meta-data. One shared instance is handed
 * out by getInstance.
 */
package com.galsavan.android.fusion.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.open.iface.IPluginPay;
import com.galsavan.android.fusion.open.iface.IPluginUser;
import com.galsavan.android.fusion.open.parameters.FusionParameters;
import com.galsavan.android.fusion.open.utils.FusionTools;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>插件工厂类</p>
 */
public class PluginFactory {
	private static final String TAG = "Fusion_" + PluginFactory.class.getSimpleName();
	private static PluginFactory mInstance = null;

	private static final String AlphaUserClass = "com.galsavan.android.fusion.platform.AlphaUser";
	private static final String AlphaPayClass = "com.galsavan.android.fusion.platform.AlphaPay";
	private Map<Integer, String> mSupportedPlugins = null;

	/**
	 * Creates the shared instance on first use; its map stays empty until loadPluginConfig runs.
	 */
	public static PluginFactory getInstance() {
		if (mInstance == null) {
			mInstance = new PluginFactory();
		}
		return mInstance;
	}

	private PluginFactory() {
		mSupportedPlugins = new HashMap<Integer, String>();
	}

	/**
	 * 获取插件名称
	 *
	 * @param type 插件类型：1-账号登陆模块插件，2-计费支付模块插件。
	 * @return 返回插件的具体名称；如果返回 null 说明没有此类型插件
	 */
	private String getPluginName(int type) {
		if (mSupportedPlugins.containsKey(type)) {
			return mSupportedPlugins.get(type);
		}
		return null;
	}

	/**
	 * 是否支持插件
	 *
	 * @param type 待检查的插件类型
	 * @return 返回插件的支持情况；如果返回true，表示实现了；否则没有被实现
	 */
	private boolean isSupportPlugin(int type) {
		return mSupportedPlugins.containsKey(type);
	}

	/**
	 * 读取应用中配置信息
	 */
	public FusionParameters getFusionSDKParameters(Context context) {
		// 从assets目录中读取默认的fusion_config.properties内容
		return new FusionParameters(FusionTools.getAssetPropConfig(context, "fusion_config.properties"));
	}

	public Bundle getMetaData(Context context) {
		// Returns the application's manifest meta-data, or an empty Bundle when the package lookup
		// fails or no meta-data is declared, so the result is never null.
		Bundle metaData = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
		} catch (PackageManager.NameNotFoundException nnfe) {
		}
		if (null == metaData) {
			metaData = new Bundle();
		}
		return metaData;
	}

	/**
	 * True only when both Alpha classes can be loaded; if either is missing,
	 * ClassNotFoundException is caught and the result is false.
	 */
	private static boolean isAlpha() {
		//是否为调试版
		try {
			Class<?> alphaUser = Class.forName(AlphaUserClass);
			Class<?> alphaPay = Class.forName(AlphaPayClass);
			if (alphaUser != null && alphaPay != null) {
				return true;
			}
		} catch (ClassNotFoundException e) {

		}
		return false;
	}

	/**
	 * 初始化 SDK 插件
	 *
	 * @param type 插件类型：1-账号登陆模块插件，2-计费支付模块插件。
	 * @return 返回对象；如果为空，说明初始化失败
	 */
	public Object initPlugin(int type) {
		// Returns null on each failure: type not registered, class not found, no Activity
		// constructor, or construction failing, with the cause logged. An unregistered user or pay
		// type logs an error that hints at the application class setting; other types only log a
		// warning.
		Class<?> mPluginClass = null;
		String mPluginClassName = "";
		try {
			if (isSupportPlugin(type)) {
				// 获取接入的登陆插件名称；例如：AlphaUser
				mPluginClassName = getPluginName(type);
				// 获取接入插件类对象
				mPluginClass = Class.forName(mPluginClassName);
			} else {
				if (type == IPluginUser.PLUGIN_TYPE || type == IPluginPay.PLUGIN_TYPE) {
					Log.e(TAG, "# EE: The config of the FusionSDK is not support plugin type:" + type);
					Log.e(TAG, "# EE: 请设置AndroidManifest.xml文件的application节点属性android:name的值为com.galsavan.android.fusion.FusionSDKApplication");
				} else {
					Log.w(TAG, "# WW: The config of the FusionSDK is not support plugin type:" + type);
				}
				return null;
			}
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "# EE: Class.forName: " + mPluginClassName);
			return null;
		}

		Constructor<?> mPluginConstruct = null;
		// The constructor is matched by its exact parameter type, Activity, and
		// getDeclaredConstructor finds it whatever its access level.
		Class<?>[] mPluginParamClass = new Class[1];
		mPluginParamClass[0] = Activity.class;
		try {
			// 获取以Activity为参数的构造方法
			mPluginConstruct = mPluginClass.getDeclaredConstructor(mPluginParamClass);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "# EE: NoSuchMethodException: " + mPluginClassName);
			e.printStackTrace();
			return null;
		}

		// 实例化对象
		Object[] mPluginObjectParams = new Object[1];
		// The argument must be an Activity or null for the constructor to accept it; any other
		// Context makes newInstance throw IllegalArgumentException, which none of the catches
		// below handle.
		mPluginObjectParams[0] = FusionSDK.getInstance().getContext();
		try {
			return mPluginConstruct.newInstance(mPluginObjectParams);
		} catch (InstantiationException e) {
			Log.e(TAG, "# EE: InstantiationException: " + mPluginClassName);
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			Log.e(TAG, "# EE: IllegalAccessException: " + mPluginClassName);
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			// This wraps an exception thrown by the plugin's own constructor.
			Log.e(TAG, "# EE: InvocationTargetException: " + mPluginClassName);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 加载登陆、支付、计费插件配置信息
	 */
	public void loadPluginConfig(Context context) {
		// Without the XML file, types 1 and 2 fall back to the Alpha classes when both exist, else
		// to the GalsaVan classes. With the file, only its entries are registered.
		String config = FusionTools.getAssetConfigs(context, "fusion_plugin_config.xml");
		// A null result from getAssetConfigs is treated as the file being absent.
		if (config == null) {
			boolean alpha = isAlpha();
			mSupportedPlugins.put(IPluginUser.PLUGIN_TYPE, alpha ? AlphaUserClass : "com.galsavan.android.fusion.platform.GalsaVanUser");
			mSupportedPlugins.put(IPluginPay.PLUGIN_TYPE, alpha ? AlphaPayClass : "com.galsavan.android.fusion.platform.GalsaVanPay");
			return;
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(config));

			// Each plugin start tag registers its type and name, so <plugin type="1"
			// name="a.b.User"/> maps 1 to a.b.User. A later entry with the same type replaces an
			// earlier one, and a type attribute that is missing or not an integer throws
			// NumberFormatException, which the catches below do not handle.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("plugin".equals(parser.getName())) {
							int type = Integer.parseInt(parser.getAttributeValue(null, "type"));
							String pluginName = parser.getAttributeValue(null, "name");
							mSupportedPlugins.put(type, pluginName);
						}
						break;

					default:
						break;
				}
				// 获取下一个Tag, 循环解析
			}
		} catch (XmlPullParserException e) {
			// A parse or read error stops the loop but keeps entries registered before it, and no
			// defaults are added.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
