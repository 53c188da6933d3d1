package kd.bos.print.core.execute;

/**
 * One print run's life flags, shared by its compute thread and its consume (paint) threads: the
 * errors of each side, an external stop, and the compute side's heartbeat. One instance per
 * creating thread until release().
 */
public class ExecuteLife {

    /**
     * A compute side without a heartbeat for this long counts as dead.
     */
    private static final long HEARTBEAT_TIMEOUT = 5 * 60 * 1000L;

    private static final ThreadLocal<ExecuteLife> current = new ThreadLocal<>();

    private volatile boolean computeErr;

    private volatile boolean consumeErr;

    private volatile boolean stop;

    private volatile boolean stopCompute;

    private volatile long lastHeartBeat = System.currentTimeMillis();

    public static ExecuteLife getOrCreate() {
        ExecuteLife life = current.get();
        if (life == null) {
            life = new ExecuteLife();
            current.set(life);
        }
        return life;
    }

    public static void release() {
        current.remove();
    }

    public void doHeartBeat() {
        lastHeartBeat = System.currentTimeMillis();
    }

    public void setComputeErr() {
        computeErr = true;
    }

    public void setConsumeErr() {
        consumeErr = true;
    }

    /**
     * Stops the whole run from outside; both sides check it and quit.
     */
    public void stop() {
        stop = true;
    }

    /**
     * Stops only the compute side from outside.
     */
    public void stopCompute() {
        stopCompute = true;
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isStopCompute() {
        return stopCompute;
    }

    public boolean isConsumeSuccess() {
        return !consumeErr;
    }

    /**
     * Neither side has failed.
     */
    public boolean isRunSuccess() {
        return !computeErr && !consumeErr;
    }

    /**
     * The compute side has not failed and has beaten within the timeout.
     */
    public boolean computeIsAlive() {
        return !computeErr && System.currentTimeMillis() - lastHeartBeat < HEARTBEAT_TIMEOUT;
    }
}
