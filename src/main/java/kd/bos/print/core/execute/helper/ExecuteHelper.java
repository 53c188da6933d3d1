/*
 * Supplies print widgets with data access, formula evaluation and a delayed-variable provider, all
 * backed by a RuntimeModel. The default inner DataHelper looks up data visitors by data-source
 * name in the enclosing helper's runtime model at each call, so a model swapped in through
 * setRuntimeModel affects later lookups unless the data helper itself has been replaced.
 * runFormula runs a script against a widget and turns blank results and failures into null. The
 * DataUsingContext is created once per helper and the same instance is returned on every call.
 */
package kd.bos.print.core.execute.helper;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataUsingContext;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.RefDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.script.ScriptExecutor;

public class ExecuteHelper implements IWidgetExecuteHelper {

    private static final Log log = LogFactory.getLog(ExecuteHelper.class);
    private RuntimeModel runtimeModel;
    private IDataHelper dataHelper = new DataHelper();;
    private DelayVarProvider delayVarProvider;

    private DataUsingContext dataUsingContext = new DataUsingContext();

    public ExecuteHelper(RuntimeModel runtimeModel) {
        this.runtimeModel = runtimeModel;
    }

    public RuntimeModel getRuntimeModel() {
        return runtimeModel;
    }

    public void setRuntimeModel(RuntimeModel runtimeModel) {
        this.runtimeModel = runtimeModel;
    }

    @Override
    public IDataHelper getDataHelper() {
        return dataHelper;
    }

    @Override
    public void setDataHelper(IDataHelper dataHelper) {
        this.dataHelper = dataHelper;
    }

    @Override
    public void markOutputId(IPrintWidget widget) {
    }

    @Override
    public Object runFormula(IPrintWidget widget, String formula) {
        try {
            ScriptExecutor executor = new ScriptExecutor();
            String result = executor.execute(formula, widget);
            if (StringUtils.isBlank(result)) {
                return null;
            }
            // Only a result that contains variables but is not itself a single variable goes
            // through makeVarSign; a result already recognised as a variable is returned as it is.
            if (!DelayVarProvider.isVar(result) && DelayVarProvider.isContainsVar(result)) {
                result = DelayVarProvider.makeVarSign(result);
            }
            return result;
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }

    @Override
    public DelayVarProvider getDelayVarProvider() {
        if (delayVarProvider == null) {
        }
        return delayVarProvider;
    }

    public void setDelayVarProvider(DelayVarProvider dvp) {
        this.delayVarProvider = dvp;
    }

    @Override
    public DataUsingContext getDataContext() {
        return this.dataUsingContext;
    }

    /**
     * Non-static so it can read the enclosing helper's runtimeModel field directly; each method
     * resolves the visitor again rather than caching it.
     */
    private class DataHelper implements IDataHelper {

        @Override
        public R1PDataVisitor getDataVisitor(String ds) {
            return ExecuteHelper.this.runtimeModel.getDataVisitor(ds);
        }

        @Override
        public int getRowsCount(String ds) {

            // Unlike getFieldValue there is no null check here, so the data source must be known
            // to the runtime model.
            return ExecuteHelper.this.runtimeModel.getDataVisitor(ds).getRowsCount();
        }

        @Override
        public boolean isContextRelative() {
            return false;
        }

        @Override
        public Field getFieldValue(String ds, String field) {
            R1PDataVisitor dataVisitor = ExecuteHelper.this.runtimeModel.getDataVisitor(ds);
            // An unknown data source gives the NullField placeholder instead of null, so callers
            // can use the result without checking.
            if (dataVisitor == null) {
                return NullField.get();
            }
            Field fieldValue = dataVisitor.getField(ds, field);
            return fieldValue;
        }

        /**
         * For a referenced data source, reads the field at the row matching the iterator's current row id,
         * restoring the original cursor afterwards.
         */
        @Override
        public Field getFieldValue(String ds, String field, PdIterator iterator) {
            R1PDataVisitor dataVisitor = ExecuteHelper.this.runtimeModel.getDataVisitor(ds);
            if (dataVisitor == null || iterator == null) {
                return NullField.get();
            }
            Object current;
            // The assignment inside the condition calls iterator.current() only when the visitor
            // is a RefDataVisitor; for any other combination the field is read at the visitor's
            // own cursor below.
            if (dataVisitor instanceof RefDataVisitor && (current = iterator.current()) instanceof DataRowSet) {
                DataRowSet currentRow = (DataRowSet)current;
                RefDataVisitor refDataVisitor = ((RefDataVisitor)dataVisitor);
                int oriCursor = refDataVisitor.getCursor();
                // The current row's "id" field, as a string, picks the referenced row that belongs
                // to the main row being printed.
                int mainCursor = refDataVisitor.matchMainCursor(currentRow.getField("id").toString());
                try {
                    refDataVisitor.setCursor(mainCursor);
                    return dataVisitor.getField(ds, field);
                } finally {
                    // Restoring in finally keeps the shared visitor's cursor where other readers
                    // expect it, even if getField throws.
                    refDataVisitor.setCursor(oriCursor);
                }
            }
            Field fieldValue = dataVisitor.getField(ds, field);
            return fieldValue;
        }

        @Override
        public byte[] getImageByte(String imageKey) {
            try {
                // A blank key returns null without touching the runtime model; lookup failures are
                // logged and also return null.
                if (StringUtils.isBlank(imageKey))
                    return null;
                return ExecuteHelper.this.runtimeModel.getImageByte(imageKey);
            } catch (Exception e) {
                log.error(e);
                return null;
            }
        }

    }
}
