package kd.bos.print.core.execute.render.common;

/**
 * Result of wrapping a text into a height-limited box: the height used, the height of the text,
 * the text drawn in the box and the text left over for the next page (null when all fits), plus
 * the per-line flex offsets.
 */
public class AdjustHeightInfo {
    private int usedHeight;
    private int textHeight;
    private final String textToDraw;
    private final String textRemind;
    private boolean cutOff;
    private boolean throwAwayField;
    private float[] flexOffset;

    public AdjustHeightInfo(int usedH, String textToDraw, String textRemind) {
        this.usedHeight = usedH;
        this.textToDraw = textToDraw;
        this.textRemind = textRemind;
    }

    public int getUsedHeight() {
        return usedHeight;
    }

    public void setUsedHeight(int usedHeight) {
        this.usedHeight = usedHeight;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public String getTextToDraw() {
        return textToDraw;
    }

    public String getTextRemind() {
        return textRemind;
    }

    public void setCutOff(boolean cutOff) {
        this.cutOff = cutOff;
    }

    public void setThrowAwayField(boolean throwAwayField) {
        this.throwAwayField = throwAwayField;
    }

    public float[] getFlexOffset() {
        return flexOffset;
    }

    public void setFlexOffset(float[] flexOffset) {
        this.flexOffset = flexOffset;
    }
}
