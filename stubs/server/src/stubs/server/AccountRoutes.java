package stubs.server;

/** The routes of the account: third-party login, profile, phone and WeChat binding, settings. */
final class AccountRoutes {
    static void register(Server s) {
    }
}
