package unnamed;

/**
 * One entry of the fixed endpoint catalog (ServiceEndpoints.ENDPOINTS): the route's name, the
 * service whose host it goes to ("lite" or "analytics"), and its path there.
 */
public final class EndpointSpec {
    public final String name;
    public final String service;
    public final String path;

    public EndpointSpec(String name, String service, String path) {
        this.name = name;
        this.service = service;
        this.path = path;
    }
}
