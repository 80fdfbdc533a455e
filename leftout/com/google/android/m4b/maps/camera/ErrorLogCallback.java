/*
 * Writes the message of each reported error to the Android error log under the shared LogTags tag.
 */
package com.google.android.m4b.maps.camera;

import android.util.Log;

import com.google.android.m4b.maps.error.ErrorEvent;
import com.google.android.m4b.maps.error.ErrorListener;
import com.google.android.m4b.maps.util.LogUtil;
import com.google.android.m4b.maps.util.StringUtil;

/**
 * Error listener that writes error messages to the Android log.
 */

final class ErrorLogCallback implements ErrorListener {
  @Override
  public final void onError(ErrorEvent errorLog) {
    // Events whose message is null or empty are dropped, and nothing is written when error level
    // is not loggable.
    if (!StringUtil.isNullOrEmpty(errorLog.getMessage())) {
      if (LogUtil.isLoggable(LogTags.TAG, Log.ERROR)) {
        Log.e(LogTags.TAG, errorLog.getMessage());
      }
    }
  }
}
