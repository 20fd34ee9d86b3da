/*
 * Routes each accepted value to one of two targets chosen by kind: 0 goes to a LayoutComponent,
 * and any other kind goes to a FeatureListener.
 */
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
    switch(this.kind) {
    case 0:
      ((LayoutComponent)this.target).setWindowInfoListenerDisplayFeatures((DiagnosticsEvent)value);
      break;
    default:
      ((FeatureListener)this.target).onEvent((DiagnosticsEvent)value);
    }

  }
}
