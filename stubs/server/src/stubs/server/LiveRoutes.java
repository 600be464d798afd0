package stubs.server;

/** The routes of live lectures, the teacher's and the student's rooms. */
final class LiveRoutes {
    static void register(Server s) {
    }
}
