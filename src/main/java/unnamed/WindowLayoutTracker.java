/*
 * Keeps the latest converted window layout and shares it with registered listeners under one
 * ReentrantLock. New layout info arrives through accept; it is converted using the context, cached
 * and pushed to each listener. addListener first replays the cached value, if there is one, to the
 * new listener and then registers it, so a late listener still starts from the current layout.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutTracker implements WindowLayoutListener, Consumer {
  public final Context context;
  public final ReentrantLock lock;
  public final LinkedHashSet listeners;
  public DiagnosticsEvent lastInfo;

  public WindowLayoutTracker(Context context) {
    super();
    this.context = context;
    this.lock = new ReentrantLock();
    this.listeners = new LinkedHashSet<>();
  }

  public final void updateInfo(WindowLayoutInfo value) {
    ReentrantLock lock = this.lock;
    lock.lock();
    try {
      this.lastInfo = WindowLayoutConverter.convert(this.context, value);
      for (Object listener : this.listeners) {
        ((WindowLayoutListener) listener).accept(this.lastInfo);
      }
    } finally {
      lock.unlock();
    }
  }

  @Override
  public final void accept(Object value) {
    updateInfo((WindowLayoutInfo) value);
  }

  @SuppressWarnings("unchecked")
  public final void addListener(WindowLayoutListener listener) {
    ReentrantLock lock = this.lock;
    lock.lock();
    try {
      DiagnosticsEvent lastInfo = this.lastInfo;
      if (lastInfo != null) {
        listener.accept(lastInfo);
      }
      // The LinkedHashSet keeps registration order for notifications and ignores a listener added
      // twice, though the replay above still reaches that listener again.
      this.listeners.add(listener);
    } finally {
      lock.unlock();
    }
  }
}
