/*
 * Wraps the static com.kontagent.Kontagent analytics API in an instance tied to an API key, a
 * session mode and a platform environment that supplies the current activity. create reads the key
 * from properties, settles the mode, builds the instance and calls init. init sets the library's
 * debug switch, starts a session and sends one device report. Events and revenue then go through
 * toParams, which turns flat name/value arrays into a parameter map plus a JSON-style data string.
 * destroy stops the session that init started.
 */
package com.nordanix.plugins.astats.kontagent;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nordanix.plugins.astats.AStatsPlatformEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class Kontagent
{
  private static final XLogger sLog = XLoggerFactory.getXLogger(Kontagent.class);
  private static final String GLUDEBUG_KEY_KONTAGENT_MODE = "KONTAGENT_MODE";
  private final String _key;
  private final boolean _rootedDevice;
  private final String _mode;
  private final boolean _debug;
  private final AStatsPlatformEnvironment _platformEnvironment;

  public Kontagent(AStatsPlatformEnvironment provider, String key, boolean rootedDevice, String mode, boolean debug)
  {
    _platformEnvironment = provider;
    _key = key;
    _rootedDevice = rootedDevice;
    // A null or empty mode falls back to production, so startSession is never given an empty mode.
    _mode = mode == null || mode.length() <= 0 ? "production" : mode;
    _debug = debug;
  }

  /**
   * Outside debug the passed mode is replaced with production. In debug a caller's mode wins, and
   * only a null or empty one makes it try the KONTAGENT_MODE key of the .gludebug file. A read
   * failure is logged and ignored, which leaves the constructor's production fallback in place.
   */
  public static Kontagent create(AStatsPlatformEnvironment provider, Properties props, boolean rootedDevice, String mode, boolean debug) {
    String key = props.getProperty("ASTATS_KONTAGENT_KEY");

    if (debug)
    {
      if (mode == null || mode.length() == 0) {
        String overriddenMode = null;
        try {
          overriddenMode = readModeOverride();
        } catch (IOException e) {
          sLog.warn("Failed to read mode override", e);
        }

        if (overriddenMode != null) {
          mode = overriddenMode;
          sLog.debug("Using .gludebug Kontagent Mode override: {}", mode);
        }
      }
    }
    else mode = "production";

    Kontagent ret = new Kontagent(provider, key, rootedDevice, mode, debug);
    // init runs here, so the returned instance already has a session started and its device report
    // sent.
    ret.init();

    return ret;
  }

  public void init()
  {
    sLog.entry();

    if (_debug)
      com.kontagent.Kontagent.enableDebug();
    else {
      com.kontagent.Kontagent.disableDebug();
    }

    startSession();
    try
    {
      Map<String, String> params = new HashMap<String, String>();
      // v_maj is the app's versionName; if the package lookup throws NameNotFoundException, the
      // whole device report is skipped but the session stays started.
      params.put("v_maj", _platformEnvironment.getCurrentActivity().getPackageManager().getPackageInfo(_platformEnvironment.getCurrentActivity().getPackageName(), 0).versionName);

      String android_id = null;
      // Each id is fetched in its own try block, so a failure leaves only that id null and the
      // report is still sent.
      try
      {
        android_id = Settings.Secure.getString(_platformEnvironment.getCurrentActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        sLog.debug("Found Android Id = {}", android_id);
      } catch (Exception e) {
        sLog.error("Error getting android id, error = {}", e.toString());
      }

      String device_id = null;
      try {
        // Without READ_PHONE_STATE, device_id stays null.
        if (_platformEnvironment.getCurrentActivity().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
          device_id = ((TelephonyManager)_platformEnvironment.getCurrentActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

          sLog.debug("Found Device Id = {}", device_id);
        }
      } catch (Exception e) {
        sLog.error("Error getting device id, error = {}", e.toString());
      }

      Map<String, String> dataMap = new HashMap<String, String>();
      dataMap.put("android_id", android_id);
      dataMap.put("device_id", device_id);
      // jb is 1 on a rooted device and 0 otherwise; glu_device is added only when the .gludebug
      // file exists.
      dataMap.put("jb", _rootedDevice ? "1" : "0");

      if (getGluDebugFile().exists()) {
        dataMap.put("glu_device", "1");
      }

      // The JSON object is built by hand in HashMap iteration order, so key order is not fixed. A
      // null id is concatenated as the text null inside quotes, e.g. "device_id": "null".
      String data = "{";
      Iterator<Map.Entry<String, String>> iterator = dataMap.entrySet().iterator();
      // first keeps the comma out before the first pair.
      for (boolean first = true; iterator.hasNext(); )
      {
        Map.Entry<String, String> e = iterator.next();

        if (!first)
        {
          data = data + ",";
        }
        first = false;
        data = data + "\"" + e.getKey() + "\": \"" + e.getValue() + "\"";
      }

      data = data + "}";

      params.put("data", data);

      com.kontagent.Kontagent.sendDeviceInformation(params);
    } catch (PackageManager.NameNotFoundException e) {
      sLog.error("Failed to send device information", e);
    }
  }

  public void destroy()
  {
    stopSession();
  }

  public void logEvent(String eventName)
  {
    sLog.entry(eventName);
    logEventImpl(eventName, null, null);
  }

  public void logEvent(String eventName, String[] params, String[] data) {
    sLog.entry(eventName, params, data);
    logEventImpl(eventName, params, data);
  }

  /**
   * The amount is in whole cents, e.g. 199 for a price of 1.99.
   */
  public void trackRevenue(int revenueInCents) {
    sLog.entry(revenueInCents);
    trackRevenueImpl(revenueInCents, null, null);
  }

  public void trackRevenue(int revenueInCents, String[] params, String[] data) {
    sLog.entry(revenueInCents, params, data);

    trackRevenueImpl(revenueInCents, params, data);
  }

  /**
   * Uses the key and the resolved mode; the environment must already have a current activity.
   */
  public void startSession()
  {
    sLog.entry();
    com.kontagent.Kontagent.startSession(_key, _platformEnvironment.getCurrentActivity(), _mode);
  }

  public void stopSession()
  {
    sLog.entry();
    com.kontagent.Kontagent.stopSession();
  }

  private static File getGluDebugFile()
  {
    return new File(Environment.getExternalStorageDirectory(), ".gludebug");
  }

  /**
   * Returns null when the file is missing, is a directory, or has no KONTAGENT_MODE key. The
   * finally block closes the stream even if parsing throws.
   */
  private static String readModeOverride() throws IOException {
    String ret = null;
    File gluDebug = getGluDebugFile();
    if (gluDebug.exists() && gluDebug.isFile()) {
      Properties props = new Properties();
      InputStream in = new FileInputStream(gluDebug);
      try {
        props.load(in);
      } finally {
        in.close();
      }
      ret = props.getProperty(GLUDEBUG_KEY_KONTAGENT_MODE);
    }
    return ret;
  }

  /**
   * params holds alternating names and values, e.g. {"level","3","coin","5"} gives level=3 and
   * coin=5. data uses the same layout but is packed into one JSON string under the key data, e.g.
   * {"a","x"} gives {"a":"x"}. Null arrays and an empty data array add nothing, and data replaces
   * any params pair also named data.
   */
  private static Map<String, String> toParams(String[] params, String[] data) {
    Map<String, String> ret = new HashMap<String, String>();

    if (params != null) {
      for (int i = 0; i < params.length; i += 2) {
        ret.put(params[i], params[i + 1]);
      }
    }

    if (data != null && data.length > 0) {
      String jsdata = "{";
      boolean first = true;
      for (int i = 0; i < data.length; i += 2) {
        if (!first) {
          jsdata = jsdata + ",";
        }
        first = false;
        jsdata = jsdata + "\"" + escape(data[i]) + "\":";
        jsdata = jsdata + "\"" + escape(data[i + 1]) + "\"";
      }
      jsdata = jsdata + "}";

      ret.put("data", jsdata);
    }

    return ret;
  }

  /**
   * Only double quotes are escaped, each one with a backslash in front.
   */
  private static String escape(String s)
  {
    return s.replace("\"", "\\\"");
  }

  private void logEventImpl(String eventName, String[] params, String[] data) {
    Map<String, String> kontagentParams = toParams(params, data);

    sLog.debug("customEvent({}, {})", eventName, kontagentParams);
    com.kontagent.Kontagent.customEvent(eventName, kontagentParams);
  }

  private void trackRevenueImpl(int revenueInCents, String[] params, String[] data)
  {
    Map<String, String> kontagentParams = toParams(params, data);

    sLog.debug("revenueTracking({}, {})", revenueInCents, kontagentParams);
    com.kontagent.Kontagent.revenueTracking(revenueInCents, kontagentParams);
  }
}
