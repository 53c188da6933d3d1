// Stand-in for the host platform's task types of its service thread pools (the platform is not available here).
package kd.bos.svc.thread;

/**
 * Selects the pool a task runs in.
 */
public enum SvcTaskType {
    PRINT_RENDER_TASK
}
