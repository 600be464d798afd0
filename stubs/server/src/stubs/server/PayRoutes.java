package stubs.server;

/** The routes of buying, gifts and coupons, activation codes, orders. */
final class PayRoutes {
    static void register(Server s) {
    }
}
