/*
 * Parses the plugin asset once, on the first load call, into a type-to-class-name map kept for the
 * process, then creates a fresh plugin by reflection on every call; the parameter asset is read
 * again on every loadParams call. Failures are logged and turned into null or empty results rather
 * than thrown.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;

import com.obmenia.sdk.log.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Finds the channel SDK's plugins and developer parameters in the assets:
 * plugin_config.xml maps a plugin type (1 user, 2 pay, 3 push, 4 share, 5 analytics, 6 download)
 * to a class, as in {@code <plugins><plugin type="1" name="com.obmenia.third.UserAdapter"/></plugins>};
 * developer_config.properties holds the SDKParams.
 */
public class PluginLoader {
    private static final String PLUGIN_CONFIG = "plugin_config.xml";
    private static final String PARAMS_CONFIG = "developer_config.properties";

    private static PluginLoader instance;
    /**
     * Stays null until the first load and is never refreshed afterwards; a config that failed to
     * parse stays an empty or partial map for the rest of the process.
     */
    private Map<Integer, String> plugins;

    private PluginLoader() {
    }

    public static PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    /**
     * Creates the plugin of the type through its (Activity) constructor. Null when the type is not
     * configured or the class cannot be created.
     */
    public Object load(int type, Activity activity) {
        if (plugins == null) {
            plugins = loadPluginConfig(activity);
        }
        String name = plugins.get(type);
        if (name == null) {
            Log.e("no plugin of type " + type);
            return null;
        }
        try {
            // getConstructor finds only a public constructor taking exactly one Activity; a class
            // without one lands in the catch below.
            return Class.forName(name).getConstructor(Activity.class).newInstance(activity);
        } catch (Throwable e) {
            // Throwable is caught so linkage errors, not only exceptions, also end in null.
            Log.e("plugin " + name + " not created: " + e);
            return null;
        }
    }

    /**
     * Never null: a missing asset gives empty parameters.
     */
    public SDKParams loadParams(Context context) {
        Map<String, String> map = new HashMap<>();
        InputStream in = null;
        try {
            in = context.getAssets().open(PARAMS_CONFIG);
            Properties properties = new Properties();
            // Properties.load reads the stream as ISO 8859-1, so non-Latin text in this asset must
            // be written as Unicode escapes.
            properties.load(in);
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            // A read error leaves the map empty even if part of the file was parsed, since copying
            // starts only after load returns.
            Log.e(PARAMS_CONFIG + " not read: " + e.getMessage());
        } finally {
            close(in);
        }
        return new SDKParams(map);
    }

    private Map<Integer, String> loadPluginConfig(Context context) {
        Map<Integer, String> map = new HashMap<>();
        String config = readAsset(context, PLUGIN_CONFIG);
        if (config == null) {
            return map;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(config));
            // Every start tag named plugin counts, at any depth; the root element's name is not
            // checked.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    // A missing or non-numeric type throws NumberFormatException and ends the
                    // parse, keeping the entries before it; a repeated type replaces the earlier
                    // class name, so the last one wins.
                    map.put(Integer.parseInt(parser.getAttributeValue(null, "type")), parser.getAttributeValue(null, "name"));
                }
            }
        } catch (Exception e) {
            Log.e(PLUGIN_CONFIG + " not parsed: " + e.getMessage());
        }
        return map;
    }

    /**
     * Returns null, not an empty string, when the asset cannot be opened or read, which
     * loadPluginConfig treats as no plugins.
     */
    private static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are decoded only after the whole asset is buffered, so a multi-byte
            // character split across two reads is not broken.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(name + " not read: " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }
}
