package stubs.server;

/** The routes of topics and shared resources. */
final class TopicRoutes {
    static void register(Server s) {
    }
}
