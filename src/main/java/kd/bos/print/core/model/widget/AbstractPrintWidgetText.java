/*
 * Builds on the field-bound widget to hold what a text widget prints and how it shows it: the
 * output text, zero and adjust-height flags, and divide-character settings. The base getRunner()
 * calls createRunner() only while no runner is cached, so each text widget keeps one TextRunner.
 * copy() runs up the chain: the base makes a new instance and copies shared settings, the field
 * layer adds the binding, and this layer adds its own settings.
 */
package kd.bos.print.core.model.widget;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.IDivideCharacterSupport;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.TextRunner;

/**
 * Base of text widgets: the output text, zero display, adjust-height and divide-character
 * settings. copy() carries the settings over but not the output text.
 */
public abstract class AbstractPrintWidgetText extends AbstractPrintWidgetField implements IDivideCharacterSupport {

    /**
     * copy() leaves this unset, so a copy starts with null text.
     */
    private String outputText;
    private boolean adjustHeight;
    private boolean ignoreZero;
    private boolean ignoreTailZero;
    /**
     * Zero display mode: "0" hides zeros, "2" shows defZeroShow, "3" hides zeros a number field
     * does not ask to show.
     */
    private String zeroShow;
    private String defZeroShow;
    private int divideCharNums;
    /**
     * copy() hands the same DivideModel object to the copy instead of a new one.
     */
    private DivideModel divideModel;

    public String getOutputText() {
        return outputText;
    }

    public void setOutputText(String outputText) {
        this.outputText = outputText;
    }

    public boolean isAdjustHeight() {
        return adjustHeight;
    }

    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }

    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    public boolean isIgnoreTailZero() {
        return ignoreTailZero;
    }

    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    public String getZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(String zeroShow) {
        this.zeroShow = zeroShow;
    }

    public String getDefZeroShow() {
        return defZeroShow;
    }

    public void setDefZeroShow(String defZeroShow) {
        this.defZeroShow = defZeroShow;
    }

    @Override
    public int getDivideCharNums() {
        return divideCharNums;
    }

    @Override
    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    @Override
    public DivideModel getDivideModel() {
        return divideModel;
    }

    @Override
    public void setDivideModel(DivideModel divideModel) {
        this.divideModel = divideModel;
    }

    /**
     * This replaces the barcode and picture choice made in AbstractPrintWidgetField, so every text
     * subclass runs with a TextRunner.
     */
    @Override
    protected IRunner createRunner() {
        return new TextRunner();
    }

    /**
     * The cast holds because the base builds the copy from getClass(); a subclass without a
     * no-argument constructor fails there with IllegalStateException.
     */
    @Override
    public IPrintWidget copy() {
        AbstractPrintWidgetText widget = (AbstractPrintWidgetText) super.copy();
        widget.setAdjustHeight(adjustHeight);
        widget.setIgnoreZero(ignoreZero);
        widget.setIgnoreTailZero(ignoreTailZero);
        widget.setZeroShow(zeroShow);
        widget.setDefZeroShow(defZeroShow);
        widget.setDivideCharNums(divideCharNums);
        widget.setDivideModel(divideModel);
        return widget;
    }
}
