/*
 * Service connection that renders one page of a render request in a bound service. On connect it
 * sends a Message carrying the input and output descriptors and the page index, with replies going
 * to the supplied Messenger. Each failure callback, and any exception while sending, ends the
 * request through the owner's finishRequest with a null result.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

public final class PageServiceConnection implements ServiceConnection {
  public final AppChannelRegistry owner;
  public final RenderRequest request;
  public final Messenger replyMessenger;
  public final int pageIndex;

  public PageServiceConnection(AppChannelRegistry owner, RenderRequest request, Messenger replyMessenger, int pageIndex) {
    this.owner = owner;
    this.request = request;
    this.replyMessenger = replyMessenger;
    this.pageIndex = pageIndex;
  }

  @Override
  public final void onBindingDied(ComponentName name) {
    owner.finishRequest(request, null);
  }

  @Override
  public final void onNullBinding(ComponentName name) {
    owner.finishRequest(request, null);
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // Only send the page request if this request is still the active, unfinished one.
    if (owner.activityAwarePlugins != request || request.finished) return;
    // Any exception while wrapping the binder or sending, such as a RemoteException from a dead
    // service process, finishes the request instead of leaving it pending.
    try {
      Messenger service = new Messenger(binder);
      Message msg = Message.obtain();
      msg.replyTo = replyMessenger;
      Bundle data = new Bundle();
      data.putParcelable("input", request.readDescriptor);
      data.putParcelable("output", request.writeDescriptor);
      data.putInt("page", pageIndex);
      msg.setData(data);
      service.send(msg);
    } catch (Exception e) {
      owner.finishRequest(request, null);
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    owner.finishRequest(request, null);
  }
}
