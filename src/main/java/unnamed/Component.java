package unnamed;

import java.util.Set;

/**
 * One Firebase component as a registrar declares it: an optional name (a), the keys it provides
 * (b), its dependencies (c), when it is made (d), its type (e), its factory (f) and the events it
 * publishes (g).
 */
public final class Component {
    public final String a;
    public final Set b;
    public final Set c;
    public final int d;
    public final int e;
    public final ComponentFactory f;
    public final Set g;

    public Component(String a, Set b, Set c, int d, int e, ComponentFactory f, Set g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
