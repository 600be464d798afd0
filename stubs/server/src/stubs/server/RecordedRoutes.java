package stubs.server;

/** The routes of recorded lectures, the download cache, comments, attachments and sharing. */
final class RecordedRoutes {
    static void register(Server s) {
    }
}
