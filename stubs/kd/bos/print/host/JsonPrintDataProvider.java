/*
 * Host stand-in: the platform's print data provider, reading bills from a JSON file instead of the
 * database.
 */
package kd.bos.print.host;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.BigIntegerField;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DateField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.data.field.MultiLangField;
import kd.bos.print.core.data.field.NumberField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.data.field.TimeField;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

/**
 * Answers the engine's data requests from a JSON bills file:
 * <pre>
 * {
 *   "forms": {
 *     "demo_bill": {
 *       "name": "Demo bill",
 *       "fields": {"date": "date", "amount": {"type": "decimal", "showZero": true}},
 *       "entries": {"entryentity": {"fields": {"qty": "integer"},
 *                                   "subentries": {"subentryentity": {"fields": {}}}}},
 *       "bills": [
 *         {"id": 1001, "billno": "B-001", "date": "2024-05-02", "amount": 120.5,
 *          "customer": {"id": 7, "number": "C07", "name": "ACME"}, "logo": "logo",
 *          "entryentity": [{"id": 1, "material": "Bolt", "qty": 3, "price": 2.5,
 *                           "subentryentity": [{"id": 11, "lot": "L1"}]}]}
 *       ]
 *     }
 *   },
 *   "images": {"logo": "images/logo.png"},
 *   "workflow": {"1001": [{"activityName": "Approve", "assignee": "Ann", "message": "ok",
 *                          "time": "2024-05-03 10:00:00", "signature": "sign_ann"}]},
 *   "custom": {"rates": [{"code": "USD", "rate": 7.1}]}
 * }
 * </pre>
 * Field types (text, integer, long, bigint, decimal, date, datetime, time, image, multilang,
 * boolean) come from "fields"; without one, JSON strings are text, whole numbers integer (or long),
 * other numbers decimal. An object is basedata: its members are the fields "customer.name" etc.,
 * and "customer" itself holds its "id". An array of objects is an entry (or, inside an entry row,
 * a subentry) and becomes a CollectionField under its key. Entry rows get "seq" 1, 2, ... when
 * they have none. Images are file paths (relative to the JSON file) or base64 data. Workflow rows
 * are found by business key, custom rows by data source name.
 */
public class JsonPrintDataProvider implements IPrintDataProvider {

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};

    private final File baseDir;
    private final JsonNode root;
    private final Map<String, MainEntityType> entityTypes = new LinkedHashMap<>();
    private PrintPluginProxy pluginProxy;

    public JsonPrintDataProvider(File billsFile) {
        this.baseDir = billsFile.getAbsoluteFile().getParentFile();
        try {
            this.root = new ObjectMapper().readTree(billsFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Iterator<Map.Entry<String, JsonNode>> forms = root.path("forms").fields();
        while (forms.hasNext()) {
            Map.Entry<String, JsonNode> form = forms.next();
            MainEntityType type = buildEntityType(form.getKey(), form.getValue());
            entityTypes.put(form.getKey(), type);
            EntityMetadataCache.putDataEntityType(form.getKey(), type);
        }
    }

    @Override
    public void setPluginProxy(PrintPluginProxy pluginProxy) {
        this.pluginProxy = pluginProxy;
    }

    /**
     * Fires the before-load event (a plugin may cancel, hand in its own rows or swap the data
     * source), loads the rows, then fires the after-load event, whose row list is returned.
     */
    @Override
    public List<DataRowSet> getData(PrtDataSource dataSource) {
        PrtDataSource ds = dataSource;
        List<DataRowSet> rows = null;
        if (pluginProxy != null) {
            BeforeLoadDataEvent before = new BeforeLoadDataEvent(ds, new ArrayList<>());
            pluginProxy.fireBeforeLoadData(before);
            if (before.isCancleLoadData()) {
                return new ArrayList<>();
            }
            ds = before.getDataSource();
            if (before.getDataRowSets() != null && !before.getDataRowSets().isEmpty()) {
                rows = new ArrayList<>(before.getDataRowSets());
            }
        }
        if (rows == null) {
            rows = load(ds);
        }
        if (pluginProxy != null) {
            AfterLoadDataEvent after = new AfterLoadDataEvent(ds, rows);
            pluginProxy.fireAfterLoadData(after);
            rows = after.getDataRowSets() == null ? new ArrayList<>() : new ArrayList<>(after.getDataRowSets());
        }
        return rows;
    }

    private List<DataRowSet> load(PrtDataSource ds) {
        if (ds instanceof MainDataSource) {
            return loadMain((MainDataSource) ds);
        }
        if (ds instanceof RefDataSource) {
            return loadRef((RefDataSource) ds);
        }
        if (ds instanceof FormDataSource) {
            return loadBills(((FormDataSource) ds).getFormId(), null);
        }
        if (ds instanceof CustomDataSource) {
            return loadCustom((CustomDataSource) ds);
        }
        if (ds instanceof WorkflowDataSource) {
            return toRows(root.path("workflow").path(String.valueOf(((WorkflowDataSource) ds).getBusinessKey())), null);
        }
        return toRows(root.path("custom").path(ds.getDsName()), null);
    }

    /**
     * Bills in the order of getSortPKIds (else the QFilter's ids, else all), entry rows kept by the
     * entry pk map when it names the entry. In merge print they are folded into one row.
     */
    private List<DataRowSet> loadMain(MainDataSource ds) {
        List<Object> pks = ds.getSortPKIds();
        if (pks == null && ds.getQFilter() != null) {
            pks = asList(ds.getQFilter().getValue());
        }
        List<DataRowSet> rows = loadBills(ds.getFormId(), pks);
        Map<String, Set<String>> entryPkMap = ds.getEntryPkMap();
        if (entryPkMap != null && !entryPkMap.isEmpty()) {
            for (DataRowSet row : rows) {
                for (Map.Entry<String, Set<String>> entry : entryPkMap.entrySet()) {
                    String key = entry.getKey().substring(entry.getKey().lastIndexOf('.') + 1);
                    Field field = row.getField(key);
                    if (field instanceof CollectionField && entry.getValue() != null && !entry.getValue().isEmpty()) {
                        List<DataRowSet> kept = new ArrayList<>();
                        for (DataRowSet entryRow : ((CollectionField) field).getValue()) {
                            if (entry.getValue().contains(entryRow.getField("id").toString())) {
                                kept.add(entryRow);
                            }
                        }
                        row.put(key, new CollectionField(kept));
                    }
                }
            }
        }
        if (ExecuteContext.get().isMergePrint() && !rows.isEmpty()) {
            return mergeRows(ds, rows);
        }
        return rows;
    }

    /**
     * One row: the first bill's head, each merged entry holding the entry rows of every bill with
     * the bill's head fields added under "MERGE_PREFIX_&lt;field&gt;", and under the merge-head key
     * all head rows.
     */
    private List<DataRowSet> mergeRows(MainDataSource ds, List<DataRowSet> rows) {
        Set<String> mergeDs = ExecuteContext.get().getHasMergePrintDsMap().get(ExecuteContext.get().getTplKey());
        DataRowSet merged = rows.get(0).deepCopy();
        for (String dsName : mergeDs) {
            if (dsName.equals(ds.getDsName())) {
                continue;
            }
            String key = dsName.substring(dsName.lastIndexOf('.') + 1);
            CollectionField all = new CollectionField();
            for (DataRowSet row : rows) {
                Field entryField = row.getField(key);
                if (!(entryField instanceof CollectionField)) {
                    continue;
                }
                for (DataRowSet entryRow : ((CollectionField) entryField).getValue()) {
                    DataRowSet mergedRow = entryRow.deepCopy();
                    for (String headKey : row.getFieldKeys()) {
                        Field headField = row.getField(headKey);
                        if (!(headField instanceof CollectionField)) {
                            mergedRow.put(R1PDataGrid_D2W.getMergeHeadField(headKey), headField);
                        }
                    }
                    all.add(mergedRow);
                }
            }
            merged.put(key, all);
        }
        merged.put(R1PDataGrid_D2W.getMergeHeadDs(ds.getDsName()), new CollectionField(new ArrayList<>(rows)));
        List<DataRowSet> result = new ArrayList<>(1);
        result.add(merged);
        return result;
    }

    /**
     * Bills of the referenced form matching the QFilter ("=" or "in" on a head field, or on an
     * entry field written "entry.field"); no filter gives no rows.
     */
    private List<DataRowSet> loadRef(RefDataSource ds) {
        QFilter filter = ds.getQFilter();
        List<DataRowSet> result = new ArrayList<>();
        if (filter == null) {
            return result;
        }
        Set<String> wanted = new HashSet<>();
        for (Object value : asList(filter.getValue())) {
            wanted.add(String.valueOf(value));
        }
        String property = filter.getProperty();
        for (DataRowSet row : loadBills(ds.getFormId(), null)) {
            if (matches(row, property, wanted)) {
                result.add(row);
            }
        }
        return result;
    }

    private static boolean matches(DataRowSet row, String property, Set<String> wanted) {
        if (row.containerKey(property)) {
            return wanted.contains(valueText(row.getField(property)));
        }
        int dot = property.indexOf('.');
        if (dot > 0 && row.getField(property.substring(0, dot)) instanceof CollectionField) {
            String rest = property.substring(dot + 1);
            for (DataRowSet entryRow : ((CollectionField) row.getField(property.substring(0, dot))).getValue()) {
                if (matches(entryRow, rest, wanted)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rows from the custom-data plugin event; when plugins add none, the JSON rows of the data
     * source name.
     */
    private List<DataRowSet> loadCustom(CustomDataSource ds) {
        if (pluginProxy != null) {
            CustomDataLoadEvent evt = new CustomDataLoadEvent(ds);
            pluginProxy.fireLoadCustomData(evt);
            if (!evt.getCustomDataRows().isEmpty()) {
                return new ArrayList<>(evt.getCustomDataRows());
            }
        }
        return toRows(root.path("custom").path(ds.getDsName()), null);
    }

    /**
     * The bills of a form, all or those whose pk (compared as text) is listed, in list order.
     */
    private List<DataRowSet> loadBills(String formId, List<Object> pks) {
        JsonNode form = root.path("forms").path(formId);
        String pkName = pkName(form);
        List<DataRowSet> result = new ArrayList<>();
        if (pks == null) {
            for (JsonNode bill : form.path("bills")) {
                result.add(toRow(bill, form, form));
            }
            return result;
        }
        Map<String, JsonNode> byPk = new LinkedHashMap<>();
        for (JsonNode bill : form.path("bills")) {
            byPk.put(bill.path(pkName).asText(), bill);
        }
        for (Object pk : pks) {
            JsonNode bill = byPk.get(String.valueOf(pk));
            if (bill != null) {
                result.add(toRow(bill, form, form));
            }
        }
        return result;
    }

    /**
     * The primary keys of a form's bills, in file order: the bill keys a host prints.
     */
    public List<Object> getBillIds(String formId) {
        JsonNode form = root.path("forms").path(formId);
        String pkName = pkName(form);
        List<Object> ids = new ArrayList<>();
        for (JsonNode bill : form.path("bills")) {
            ids.add(bill.path(pkName).isNumber() ? (Object) bill.path(pkName).asLong() : bill.path(pkName).asText());
        }
        return ids;
    }

    @Override
    public List<Integer> getEntryRowCounts(MainDataSource dataSource, List<Object> pkIds) {
        JsonNode form = root.path("forms").path(dataSource.getFormId());
        String pkName = pkName(form);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonNode bill : form.path("bills")) {
            counts.put(bill.path(pkName).asText(), countEntryRows(bill));
        }
        List<Integer> result = new ArrayList<>(pkIds.size());
        for (Object pk : pkIds) {
            Integer count = counts.get(String.valueOf(pk));
            result.add(count == null ? 0 : count);
        }
        return result;
    }

    private static int countEntryRows(JsonNode node) {
        int count = 0;
        Iterator<JsonNode> values = node.elements();
        while (values.hasNext()) {
            JsonNode value = values.next();
            if (value.isArray() && value.size() > 0 && value.get(0).isObject()) {
                for (JsonNode entryRow : value) {
                    count += 1 + countEntryRows(entryRow);
                }
            }
        }
        return count;
    }

    /**
     * Bytes of a listed image (a file path relative to the JSON file, or base64 data, also as a
     * data URL); a key naming an image file directly also works. Unknown keys give null.
     */
    @Override
    public byte[] getImageByte(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        JsonNode image = root.path("images").path(key);
        String source = image.isTextual() ? image.asText() : key;
        try {
            if (source.startsWith("data:")) {
                return Base64.getDecoder().decode(source.substring(source.indexOf(',') + 1));
            }
            File file = new File(source);
            if (!file.isAbsolute()) {
                file = new File(baseDir, source);
            }
            if (file.isFile()) {
                return Files.readAllBytes(file.toPath());
            }
            if (image.isTextual()) {
                return Base64.getDecoder().decode(source);
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    @Override
    public MainEntityType getMainEntityType(String formId) {
        return entityTypes.get(formId);
    }

    private List<DataRowSet> toRows(JsonNode array, JsonNode spec) {
        List<DataRowSet> rows = new ArrayList<>();
        for (JsonNode item : array) {
            rows.add(toRow(item, spec, null));
        }
        return rows;
    }

    /**
     * @param spec the entity's spec ("fields", "entries" or "subentries"), or null
     * @param form the form spec when the row is a bill head, else null
     */
    private DataRowSet toRow(JsonNode node, JsonNode spec, JsonNode form) {
        DataRowSet row = new DataRowSet();
        JsonNode fieldSpecs = spec == null ? null : spec.path("fields");
        JsonNode children = spec == null ? null : (form != null ? spec.path("entries") : spec.path("subentries"));
        Iterator<Map.Entry<String, JsonNode>> members = node.fields();
        while (members.hasNext()) {
            Map.Entry<String, JsonNode> member = members.next();
            String key = member.getKey();
            JsonNode value = member.getValue();
            JsonNode fieldSpec = fieldSpecs == null ? null : fieldSpecs.get(key);
            if (value.isArray() && (value.size() == 0 || value.get(0).isObject()) && !isType(fieldSpec, "text")) {
                JsonNode childSpec = children == null ? null : children.get(key);
                CollectionField collection = new CollectionField();
                int seq = 1;
                for (JsonNode childNode : value) {
                    DataRowSet childRow = toRow(childNode, childSpec, null);
                    if (!childRow.containerKey("seq")) {
                        childRow.put("seq", new IntegerField(seq));
                    }
                    seq++;
                    collection.add(childRow);
                }
                row.put(key, collection);
            } else if (value.isObject() && !isType(fieldSpec, "multilang")) {
                putBasedata(row, key, value);
            } else if (!value.isNull()) {
                row.put(key, toField(value, fieldSpec));
            }
        }
        return row;
    }

    private void putBasedata(DataRowSet row, String prefix, JsonNode value) {
        Iterator<Map.Entry<String, JsonNode>> members = value.fields();
        while (members.hasNext()) {
            Map.Entry<String, JsonNode> member = members.next();
            String key = prefix + "." + member.getKey();
            if (member.getValue().isObject()) {
                putBasedata(row, key, member.getValue());
            } else if (!member.getValue().isNull() && !member.getValue().isArray()) {
                row.put(key, toField(member.getValue(), null));
            }
        }
        if (value.hasNonNull("id")) {
            row.put(prefix, toField(value.get("id"), null));
        }
    }

    /**
     * The name of the form's pk member: "pk" of the form spec, "id" when not given.
     */
    private static String pkName(JsonNode form) {
        return form.path("pk").asText("id");
    }

    private static boolean isType(JsonNode fieldSpec, String type) {
        return fieldSpec != null && type.equalsIgnoreCase(typeOf(fieldSpec));
    }

    private static String typeOf(JsonNode fieldSpec) {
        if (fieldSpec == null) {
            return null;
        }
        return fieldSpec.isTextual() ? fieldSpec.asText() : fieldSpec.path("type").asText(null);
    }

    private Field toField(JsonNode value, JsonNode fieldSpec) {
        String type = typeOf(fieldSpec);
        Field field;
        if (type == null) {
            field = inferField(value);
        } else {
            field = typedField(type.toLowerCase(), value);
        }
        if (fieldSpec != null && fieldSpec.isObject()) {
            if (fieldSpec.hasNonNull("format")) {
                field.setFormat(fieldSpec.get("format").asText());
            }
            if (field instanceof NumberField && fieldSpec.has("showZero")) {
                ((NumberField) field).setShowZero(fieldSpec.get("showZero").asBoolean());
            }
            if (field instanceof DecimalField) {
                DecimalField decimal = (DecimalField) field;
                if (fieldSpec.has("scale")) {
                    decimal.setScale(fieldSpec.get("scale").asInt());
                }
                if (fieldSpec.has("code")) {
                    decimal.setCode(fieldSpec.get("code").asText());
                }
                if (fieldSpec.has("symbol")) {
                    decimal.setSymbol(fieldSpec.get("symbol").asText());
                }
            }
        }
        return field;
    }

    private static Field inferField(JsonNode value) {
        if (value.isIntegralNumber()) {
            if (value.canConvertToInt()) {
                return new IntegerField(value.intValue());
            }
            if (value.canConvertToLong()) {
                return new LongField(value.longValue());
            }
            return new BigIntegerField(value.bigIntegerValue());
        }
        if (value.isNumber()) {
            return new DecimalField(new BigDecimal(value.asText()));
        }
        if (value.isArray()) {
            return new TextField(joined(value));
        }
        return new TextField(value.asText());
    }

    private Field typedField(String type, JsonNode value) {
        String text = value.isArray() ? joined(value) : value.asText();
        switch (type) {
            case "integer":
                return new IntegerField(Integer.valueOf(text.trim()));
            case "long":
                return new LongField(Long.valueOf(text.trim()));
            case "bigint":
                return new BigIntegerField(new BigInteger(text.trim()));
            case "decimal":
            case "amount":
                return new DecimalField(new BigDecimal(text.trim()));
            case "date":
                return new DateField(parseDate(value));
            case "datetime":
                return new DateTimeField(parseDate(value));
            case "time":
                return new TimeField(text);
            case "image":
                return new ImageField(text);
            case "multilang":
                return multiLang(value);
            default:
                return new TextField(text);
        }
    }

    /**
     * {"zh_CN": "...", "en_US": "..."}: the value is the text of the run's language, else the
     * first one.
     */
    private static Field multiLang(JsonNode value) {
        if (!value.isObject()) {
            return new MultiLangField(value.asText(), new LinkedHashMap<>());
        }
        Map<String, String> locales = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonNode>> members = value.fields();
        while (members.hasNext()) {
            Map.Entry<String, JsonNode> member = members.next();
            locales.put(member.getKey(), member.getValue().asText());
        }
        String lang = ExecuteContext.get().getLang();
        String text = lang != null && locales.containsKey(lang) ? locales.get(lang)
                : (locales.isEmpty() ? "" : locales.values().iterator().next());
        return new MultiLangField(text, locales);
    }

    private static Date parseDate(JsonNode value) {
        if (value.isNumber()) {
            return new Date(value.longValue());
        }
        String text = value.asText().trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // 尝试下一种格式
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }

    private static String joined(JsonNode array) {
        StringBuilder sb = new StringBuilder();
        for (JsonNode item : array) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item.asText());
        }
        return sb.toString();
    }

    private static String valueText(Field field) {
        Object value = field.getValue();
        return value == null ? "" : value.toString();
    }

    private static List<Object> asList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            Collections.addAll(list, (Object[]) value);
            return list;
        }
        List<Object> list = new ArrayList<>(1);
        list.add(value);
        return list;
    }

    /**
     * The form's metadata: the head entity (named by the form id) with a property per head field,
     * basedata properties for objects, and an entity per entry and subentry. The pk property is
     * BIGINT when the first bill's pk is a number.
     */
    private MainEntityType buildEntityType(String formId, JsonNode form) {
        MainEntityType type = new MainEntityType();
        type.setName(formId);
        type.setDisplayName(form.path("name").asText(formId));
        type.getAllEntities().put(formId, type);
        JsonNode sample = form.path("bills").path(0);
        String pkName = pkName(form);
        FieldProp pk = new FieldProp();
        pk.setName(pkName);
        pk.setDbType(sample.path(pkName).isNumber() ? Types.BIGINT : Types.VARCHAR);
        type.addProperty(pk);
        type.setPrimaryKey(pk);
        addProperties(type, type, sample, form, form.path("entries"));
        return type;
    }

    private void addProperties(MainEntityType main, EntityType entity, JsonNode sample, JsonNode spec, JsonNode children) {
        Iterator<Map.Entry<String, JsonNode>> members = sample.fields();
        while (members.hasNext()) {
            Map.Entry<String, JsonNode> member = members.next();
            String key = member.getKey();
            JsonNode value = member.getValue();
            if (entity.getProperty(key) != null) {
                continue;
            }
            JsonNode fieldSpec = spec.path("fields").get(key);
            if (value.isArray() && value.size() > 0 && value.get(0).isObject()) {
                EntityType child = new EntityType();
                child.setName(key);
                child.setDisplayName(key);
                child.setParent(entity);
                JsonNode childSpec = children.path(key);
                addProperties(main, child, value.get(0), childSpec, childSpec.path("subentries"));
                main.getAllEntities().put(key, child);
                EntryProp entryProp = new EntryProp();
                entryProp.setName(key);
                entryProp.setDynamicCollectionItemPropertyType(child);
                entity.addProperty(entryProp);
            } else if (value.isObject() && !isType(fieldSpec, "multilang")) {
                BasedataEntityType basedata = new BasedataEntityType();
                basedata.setName(key);
                Iterator<String> names = value.fieldNames();
                while (names.hasNext()) {
                    String name = names.next();
                    FieldProp prop = new TextProp();
                    prop.setName(name);
                    basedata.addProperty(prop);
                }
                BasedataProp prop = new BasedataProp();
                prop.setName(key);
                prop.setComplexType(basedata);
                entity.addProperty(prop);
            } else {
                entity.addProperty(fieldProp(key, value, fieldSpec));
            }
        }
    }

    private static FieldProp fieldProp(String key, JsonNode value, JsonNode fieldSpec) {
        String type = typeOf(fieldSpec);
        FieldProp prop;
        if ("date".equals(type) || "datetime".equals(type)) {
            prop = new DateTimeProp();
        } else if ("image".equals(type)) {
            prop = new PictureProp();
        } else if ("decimal".equals(type) || "amount".equals(type) || (type == null && value.isNumber() && !value.isIntegralNumber())) {
            prop = new DecimalProp();
        } else if ("integer".equals(type) || (type == null && value.isIntegralNumber() && value.canConvertToInt())) {
            prop = new FieldProp();
            prop.setDbType(Types.INTEGER);
        } else if ("long".equals(type) || "bigint".equals(type) || (type == null && value.isIntegralNumber())) {
            prop = new FieldProp();
            prop.setDbType(Types.BIGINT);
        } else {
            prop = new TextProp();
        }
        prop.setName(key);
        return prop;
    }
}
