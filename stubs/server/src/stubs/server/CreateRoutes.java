package stubs.server;

/** The routes of creating, recording, checking and publishing lectures, and cloud courseware. */
final class CreateRoutes {
    static void register(Server s) {
    }
}
