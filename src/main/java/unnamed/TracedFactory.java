package unnamed;

import android.os.Trace;

/** Makes a named component inside a trace section of its name (Firebase's component monitor). */
public final class TracedFactory implements ComponentFactory {
    public final int kind;
    public final String name;
    public final Component component;

    public TracedFactory(int kind, String name, Component component) {
        this.kind = kind;
        this.name = name;
        this.component = component;
    }

    @Override
    public Object provide(Container container) {
        Trace.beginSection(name);
        try {
            return component.factory.provide(container);
        } finally {
            Trace.endSection();
        }
    }
}
