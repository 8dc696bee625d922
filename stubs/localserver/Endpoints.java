package localserver;

/**
 * Part of the local stand-in server: the list of each area's endpoints (one line per area).
 */
final class Endpoints {
    private Endpoints() {
    }

    static void registerAll(LocalServer server) {
        ApmEndpoints.register(server);
        ElephantEndpoints.register(server);
        PlatformEndpoints.register(server);
        ShadEndpoints.register(server);
    }
}
