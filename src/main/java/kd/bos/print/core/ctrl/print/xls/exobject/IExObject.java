package kd.bos.print.core.ctrl.print.xls.exobject;

/**
 * An object of the export model, written in the order of its layer.
 */
public interface IExObject {

    int getLayer();
}
