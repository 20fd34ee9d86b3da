/*
 * Callback that resumes the stored continuation with Unit each time it is invoked, whatever
 * Throwable, if any, it receives.
 */
package unnamed;

import kotlin.Unit;

public final class ResumeContinuation implements DataUpdate {
  public final Continuation continuation;

  public ResumeContinuation(Continuation continuation) {
    this.continuation = continuation;
  }

  @Override
  public final Object invoke(Object obj) {
    Throwable it = (Throwable) obj;
    this.continuation.resumeWith(Unit.INSTANCE);
    return Unit.INSTANCE;
  }
}
