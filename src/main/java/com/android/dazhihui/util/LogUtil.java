/*
 * Appends timestamped entries to text logs in an app-named folder on external storage: a general
 * log, an error log with stack traces, and a login log that exists only under one market flag. The
 * file locations are set once in the static initializer, and only when external storage is mounted
 * at class load; otherwise every write is skipped. It also resolves the app folder and its apk and
 * testapk subfolders, creating them when absent.
 */
package com.android.dazhihui.util;

import android.os.Environment;
import android.text.format.DateFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {
  private static File errorLogFile;
  private static File loginLogFile;
  private static File logFile;
  /**
   * Read once at class load, so a later mount or unmount is not seen by the write methods.
   */
  private static boolean sdCardMounted = Environment.getExternalStorageState().equals("mounted");

  static {
    if (sdCardMounted) {
      String logDir = getLogDirectory();
      logFile = new File(logDir, "gphone_log.txt");
      errorLogFile = new File(logDir, "log_error.txt");
      // Under any other market flag loginLogFile stays null.
      if (AppConfig.getMarketFlag() == 8646)
        loginLogFile = new File(logDir, "login_msg.txt");
    }
  }

  public static String getApkDirectory() {
    String exdir = Environment.getExternalStorageDirectory().getAbsolutePath();
    String rootdir = "";
    File mDatPath = null;
    rootdir += exdir + "/";
    String mDatFilepath = rootdir + AppConfig.getDirectoryName();
    File mDatFile = new File(mDatFilepath);

    // mkdir creates only the last path element, so the app folder is made before its apk child;
    // the storage root itself must already exist.
    if (!mDatFile.exists())
      mDatFile.mkdir();
    mDatPath = new File(mDatFile.getAbsolutePath() + "/apk");

    if (!mDatPath.exists())
      mDatPath.mkdir();
    return mDatPath.getAbsolutePath();
  }

  public static String getLogDirectory() {
    String exdir = Environment.getExternalStorageDirectory().getAbsolutePath();
    String rootdir = "";
    rootdir += exdir + "/";
    String mDatFilepath = rootdir + AppConfig.getDirectoryName();
    File mDatFile = new File(mDatFilepath);

    if (!mDatFile.exists())
      mDatFile.mkdir();
    return mDatFilepath;
  }

  public static String getStackTrace(Throwable throwable) {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    throwable.printStackTrace(printWriter);
    // Each cause in the chain is also printed with its own full trace after the top-level one.
    for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause())
      cause.printStackTrace(printWriter);
    printWriter.close();
    return stringWriter.toString();
  }

  public static String getTestApkDirectory() {
    String exdir = Environment.getExternalStorageDirectory().getAbsolutePath();
    String rootdir = "";
    File mDatPath = null;
    rootdir += exdir + "/";
    String mDatFilepath = rootdir + AppConfig.getDirectoryName();
    File mDatFile = new File(mDatFilepath);

    if (!mDatFile.exists())
      mDatFile.mkdir();
    mDatPath = new File(mDatFile.getAbsolutePath() + "/testapk");

    if (!mDatPath.exists())
      mDatPath.mkdir();
    return mDatPath.getAbsolutePath();
  }

  /**
   * Entries reach the general log only when the app config reports test mode.
   */
  public static void writeDebugLog(String message) {
    if (AppConfig.isTestMode())
      writeLog(message);
  }

  public static void writeError(String message, Throwable throwable) {
    // For example, message "x" with a throwable gives "\nx\n" then "\n\n" and the stack trace.
    StringBuilder entry = new StringBuilder("\n");
    if (message != null)
      entry.append(message).append("\n");
    if (throwable != null)
      entry.append("\n\n").append(getStackTrace(throwable));
    writeToFile(entry.toString(), 1);
  }

  public static void writeLog(String message) {
    StringBuilder entry = new StringBuilder("\n");
    if (message != null)
      entry.append(message);
    writeToFile(entry.toString(), 0);
  }

  public static void writeLoginLog(String message) {
    // Login entries use CRLF line ends, matching the separator and timestamp lines that
    // writeToFile adds.
    StringBuilder entry = new StringBuilder("\r\n");
    if (message != null)
      entry.append(message).append("\r\n");
    writeToFile(entry.toString(), 2);
  }

  // logType: 1 writes to the error log, 2 to the login log, anything else to the general log
  private static void writeToFile(String message, int logType) {
    if (!sdCardMounted)
      return;
    BufferedWriter writer = null;
    PrintWriter printWriter = null;
    try {
      switch (logType) {
        case 1:
          writer = new BufferedWriter(new FileWriter(errorLogFile, true));
          break;
        case 2:
          // The login log file is set only under one market flag; otherwise the entry is dropped.
          if (loginLogFile == null)
            return;
          writer = new BufferedWriter(new FileWriter(loginLogFile, true));
          break;
        default:
          writer = new BufferedWriter(new FileWriter(logFile, true));
          break;
      }
      printWriter = new PrintWriter(writer);
      printWriter.print("************************************************\r\n");
      // Each entry follows a star separator line and a local-time timestamp.
      printWriter.print(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()) + "\r\n");
      printWriter.print(message + "\r\n");
    } catch (FileNotFoundException e) {
      Functions.logException(e);
    } catch (IOException e) {
      Functions.logException(e);
    } finally {
      CommonUtils.closeStream(writer);
      CommonUtils.closeStream(printWriter);
    }
  }
}
