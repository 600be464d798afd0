package stubs.server;

/** The routes of learning circles: detail, join and leave, create, invitations, join requests, announcements. */
final class CircleRoutes {
    static void register(Server s) {
    }
}
