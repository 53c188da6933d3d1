/*
 * Filters and orders the detail rows of a print data source, and works out which entity fields and
 * compare operators a print filter may offer. Saved filter settings are parsed into Condition
 * lists. At print time each row's conditions are evaluated and joined into an AND/OR expression
 * with brackets, then solved on two stacks; rows that fail are dropped. Surviving rows may then be
 * sorted and renumbered. A separate path builds a field-name to property-class map from entity
 * metadata and prunes UI filter columns and their compare types against static per-class operator
 * sets.
 */
package kd.bos.print.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.prop.Condition;
import kd.bos.print.core.data.datasource.prop.LogicTypes;
import kd.bos.print.core.data.datasource.prop.SortField;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.NullField;

/**
 * Stateless helper: all shared state is the two static lookup tables built once at class load,
 * both read-only after initialisation.
 */
public class FilterUtil {
    private static final Log logger = LogFactory.getLog(FilterUtil.class);
    /**
     * Maps a property class name to the set of LogicTypes ids that a filter on that kind of
     * property may use; a class missing from this map is treated as unsupported by
     * isPropNotSupport.
     */
    private static Map<String, Set<String>> SUPPORT_PROPERTIES_MAP = getSupportPropertiesMap();
    /**
     * Lookup from every LogicTypes id, plus the numeric aliases added in getLogicTypesMap, to its
     * constant; used to decode compare types, connectors and bracket characters from saved filter
     * JSON.
     */
    private static Map<String, LogicTypes> logicTypesMap = getLogicTypesMap();

    /**
     * Filtering always runs first for a FormDataSource. Sorting happens only when a child source
     * has this dsName, controlKey is non-null and that child has sort fields for it; otherwise the
     * filtered list is returned unsorted. A non-form data source is returned untouched.
     */
    public static List<DataRowSet> filterAndSort(String dsName, List<DataRowSet> rowSets, String controlKey, PrtDataSource dataSource) {
        if (dataSource instanceof FormDataSource) {
            rowSets = filter(dataSource, dsName, controlKey, rowSets).getValue();
            List<PrtDataSource> childDsList = ((FormDataSource) dataSource).getChildrenDs();
            if (CollectionUtils.isEmpty(childDsList)) {
                return rowSets;
            }
            for (PrtDataSource childDs : childDsList) {
                if (StringUtils.equals(childDs.getDsName(), dsName)) {
                    List<SortField> sortFields;
                    if (controlKey == null || CollectionUtils.isEmpty(sortFields = childDs.getSortFields(controlKey))) {
                        return rowSets;
                    }
                    // Sorting builds a new list, so the caller's list order is left as it was; the
                    // seq values in the rows themselves are rewritten by seqReSorted.
                    List<DataRowSet> sortedList = rowSets.stream().sorted(SortField.buildComparators(sortFields)).collect(Collectors.toList());
                    seqReSorted(sortedList);
                    return sortedList;
                }
            }
        }
        return rowSets;
    }

    /**
     * Renumbers rows 1..n in list order so seq matches the sorted order, e.g. three rows sorted as
     * C, A, B get seq 1, 2, 3 in that order. A row with no seq gets a new IntegerField; for a seq
     * field that is neither null nor integer only the display text changes.
     */
    public static void seqReSorted(List<DataRowSet> sortedList) {
        Integer step = 1;
        for (DataRowSet row : sortedList) {
            Field seqField = row.getField("seq");
            if (seqField instanceof NullField) {
                row.put("seq", new IntegerField(step));
            } else if (seqField instanceof IntegerField) {
                seqField.setValue(step);
            }else{
                seqField.setDisplayVal(step.toString());
            }
            step++;
        }
    }

    /**
     * Falls back to wrapping the rows unchanged when the source is not a FormDataSource, has no
     * child named ds, or has no conditions for controlKey; only otherwise are rows evaluated.
     */
    public static CollectionField filter(PrtDataSource dataSource, String ds, String controlKey, List<DataRowSet> listDataRowSet) {
        if (!(dataSource instanceof FormDataSource)) {
            return new CollectionField(listDataRowSet);
        }
        FormDataSource formDataSource = (FormDataSource) dataSource;
        PrtDataSource entityDataSource = getEntityDataSource(ds, formDataSource);
        if (entityDataSource == null) {
            return new CollectionField(listDataRowSet);
        }
        List<Condition> conditionList = entityDataSource.getConditionList(controlKey);
        if (CollectionUtils.isEmpty(conditionList)) {
            return new CollectionField(listDataRowSet);
        }
        List<DataRowSet> filterDawSetList = filter(conditionList, listDataRowSet);
        return new CollectionField(filterDawSetList);
    }

    /**
     * Returns the first child whose name equals ds, or null when none matches; ds must be non-null
     * because equals is called on it.
     */
    private static PrtDataSource getEntityDataSource(String ds, FormDataSource formDataSource) {
        PrtDataSource entityDataSource = null;
        for (PrtDataSource childrenD : formDataSource.getChildrenDs()) {
            String dsName = childrenD.getDsName();
            if (ds.equals(dsName)) {
                entityDataSource = childrenD;
                break;
            }
        }
        return entityDataSource;
    }

    /**
     * Keeps the rows, in their original order, for which the whole condition expression evaluates
     * to true.
     */
    public static List<DataRowSet> filter(List<Condition> conditionList, List<DataRowSet> dataList) {
        return dataList.stream().filter(dataMap -> filter(conditionList, dataMap)).collect(Collectors.toList());
    }

    /**
     * Any exception while solving the expression, such as EmptyStackException from brackets that
     * do not balance, is logged and the row is excluded rather than failing the whole print.
     */
    private static boolean filter(List<Condition> conditionList, DataRowSet dataMap) {
        List<Object> prefix = getPrefixExpression(conditionList, dataMap);
        try {
            return resolve(prefix);
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * Despite its name, the list built here is in infix order: for each condition its left
     * brackets, its boolean result, its right brackets, then its connector. The last condition's
     * connector is skipped. Example: A with "(" and OR, B with ")" and AND, then C gives [LEFT, a,
     * OR, b, RIGHT, AND, c].
     */
    private static List<Object> getPrefixExpression(List<Condition> conditionList, DataRowSet dataMap) {
        List<Object> prefix = new ArrayList<>();
        for (int i = 0; i < conditionList.size(); i++) {
            Condition condition = conditionList.get(i);
            // Each condition is evaluated up front against the row's field named by the condition,
            // so AND and OR below combine ready-made booleans and never short-circuit any
            // condition.
            boolean res = condition.filter(dataMap.getField(condition.getField()));
            List<LogicTypes> leftBrackets = condition.getLeftBrackets();
            List<LogicTypes> rightBrackets = condition.getRightBrackets();
            prefix.addAll(leftBrackets);
            prefix.add(res);
            prefix.addAll(rightBrackets);
            if (i == conditionList.size() - 1) {
                break;
            }
            prefix.add(condition.getLogic());
        }
        return prefix;
    }

    /**
     * Evaluates the infix list with an operand stack and an operator stack. Booleans are pushed as
     * they come; a connector first reduces while it does not outrank the stacked operator; a right
     * bracket reduces back to its left bracket; leftovers are reduced at the end. Example: [true,
     * AND, false] pushes true, then AND, then false, and the final reduction yields false.
     */
    private static boolean resolve(List<Object> prefix) {
        Stack<Boolean> numStack = new Stack<>();
        Stack<LogicTypes> logicTypesStack = new Stack<>();
        for (Object o : prefix) {
            if (!(o instanceof LogicTypes)) {
                numStack.push((Boolean) o);
                continue;
            }
            LogicTypes logicType = (LogicTypes) o;
            if (logicType != LogicTypes.LEFT_BRACKETS && logicType != LogicTypes.RIGHT_BRACKETS) {
                calculate(numStack, logicTypesStack, logicType);
                continue;
            }
            if (logicType == LogicTypes.LEFT_BRACKETS) {
                logicTypesStack.push(logicType);
                continue;
            }
            if (logicType == LogicTypes.RIGHT_BRACKETS) {
                // Reduces everything inside the bracket pair, then the pop discards the matching
                // left bracket itself.
                while (logicTypesStack.peek() != LogicTypes.LEFT_BRACKETS) {
                    calculateOne(numStack, logicTypesStack);
                }
                logicTypesStack.pop();
            }
        }
        while (!logicTypesStack.isEmpty()) {
            calculateOne(numStack, logicTypesStack);
        }
        // After full reduction a well-formed expression leaves exactly one value; get(0) reads the
        // bottom of the stack.
        return numStack.get(0);
    }

    /**
     * Pops one operator and two operands and pushes the combined result; operand order does not
     * matter because && and || give the same result either way round.
     */
    private static void calculateOne(Stack<Boolean> numStack, Stack<LogicTypes> logicTypesStack) {
        LogicTypes logic = logicTypesStack.pop();
        Boolean b1 = numStack.pop();
        Boolean b2 = numStack.pop();
        if (logic == LogicTypes.AND) {
            numStack.push(b1 && b2);
        }
        if (logic == LogicTypes.OR) {
            numStack.push(b1 || b2);
        }
    }

    /**
     * Recursion repeats the reduction until the stack is empty or its top has lower priority than
     * the incoming operator, so operators of equal priority are applied left to right before the
     * new one is pushed.
     */
    private static void calculate(Stack<Boolean> numStack, Stack<LogicTypes> logicTypesStack, LogicTypes logicType) {
        if (!logicTypesStack.isEmpty() && logicType.getPriority() <= logicTypesStack.peek().getPriority()) {
            calculateOne(numStack, logicTypesStack);
            calculate(numStack, logicTypesStack, logicType);
            return;
        }
        logicTypesStack.push(logicType);
    }

    /**
     * Turns a saved filter setting into Conditions for the entity named by dataSource. An unknown
     * entity or blank setting gives an empty list. The setting's "condition" entry holds a
     * FilterCondition as JSON whose filter rows become Conditions one by one, keeping their order.
     */
    public static List<Condition> getConditionList(String filterSetting, String dataSource) {
        List<Condition> conditionList = new ArrayList<>(10);
        EntityType entryType = getEntryType(dataSource);
        if (entryType == null) {
            return conditionList;
        }
        if (StringUtils.isBlank(filterSetting)) {
            return conditionList;
        }
        Map map = SerializationUtils.fromJsonString(filterSetting, Map.class);
        Object conditionJson = map.get("condition");
        FilterCondition filterCondition = SerializationUtils.fromJsonString(String.valueOf(conditionJson), FilterCondition.class);
        List<SimpleFilterRow> filterRows = filterCondition.getFilterRow();
        for (int i = 0; i < filterRows.size(); i++) {
            SimpleFilterRow simpleFilterRow = filterRows.get(i);
            String fieldName = simpleFilterRow.getFieldName();
            List<FilterValue> values = simpleFilterRow.getValue();
            String leftBracket = simpleFilterRow.getLeftBracket();
            String rightBracket = simpleFilterRow.getRightBracket();
            String compare = simpleFilterRow.getCompareType();
            String logic = simpleFilterRow.getLogic();
            // Connectors saved as "0" or "1" are turned into "&&" or "||" before lookup; any other
            // string is looked up as it stands.
            if ("0".equals(logic)) {
                logic = "&&";
            } else if ("1".equals(logic)) {
                logic = "||";
            }
            LogicTypes logicTypes = logicTypesMap.get(logic);
            LogicTypes compareType = logicTypesMap.get(compare);
            List<Object> valueList = values.stream().map(FilterValue::getValue).collect(Collectors.toList());
            // For IN or COLLECTION_CONTAIN on a boolean property the stored values are rewritten
            // as text: "1" becomes "true" and every other value, including null, becomes "false".
            if (LogicTypes.IN == compareType || LogicTypes.COLLECTION_CONTAIN == compareType) {
                IDataEntityProperty property = getEntityProperty(entryType, fieldName);
                if (property instanceof BooleanProp) {
                    List<Object> newValues = new ArrayList<>(valueList.size());
                    for (Object value : valueList) {
                        if ("1".equals(value)) {
                            newValues.add("true");
                        } else {
                            newValues.add("false");
                        }
                    }
                    valueList = newValues;
                }
            }
            // The last row gets no connector, which matches getPrefixExpression never reading the
            // last condition's logic.
            if (i == filterRows.size() - 1) {
                logicTypes = null;
            }
            Condition condition = new Condition(getBrackets(logicTypesMap, leftBracket), getBrackets(logicTypesMap, rightBracket), fieldName, compareType, valueList, logicTypes);
            conditionList.add(condition);
        }
        return conditionList;
    }

    /**
     * Resolves a filter field name to its property. A two-part name such as "org.name" is looked
     * up inside the complex type of the base-data property "org"; if that part is not base data or
     * has no complex type, the whole name is looked up directly on the entity.
     */
    private static IDataEntityProperty getEntityProperty(EntityType entryType, String fieldName) {
        String[] split = fieldName.split("\\.");
        if (split.length == 2) {
            String baseDataPro = split[0];
            IDataEntityProperty property = entryType.getProperties().get(baseDataPro);
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                IDataEntityType complexType = basedataProp.getComplexType();
                if (complexType != null) {
                    return complexType.getProperties().get(split[1]);
                }
            }
        }
        IDataEntityProperty property = entryType.getProperties().get(fieldName);
        return property;
    }

    /**
     * Indexes every LogicTypes constant by its id, then adds the numeric string keys from 800 to
     * 809 as extra aliases for the named constants, so filter rows using either form decode to the
     * same LogicTypes.
     */
    private static Map<String, LogicTypes> getLogicTypesMap() {
        Map<String, LogicTypes> logicTypesMap = new HashMap<>(16);
        for (LogicTypes logicType : LogicTypes.values()) {
            logicTypesMap.put(logicType.getId(), logicType);
        }
        logicTypesMap.put("800", LogicTypes.EQUAL);
        logicTypesMap.put("801", LogicTypes.NOT_EQUAL);
        logicTypesMap.put("802", LogicTypes.STRING_CONTAIN);
        logicTypesMap.put("803", LogicTypes.NOT_CONTAIN);
        logicTypesMap.put("806", LogicTypes.ISNULL);
        logicTypesMap.put("807", LogicTypes.IS_NOTNULL);
        logicTypesMap.put("808", LogicTypes.START_WITH);
        logicTypesMap.put("809", LogicTypes.END_WITH);
        return logicTypesMap;
    }

    /**
     * Each character of the bracket string is looked up separately, so a string like "((" yields
     * two entries; a blank string yields an empty list. A character with no entry in the map adds
     * null.
     */
    private static List<LogicTypes> getBrackets(Map<String, LogicTypes> logicTypesMap, String leftBracket) {
        List<LogicTypes> brackets = new ArrayList<>(10);
        if (StringUtils.isNotBlank(leftBracket)) {
            for (char c : leftBracket.toCharArray()) {
                LogicTypes bracket = logicTypesMap.get(String.valueOf(c));
                brackets.add(bracket);
            }
        }
        return brackets;
    }

    /**
     * Keeps only the columns whose fieldName is a key from getSupportFieldMap, then works on that
     * new list, so removals never touch cols itself. Columns without a non-empty compareTypes list
     * are kept as they are.
     */
    public static List<Map<String, Object>> hideFieldWhenDataLayOutFilter(String filterEntityNumber, MainEntityType mainEntityType, List<Map<String, Object>> cols) {
        Map<String, String> supportFieldMap = getSupportFieldMap(mainEntityType, filterEntityNumber);
        List<Map<String, Object>> filter = cols.stream().filter(col -> supportFieldMap.containsKey(col.get("fieldName"))).collect(Collectors.toList());
        Iterator<Map<String, Object>> iterator = filter.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> col = iterator.next();
            Object compareTypes = col.get("compareTypes");
            String fieldName = String.valueOf(col.get("fieldName"));
            if (!(compareTypes instanceof List)) {
                continue;
            }
            List<CompareTypeDto> compareTypeDtoList = (List<CompareTypeDto>) compareTypes;
            if (compareTypeDtoList.isEmpty()) {
                continue;
            }
            String[] split = fieldName.split("\\.");
            // Field names with more than three segments are dropped, which also drops the
            // four-part names that processBasedataProperties can produce.
            if (split.length > 3) {
                iterator.remove();
                continue;
            }
            // A two-part name whose fieldType is -9 is shown as text; when its first part is an
            // attachment property the column is renamed to that first part and captioned
            // "parent.display". The local fieldName keeps the dotted name for the lookup below.
            if (split.length == 2 && -9 == ((Integer) col.get("fieldType"))) {
                IDataEntityProperty property = mainEntityType.getAllFields().get(split[0]);
                if(property instanceof IAttachmentProp){
                    col.put("fieldName", split[0]);
                    col.put("fieldCaption", property.getParent().getDisplayName() + "." + property.getDisplayName());
                }
                col.put("type", "text");
            }
            // The class name comes from getSupportFieldMap, which only records properties that
            // passed isPropNotSupport, so it is a key of SUPPORT_PROPERTIES_MAP. Compare types are
            // then narrowed to that class's allowed ids, keeping their order.
            String className = supportFieldMap.get(fieldName);
            Set<String> supportLogicIds = SUPPORT_PROPERTIES_MAP.get(className);
            List<CompareTypeDto> newCompareTypeDtoList = new ArrayList<>(10);
            for (int i = 0; i < compareTypeDtoList.size(); i++) {
                CompareTypeDto compareTypeDto = compareTypeDtoList.get(i);
                if (supportLogicIds.contains(compareTypeDto.getId())) {
                    newCompareTypeDtoList.add(compareTypeDto);
                }
            }
            col.put("compareTypes", newCompareTypeDtoList);
        }
        return filter;
    }

    /**
     * Maps each filterable field path of the entity filterEntityNumber to its property class name.
     * Plain properties use their own name; item-class properties add "x.name" and "x.number"; base
     * data adds "x.child" for each supported child and goes two levels deeper for nested base
     * data. An attachment adds "x" plus the number property of its complex type. An unknown entity
     * gives an empty map.
     */
    private static Map<String, String> getSupportFieldMap(MainEntityType mainEntityType, String filterEntityNumber) {
        EntityType entityType = mainEntityType.getAllEntities().get(filterEntityNumber);
        if (entityType == null) {
            return new HashMap<>(0);
        }
        DataEntityPropertyCollection properties = entityType.getProperties();
        Map<String, String> supportFieldMap = new HashMap<>(properties.size());
        for (IDataEntityProperty prop : properties) {
            if (isPropNotSupport(prop)) {
                continue;
            }
            String propName = prop.getName();
            // ItemClassProp is tested before BasedataProp, so a property matching both gets only
            // the name and number keys.
            if (prop instanceof ItemClassProp) {
                ItemClassProp itemClassProp = (ItemClassProp) prop;
                String name = itemClassProp.getName() + ".name";
                String number = itemClassProp.getName() + ".number";
                String propClassName = getPropClassName(itemClassProp);
                supportFieldMap.put(name, propClassName);
                supportFieldMap.put(number, propClassName);
            }else if (prop instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) prop;
                IDataEntityType complexType = basedataProp.getComplexType();
                if(complexType!=null){
                    for (IDataEntityProperty property : complexType.getProperties()) {
                        if (isPropNotSupport(property)) {
                            continue;
                        }
                        if (property instanceof BasedataProp){
                            BasedataProp basedataProp2 = (BasedataProp)property;
                            // A base-data child is expanded by processBasedataProperties with
                            // "parent.child" as prefix, e.g. "customer.group", so its supported
                            // fields become "customer.group.field".
                            processBasedataProperties(supportFieldMap, basedataProp.getName() + "." + basedataProp2.getName(), basedataProp2.getComplexType());
                        } else {
                            String className = getPropClassName(property);
                            String pName =  basedataProp.getName() + "." + property.getName();
                            supportFieldMap.put(pName, className);
                        }
                    }
                }
            }else if (prop instanceof IAttachmentProp) {
                MulBasedataProp mulBasedataProp = (MulBasedataProp) prop;
                String numberProperty = ((BasedataEntityType) mulBasedataProp.getComplexType()).getNumberProperty();
                String number = mulBasedataProp.getName() + "." + numberProperty;
                String propClassName = getPropClassName(prop);
                supportFieldMap.put(number, propClassName);
            } else{
                supportFieldMap.put(propName, getPropClassName(prop));
            }
        }
        return supportFieldMap;
    }

    /**
     * Adds "parent.field" for each supported plain field of complexType, and for a base-data field
     * adds "parent.field.sub" for its supported non-base-data subfields only. The expansion stops
     * there, so the deepest key has four segments.
     */
    private static void processBasedataProperties(Map<String, String> supportFieldMap, String parentName, IDataEntityType complexType) {
        if (complexType == null) {
            return;
        }
        for (IDataEntityProperty property : complexType.getProperties()) {
            if (isPropNotSupport(property)) {
                continue;
            }
            if (property instanceof BasedataProp) {
                BasedataProp nestedBasedataProp = (BasedataProp) property;
                IDataEntityType nestedComplexType = nestedBasedataProp.getComplexType();
                if (nestedComplexType != null) {
                    String nestedParentName = parentName + "." + property.getName();
                    for (IDataEntityProperty nestedProperty : nestedComplexType.getProperties()) {
                        if (isPropNotSupport(nestedProperty)) {
                            continue;
                        }
                        if(nestedProperty instanceof BasedataProp){
                            continue;
                        }
                        String nestedClassName = getPropClassName(nestedProperty);
                        String nestedPName = nestedParentName + "." + nestedProperty.getName();
                        supportFieldMap.put(nestedPName, nestedClassName);
                    }
                }
            } else {
                String className = getPropClassName(property);
                String pName = parentName + "." + property.getName();
                supportFieldMap.put(pName, className);
            }
        }
    }

    /**
     * A property is unsupported when its class has no entry in SUPPORT_PROPERTIES_MAP, or when it
     * is a time or date-time property linked to a range field through a non-blank relate setting.
     */
    private static boolean isPropNotSupport(IDataEntityProperty prop) {
        String propClassName = getPropClassName(prop);
        if (!SUPPORT_PROPERTIES_MAP.containsKey(propClassName)) {
            return true;
        }
        if (prop instanceof TimeProp) {
            TimeProp timeProp = (TimeProp) prop;
            if (StringUtils.isNotBlank(timeProp.getRelateTimeRange())) {
                return true;
            }
        }
        if (prop instanceof DateTimeProp) {
            DateTimeProp dateProp = (DateTimeProp) prop;
            if (StringUtils.isNotBlank(dateProp.getRelateDateTimeRange())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collapses subclasses to the base class name used as a key in SUPPORT_PROPERTIES_MAP; the
     * first matching check wins, so MulComboProp is tested before ComboProp. Anything else returns
     * its runtime class name, which is how the picture and attachment entries, keyed by plain
     * strings, are matched.
     */
    private static String getPropClassName(IDataEntityProperty prop) {
        if (prop instanceof TextProp) {
            return TextProp.class.getName();
        }
        if (prop instanceof ItemClassProp) {
            return ItemClassProp.class.getName();
        }
        if (prop instanceof BasedataProp) {
            return BasedataProp.class.getName();
        }
        if (prop instanceof TimeProp) {
            return TimeProp.class.getName();
        }
        if (prop instanceof DecimalProp) {
            return DecimalProp.class.getName();
        }
        if (prop instanceof DateTimeProp) {
            return DateTimeProp.class.getName();
        }
        if (prop instanceof BooleanProp) {
            return BooleanProp.class.getName();
        }
        if (prop instanceof MulComboProp) {
            return MulComboProp.class.getName();
        }
        if (prop instanceof ComboProp) {
            return ComboProp.class.getName();
        }
        return prop.getClass().getName();
    }

    /**
     * Builds the operator sets per kind of property: numeric compares for decimals, text matching
     * and null checks for text-like and base-data fields, date presets and ranges for date-time,
     * IN for booleans and combos, collection contain and null checks for multi-combos, the numeric
     * aliases for item classes, and only null checks for pictures and attachments. Several classes
     * share one set instance.
     */
    private static Map<String, Set<String>> getSupportPropertiesMap() {
        Set<String> numberLogicIds = new HashSet<>(16);
        numberLogicIds.addAll(Arrays.asList(
                LogicTypes.EQUAL.getId(),
                LogicTypes.NOT_EQUAL.getId(),
                LogicTypes.GREATER_THEN.getId(),
                LogicTypes.LESS_THEN.getId(),
                LogicTypes.GREATER_OR_EQUAL_THEN.getId(),
                LogicTypes.LESS_OR_EQUAL_THEN.getId()
        ));
        Set<String> textLogicIds = new HashSet<>(16);
        textLogicIds.addAll(Arrays.asList(
                LogicTypes.EQUAL.getId(),
                LogicTypes.NOT_EQUAL.getId(),
                LogicTypes.STRING_CONTAIN.getId(),
                LogicTypes.NOT_CONTAIN.getId(),
                LogicTypes.START_WITH.getId(),
                LogicTypes.END_WITH.getId(),
                LogicTypes.ISNULL.getId(),
                LogicTypes.IS_NOTNULL.getId()
        ));
        Set<String> dateLogicIds = new HashSet<>(16);
        dateLogicIds.addAll(Arrays.asList(
                LogicTypes.EQUAL.getId(),
                LogicTypes.TODAY.getId(),
                LogicTypes.THIS_WEEK.getId(),
                LogicTypes.THIS_MONTH.getId(),
                LogicTypes.LAST_MONTH.getId(),
                LogicTypes.LAST_THREE_MONTH.getId(),
                LogicTypes.FROM_TO.getId()
        ));
        Set<String> enumLogicIds = new HashSet<>(16);
        enumLogicIds.add(LogicTypes.IN.getId());
        Set<String> collectionLogicIds = new HashSet<>(16);
        collectionLogicIds.addAll(Arrays.asList(
                LogicTypes.COLLECTION_CONTAIN.getId(),
                LogicTypes.ISNULL.getId(),
                LogicTypes.IS_NOTNULL.getId()
        ));
        Set<String> itemClassLogicIds = new HashSet<>(16);
        itemClassLogicIds.addAll(Arrays.asList(
                "800",
                "801",
                "802",
                "803",
                "806",
                "807",
                "808",
                "809"
        ));
        Set<String> picLogicIds = new HashSet<>(16);
        picLogicIds.addAll(Arrays.asList(
                LogicTypes.ISNULL.getId(),
                LogicTypes.IS_NOTNULL.getId()
        ));
        Map<String, Set<String>> supportPropertiesMap = new HashMap<>(16);
        supportPropertiesMap.put(TextProp.class.getName(), textLogicIds);
        supportPropertiesMap.put(BasedataProp.class.getName(), textLogicIds);
        supportPropertiesMap.put(MulBasedataProp.class.getName(), textLogicIds);
        supportPropertiesMap.put(TimeProp.class.getName(), textLogicIds);
        supportPropertiesMap.put(AdminDivisionProp.class.getName(), textLogicIds);
        supportPropertiesMap.put(DecimalProp.class.getName(), numberLogicIds);
        supportPropertiesMap.put(DateTimeProp.class.getName(), dateLogicIds);
        supportPropertiesMap.put(BooleanProp.class.getName(), enumLogicIds);
        supportPropertiesMap.put(ComboProp.class.getName(), enumLogicIds);
        supportPropertiesMap.put(MulComboProp.class.getName(), collectionLogicIds);
        supportPropertiesMap.put(ItemClassProp.class.getName(), itemClassLogicIds);
        supportPropertiesMap.put("kd.bos.entity.property.PictureProp", picLogicIds);
        supportPropertiesMap.put("kd.bos.entity.property.AttachmentProp", picLogicIds);
        return supportPropertiesMap;
    }

    /**
     * Reads "form.entry" as the main entity "form" and the entity "entry", taking the last segment
     * after the first; a single-segment name looks up the main entity key itself among its
     * entities.
     */
    private static EntityType getEntryType(String dataSource) {
        String[] split = dataSource.split("\\.");
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(split[0]);
        EntityType entityType = dataEntityType.getAllEntities().get(split[split.length - 1]);
        return entityType;
    }
}
