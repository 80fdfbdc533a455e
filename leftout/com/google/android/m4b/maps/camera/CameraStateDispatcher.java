package com.google.android.m4b.maps.camera;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.m4b.maps.model.RuntimeRemoteException;
import com.google.android.m4b.maps.remote.IOnCameraIdleListener;
import com.google.android.m4b.maps.remote.IOnCameraMoveEndedListener;
import com.google.android.m4b.maps.remote.IOnCameraMoveInterruptedListener;
import com.google.android.m4b.maps.remote.IOnCameraMoveStartedListener;
import com.google.android.m4b.maps.util.LogUtil;
import com.google.android.m4b.maps.util.ThreadChecker;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * This class receives events when the camera starts or stops moving and when touches end. It keeps
 * track of whether the camera is moving or touched and notifies the registered listeners when a
 * move starts, ends or the camera becomes idle.
 */
public class CameraStateDispatcher {
  private static final String TAG = "u";

  /** Whether the camera is currently moving */
  private boolean moving;

  /** The reason of the current move; -1 while the camera is idle */
  private int cameraReason;

  /** Number of camera moves started so far */
  private int pendingUpdateCount;

  /** Whether a touch is currently in progress. */
  private boolean touching;

  private IOnCameraMoveInterruptedListener moveStartedListener;
  private IOnCameraMoveEndedListener moveEndedListener;
  private IOnCameraIdleListener cameraIdleListener;
  private IOnCameraMoveStartedListener cameraStateListener;

  private final Executor executor;
  private final ThreadChecker threadValidator;

  /**
   * The dispatcher starts idle: not moving, not touched, reason -1, and no moves counted yet.
   */
  public CameraStateDispatcher(Executor executor, ThreadChecker threadValidator) {
    this.executor = executor;
    this.threadValidator = threadValidator;
    moving = false;
    touching = false;
    cameraReason = -1;
    pendingUpdateCount = 0;
    cameraChangeListeners = new CopyOnWriteArrayList<IOnCameraMoveStartedListener>();
  }

  /**
   * Called when a camera update has finished.
   * 
   * @param count The update count that corresponds to the update that finished.
   */
  final void onCameraChangeFinished(final int count) {
    // State handlers run on the checked thread. onTouchBegin and onCameraIdle must run elsewhere
    // and post their work to the executor.
    threadValidator.checkOnThread();
    // pendingUpdateCount is locked because onCameraIdle reads it from another thread.
    synchronized (this) {
      // If the count is less than the most recent update count, a new update must've been
      // triggered, so we give up local control and allow the new update to notify us when
      // it finishes or is stopped.
      if (count < pendingUpdateCount) {
        return;
      }
    }
    // A finish that arrives while no move is in progress is only logged.
    if (!moving) {
      if (LogUtil.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "onCameraChangeFinished called when camera is not in motion.");
      }
      return;
    }
    moving = false;
    // If a touch is still held, the idle listener waits until onTouchEnd2.
    notifyCameraIdle();
  }

  private final boolean isCameraActive() {
    return moving || touching;
  }

  /**
   * Reports the end of a move but leaves moving set. Only onCameraChangeFinished clears it.
   */
  final void maybeNotifyMoveEnded() {
    threadValidator.checkOnThread();
    // Moves with reason -4 are not reported.
    if (moving && cameraReason != -4) {
      if (moveEndedListener != null) {
        try {
          moveEndedListener.onCameraMoveEnded();
        } catch (RemoteException e) {
          throw new RuntimeRemoteException(e);
        }
      }
    }
  }

  /**
   * Notifies the idle listener, but only once the camera is neither moving nor touched.
   */
  private final void notifyCameraIdle() {
    if (isCameraActive()) {
      return;
    }
    // Resetting to -1 makes the next move start count as a reason change, whatever its reason.
    cameraReason = -1;
    if (cameraIdleListener != null) {
      try {
        cameraIdleListener.onCameraIdle();
      } catch (RemoteException e) {
        throw new RuntimeRemoteException(e);
      }
    }
  }

  /** Called when the last touch held onto the screen by the user has been lifted off. */
  public final void onTouchEnd2() {
    threadValidator.checkOnThread();
    if (!touching) {
      if (LogUtil.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "onTouchEnd() called when no touch is in progress!");
      }
      return;
    }
    touching = false;
    notifyCameraIdle();
  }

  /**
   * Called when the camera is starting to move.
   * 
   * @param reason an int describing the reason for starting the move
   */
  public final void onCameraMoveStarted(int reason) {
    threadValidator.checkOnThread();
    synchronized (this) {
      // Each start raises the count, so an idle check posted earlier is ignored. For example, an
      // idle task captures 3, then a new move raises the count to 4, and that task returns at
      // once.
      pendingUpdateCount++;
    }
    // A start with the same reason as the current move reports nothing. A changed reason while the
    // camera is moving or touched also reports an interruption.
    boolean update = (cameraReason != reason);
    boolean started = (update && (isCameraActive()));
    // Moves with reason -4 are not reported to the move-started listeners.
    update = (update && (reason != -4));

    // Store the reason and mark the camera as moving; reason 1 also starts a touch.
    cameraReason = reason;
    // State is updated before any listener runs, so it stays updated even if a listener throws
    // below.
    moving = true;
    // Reason 1 also marks a touch, so becoming idle then needs both a finish and onTouchEnd2.
    if (reason == 1) {
      touching = true;
    }

    if ((moveStartedListener != null) && started) {
      try {
        moveStartedListener.onCameraMoveInterrupted();
      } catch (RemoteException e) {
        throw new RuntimeRemoteException(e);
      }
    }
    if (update) {
      try {
        int callbackReason = 1;
        switch (reason) {
          case 1:
            callbackReason = 1;
            break;
          case 2:
            callbackReason = 2;
            break;
          case 3:
            callbackReason = 3;
            break;
          // Any reported reason other than 1, 2 or 3 throws, after the state above has already
          // changed.
          default:
            throw new IllegalStateException("Unknown camera state");
        }
        // A copy-on-write list can be iterated without a lock while it is being modified.
        for (IOnCameraMoveStartedListener l : cameraChangeListeners) {
          l.onCameraMoveStarted(callbackReason);
        }
        if (cameraStateListener != null) {
          cameraStateListener.onCameraMoveStarted(callbackReason);
        }
      } catch (RemoteException e) {
        throw new RuntimeRemoteException(e);
      }
    }
  }

  /** Sets the listener to be notified when a new move starts while the camera is active. */
  public final void setMoveStartedListener(IOnCameraMoveInterruptedListener listener) {
    threadValidator.checkOnThread();
    moveStartedListener = listener;
  }

  /** Sets the listener to be notified when a camera move ends. */
  public final void setMoveEndedListener(IOnCameraMoveEndedListener listener) {
    threadValidator.checkOnThread();
    moveEndedListener = listener;
  }

  /**
   * Sets the IOnCameraMoveStartedListener to be notified when the reason for a moving camera
   * changes.
   */
  public final void setCameraStateListener(IOnCameraMoveStartedListener listener) {
    threadValidator.checkOnThread();
    cameraStateListener = listener;
  }

  /** Sets the listener to be notified when a camera becomes idle. */
  public final void setCameraIdleListener(IOnCameraIdleListener listener) {
    threadValidator.checkOnThread();
    cameraIdleListener = listener;
  }

  /** Hands the start of a touch over to the executor. */
  public final void onTouchBegin() {
    // Must be called off the checked thread. The touch is applied later by a task on the executor.
    threadValidator.checkNotOnThread();
    executor.execute(new TouchBeginTask(this));
  }

  /** Hands a check for the end of the latest camera change over to the executor. */
  public final void onCameraIdle() {
    threadValidator.checkNotOnThread();
    final int count;
    synchronized (this) {
      // The task carries the count from this moment, so onCameraChangeFinished can tell whether a
      // newer move has started since.
      count = pendingUpdateCount;
    }
    executor.execute(new CameraIdleTask(this, count));
  }

  private final Collection<IOnCameraMoveStartedListener> cameraChangeListeners;
}
