/*
 * Exercises the workflow engine resolved from the service registry: defining tasks, starting,
 * failing with retries, completing and cancelling workflows. Each test creates its own workflow
 * through the engine and drives it only through engine calls keyed by workflow and task id. States
 * are then read from the returned Workflow and task objects, which the assertions show are the
 * same instances the store holds. HeroBootstrap.start must run before any resolve, so it sits in a
 * BeforeAll hook.
 */
package com.mivetix.core.workflow;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WorkflowEngineTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static WorkflowEngine engine() {
        return Hero.services().resolve(WorkflowEngine.class);
    }

    @Test
    void definedWorkflowIsStoredWithPendingTasks() {
        WorkflowEngine e = engine();
        Workflow wf = e.createWorkflow("wf-build");
        WorkflowTask t = e.addTask(wf.id(), "compile", "javac", 1);
        assertEquals(TaskState.PENDING, t.state());
        // An unknown workflow id makes addTask return null rather than throw.
        assertNull(e.addTask("wf-none", "compile", "javac", 1));
        WorkflowStore store = Hero.services().resolve(WorkflowStore.class);
        assertSame(wf, store.get(wf.id()));
        assertTrue(store.getAll().contains(wf));
        assertEquals(t, wf.getTask(t.taskId()));
        assertEquals(WorkflowState.CREATED, wf.state());
    }

    @Test
    void failingRetriesUntilTheLimitThenFailsTheWorkflow() {
        WorkflowEngine e = engine();
        Workflow wf = e.createWorkflow("wf-retry");
        // With the last argument 1, the first failure leaves the task RETRYING with retryCount 1
        // and the workflow still RUNNING, while the second marks both task and workflow FAILED.
        String id = e.addTask(wf.id(), "test", "mvn test", 1).taskId();
        e.startWorkflow(wf.id());
        assertEquals(WorkflowState.RUNNING, wf.state());
        e.failTask(wf.id(), id);
        assertEquals(TaskState.RETRYING, wf.getTask(id).state());
        assertEquals(1, wf.getTask(id).retryCount());
        assertEquals(WorkflowState.RUNNING, wf.state());
        e.failTask(wf.id(), id);
        assertEquals(TaskState.FAILED, wf.getTask(id).state());
        assertEquals(WorkflowState.FAILED, wf.state());
    }

    @Test
    void workflowCompletesOnlyWhenEveryTaskDoes() {
        WorkflowEngine e = engine();
        Workflow wf = e.createWorkflow("wf-done");
        String a = e.addTask(wf.id(), "a", "x", 0).taskId();
        String b = e.addTask(wf.id(), "b", "y", 0).taskId();
        e.startWorkflow(wf.id());
        e.completeTask(wf.id(), a);
        assertEquals(WorkflowState.RUNNING, wf.state());
        // Neither an unknown task id nor an unknown workflow id throws, and neither touches task
        // b, which the next assertion shows is still PENDING.
        e.completeTask(wf.id(), "wf-no-task");
        e.completeTask("wf-none", b);
        assertEquals(TaskState.PENDING, wf.getTask(b).state());
        e.completeTask(wf.id(), b);
        assertEquals(WorkflowState.COMPLETED, wf.state());
    }

    @Test
    void cancelCancelsEveryTask() {
        WorkflowEngine e = engine();
        Workflow wf = e.createWorkflow("wf-cancel");
        e.addTask(wf.id(), "a", "x", 0);
        e.addTask(wf.id(), "b", "y", 0);
        // Cancelling works on a workflow that was never started and carries through to each of its
        // tasks.
        e.cancelWorkflow(wf.id());
        assertEquals(WorkflowState.CANCELLED, wf.state());
        assertTrue(wf.getTasks().stream().allMatch(t -> t.state() == TaskState.CANCELLED));
        // Cancelling an unknown workflow id must simply return without throwing.
        e.cancelWorkflow("wf-none");
    }
}
