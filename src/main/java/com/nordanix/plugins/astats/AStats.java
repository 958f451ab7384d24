/*
 * Holds a process-wide debug flag, set by init from the caller's flag or from a .gludebug file on
 * external storage, and sends messages to the logger at debug level.
 */
package com.nordanix.plugins.astats;

import android.os.Environment;

import java.io.File;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AStats
{
  private static final XLogger log = XLoggerFactory.getXLogger(AStats.class);
  private static boolean debug;

  public static void init(boolean isDebug)
  {
    log.info("AStats Version: {}", "2.7.4");
    debug = isDebug || new File(Environment.getExternalStorageDirectory(), ".gludebug").exists();
  }

  public static void log(String message) {
    log.debug(message);
  }

  public static boolean isDebug() {
    return debug;
  }
}
