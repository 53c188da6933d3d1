/*
 * Contract the print engine uses to run widgets. It supplies the data helper that reads fields,
 * row counts and images for named data sets. It also marks output ids, evaluates formulas, runs
 * scripts, executes container children and exposes the delay-variable provider and data-using
 * context. The `IDataHelper` defaults describe a source with no cursor: iterator lookups return
 * `NullField`, the visitor and `getValue` return null, EOF, BOF and `hasNext` report false, and
 * `next` does nothing. Implementors must override these to support iteration; images default to
 * `ImageUtil.getImageByUrl` on the key.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import kd.bos.print.core.ctrl.reportone.r1.print.common.ImageUtil;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataUsingContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

public interface IWidgetExecuteHelper {

	interface IDataHelper {
		/**
		 * The argument order here is (property, dataSet), while the iterator overload below takes
		 * (dataSet, property, iterator).
		 */
		public Field getFieldValue(String property, String dataSet);

		public default Field getFieldValue(String dataSet, String property,
										   PdIterator pdIterator) {
			return NullField.get();
		};

		public default byte[] getImageByte(String key) {

			return ImageUtil.getImageByUrl(key);
		};

		public default R1PDataVisitor getDataVisitor(String dataSet) {
			return null;
		}

		public int getRowsCount(String dataSet);

		public default boolean isEOF(String dataSet) {
			return false;
		}

		public default boolean isBOF(String dataSet) {
			return false;
		}

		public default boolean hasNext(String dataSet) {
			return false;
		}

		public default void next(String dataSet) {
		}
		public boolean isContextRelative();
		/**
		 * 获取数据集对应字段的值
		 * @param fields
		 * @param dataset
		 * @return
		 */
		public default Object getValue(String fields,String dataset){
			return null;
		}

	}

	/**
	 * Values for the `scriptType` argument of `runScript`; the default `runScript` ignores them
	 * and does nothing.
	 */
	public static final int ScriptType_Pre = 1;
	public static final int ScriptType_Post = 2;
	public static final int ScriptType_Last = 3;

	public IDataHelper getDataHelper();

	public void setDataHelper(IDataHelper dataHelper);

	public void markOutputId(IPrintWidget widget);

	public default void runScript(IPrintWidget widget, int scriptType) {

	};

	public Object runFormula(IPrintWidget widget, String formula);

	/**
	 * The default leaves the output container untouched, so an implementation must override this
	 * for a container's children to be executed.
	 */
	public default void executChildren(IPrintWidgetContainer widgetContainer,
			IPrintWidgetContainer outputWidgetContainer) throws R1PrintException {

	}

	public DelayVarProvider getDelayVarProvider();

	public DataUsingContext getDataContext();
}
