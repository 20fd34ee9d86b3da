package unnamed;

/** Which Play services service a client asks the broker for, and for which package. */
public final class GetServiceRequest {
    public final int serviceId;
    public final String callingPackage;

    public GetServiceRequest(int serviceId, String callingPackage) {
        this.serviceId = serviceId;
        this.callingPackage = callingPackage;
    }
}
