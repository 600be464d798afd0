package stubs.server;

/** The routes of push messages, shared links and notifications. */
final class PushRoutes {
    static void register(Server s) {
    }
}
