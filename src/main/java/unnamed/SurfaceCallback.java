/*
 * One-shot SurfaceHolder callback for a platform view's SurfaceView. When the surface is created
 * it queues a transaction setting alpha and clip on the view's SurfaceControl, schedules a frame,
 * then forgets its frame key and unregisters itself. If the surface is destroyed first, it only
 * does that cleanup.
 */
package unnamed;

import android.graphics.Rect;
import android.view.SurfaceControl;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class SurfaceCallback implements SurfaceHolder.Callback {
  public final PlatformViewsBridge owner;
  public final SurfaceView surfaceView;
  public final float alpha;
  public final Rect clipRect;
  public final int frameKey;

  public SurfaceCallback(PlatformViewsBridge owner, SurfaceView surfaceView, float alpha, Rect clipRect, int frameKey) {
    this.owner = owner;
    this.surfaceView = surfaceView;
    this.alpha = alpha;
    this.clipRect = clipRect;
    this.frameKey = frameKey;
  }

  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    SurfaceControl sc = surfaceView.getSurfaceControl();
    // With no SurfaceControl, or an invalid one, no transaction is queued but a frame is still
    // scheduled.
    if (sc != null && sc.isValid()) {
      SurfaceControl.Transaction txn = TransactionFactory.create();
      // The transaction goes into the owner's pending list instead of being applied here.
      owner.pendingTransactions.add(txn);
      SurfaceClipper.apply(txn.setAlpha(sc, alpha), sc, clipRect);
    } else {
      surfaceView.getId();
    }
    owner.flutterJNI.scheduleFrame();
    owner.surfaceKeys.remove(frameKey);
    surfaceView.getHolder().removeCallback(this);
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    owner.surfaceKeys.remove(frameKey);
    surfaceView.getHolder().removeCallback(this);
  }
}
