/*
 * Gives each thread its own factory, which makes an AdjustHeightRender and a
 * DivideCharacterRenderer on first request and then returns the same instance to every later
 * caller on that thread.
 */
package kd.bos.print.core.execute;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideCharacterRenderer;
import kd.bos.print.core.execute.render.common.AdjustHeightRender;

/**
 * Per-thread factory of the render instances shared within one print run.
 */
public class ExecuteWorkFactory {

    /**
     * The first get() on a thread creates its factory; later calls on that thread return the same
     * one.
     */
    private static final ThreadLocal<ExecuteWorkFactory> CURRENT = ThreadLocal.withInitial(ExecuteWorkFactory::new);

    private AdjustHeightRender adjustHeightRender;
    private DivideCharacterRenderer divideCharacterRenderer;

    public static ExecuteWorkFactory get() {
        return CURRENT.get();
    }

    public AdjustHeightRender getAdjustHeightRender() {
        // This null check takes no lock, so the factory must stay on the thread that got it.
        if (adjustHeightRender == null) {
            adjustHeightRender = new AdjustHeightRender();
        }
        return adjustHeightRender;
    }

    public DivideCharacterRenderer getDivideCharacterRenderer() {
        if (divideCharacterRenderer == null) {
            divideCharacterRenderer = new DivideCharacterRenderer();
        }
        return divideCharacterRenderer;
    }
}
