/*
 * Sends messages to Android's Log at info, error, warning or debug level under one shared tag,
 * skipping every call while the static debug flag is false.
 */
package com.aldedex.util;

import android.util.Log;

public class WFLog
{

  /**
   * Private, and no method here assigns it, so all four methods always log.
   */
  private static boolean debug = true;
  private static String Tag = "WFLog";

  public static void i(String message)
  {
    if (debug)
      Log.i(Tag, message);
  }

  public static void e(String message)
  {
    if (debug)
      Log.e(Tag, message);
  }
  
  public static void w(String message)
  {
    if (debug)
      Log.w(Tag, message);
  }
  
  public static void d(String message)
  {
    if (debug)
      Log.d(Tag, message);
  }
  
 
}
