package unnamed;

/** Where a StepFactory's steps come from. */
public interface StepSource {
}
