/*
 * Contract for crash recovery handlers: each has an id and a priority and, given the crashed
 * thread, its exception and the time, answers with one of the three sealed outcomes. Because the
 * result type is sealed, a switch over it can cover all cases.
 */
package com.mivetix.core.crash;

public interface CrashRecoveryHandler {

    record CrashContext(String crashId, String threadName, Throwable exception, long timestamp) {}

    sealed interface RecoveryResult permits Recovered, Failed, NotApplicable {}
    record Recovered(String description) implements RecoveryResult {}
    record Failed(String reason) implements RecoveryResult {}
    record NotApplicable() implements RecoveryResult {}

    String id();

    int priority();

    RecoveryResult recover(CrashContext context);
}
