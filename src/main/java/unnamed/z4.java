package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Qualifies the Firebase executor for lightweight work (a ComponentKey qualifier). */
@Retention(RetentionPolicy.RUNTIME)
public @interface z4 {
}
