package unnamed;

/** A node of a graph that providers hang from. */
public interface Node {
}
