package com.eldetra.airoscommandsplus;

/**
 * Startup logging: each wrapped initialization step records its start and completion,
 * and a failure is logged against the exact step before being rethrown.
 */
public final class AirosStartupDiagnostics {

    private AirosStartupDiagnostics() {
    }

    /** Run an init step, recording start/ok/failure against it. */
    public static void run(String step, Runnable action) {
        // Only RuntimeException and LinkageError are caught; other Errors pass through unlogged.
        try {
            System.out.println("[Airo's Commands+] Starting: " + step);
            action.run();
            System.out.println("[Airo's Commands+] Completed: " + step);
        } catch (RuntimeException | LinkageError failure) {
            // Linkage failures (NoClassDefFoundError / ExceptionInInitializerError) are
            // recorded against the exact step as well.
            System.err.println("[Airo's Commands+] FAILED during " + step + " ("
                    + failure.getClass().getName() + "): " + failure.getMessage());
            failure.printStackTrace(System.err);
            // Rethrown unchanged so startup still fails with the original exception after it is
            // logged.
            throw failure;
        }
    }
}
