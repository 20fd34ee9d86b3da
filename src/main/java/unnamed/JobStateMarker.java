package unnamed;

/** Marks a state of a job or continuation that is not completed yet. */
public interface JobStateMarker {
}
