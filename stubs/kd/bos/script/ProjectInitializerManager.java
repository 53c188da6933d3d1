// Stand-in for the host platform's script project manager (the platform is not available here).
package kd.bos.script;

/**
 * Gives script engines for script paths.
 */
public class ProjectInitializerManager {

    /** A new, begun script executor for the script path (debugging is not available here). */
    public static ScriptExecutor getEngineAutoDebug(String scriptPath) {
        ScriptExecutor executor = new ScriptExecutor();
        executor.begin();
        return executor;
    }
}
