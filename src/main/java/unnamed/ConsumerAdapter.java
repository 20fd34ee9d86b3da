package unnamed;

public final class ConsumerAdapter implements WindowLayoutListener {
  public final int kind;
  public final Object target;

  public ConsumerAdapter(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object value) {
    int currentKind = this.kind;
    Object currentTarget = this.target;
    switch(currentKind) {
    case 0:
      ((LayoutComponent)currentTarget).setWindowInfoListenerDisplayFeatures((DiagnosticsEvent)value);
      break;
    default:
      ((FeatureListener)currentTarget).onEvent((DiagnosticsEvent)value);
    }

  }
}
