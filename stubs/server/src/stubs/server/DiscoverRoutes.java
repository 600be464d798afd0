package stubs.server;

/** The routes of discover, browse, search and my lecture lists. */
final class DiscoverRoutes {
    static void register(Server s) {
    }
}
