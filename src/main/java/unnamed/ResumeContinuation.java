package unnamed;

public final class ResumeContinuation implements Transform {
  public final Continuation continuation;

  public ResumeContinuation(Continuation continuation) {
    this.continuation = continuation;
  }

  @Override
  public final Object apply(Object obj) {
    Throwable it = (Throwable) obj;
    Continuation continuation = this.continuation;
    Unit unit = Unit.INSTANCE;
    continuation.resumeWith(unit);
    return unit;
  }
}
