package unnamed;

/** The key of one value in a preferences data store: its name. */
public final class DataRequest {
    public final String name;

    public DataRequest(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataRequest && name.equals(((DataRequest) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
