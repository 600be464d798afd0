package stubs.server;

/** The routes of homework, exams and reminders. */
final class HomeworkRoutes {
    static void register(Server s) {
    }
}
