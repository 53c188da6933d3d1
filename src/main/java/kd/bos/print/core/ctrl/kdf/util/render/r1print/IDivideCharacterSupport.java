package kd.bos.print.core.ctrl.kdf.util.render.r1print;

/**
 * A target whose text is drawn one character per column, with its column count and divide
 * line settings.
 */
public interface IDivideCharacterSupport {

    int getDivideCharNums();

    void setDivideCharNums(int divideCharNums);

    DivideModel getDivideModel();

    void setDivideModel(DivideModel divideModel);
}
