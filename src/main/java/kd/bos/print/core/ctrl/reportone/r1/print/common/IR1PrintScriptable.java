package kd.bos.print.core.ctrl.reportone.r1.print.common;

import kd.bos.print.core.data.field.Field;

/**
 * A widget whose output is a field value that scripts and plugins can read.
 */
public interface IR1PrintScriptable {

    Field getOutputValue();
}
