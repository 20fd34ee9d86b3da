package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Qualifies the Firebase executor for background work (a ComponentKey qualifier). */
@Retention(RetentionPolicy.RUNTIME)
public @interface k4 {
}
