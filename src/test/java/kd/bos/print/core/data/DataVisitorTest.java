/*
 * Tests the data visitors that a RuntimeModel builds from a data-source map, reading the JSON
 * bills installed as host data. One test walks the main visitor with its entry, subentry and
 * reference fields. Others cover a reference visitor mapping entry ids to head rows, merge
 * printing folding every bill into one row, and QueryPkBatcher splitting pks by entry row count.
 * setUp makes a fresh ExecuteContext current and installs HostServices on the bills file, so each
 * test reaches the data through context.getServiceProxy(). tearDown unsets the context.
 */
package kd.bos.print.core.data;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.datasource.RefParam;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.execute.importer.impl.R1PDataGrid_D2W;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.host.HostServices;

class DataVisitorTest {

    private static final File BILLS = new File("src/test/resources/kd/bos/print/core/data/bills.json");

    private ExecuteContext context;

    @BeforeEach
    void setUp() {
        // The current user is set on the request context before the print context is built and
        // installed.
        RequestContext.get().setCurrUserId(1L);
        context = new ExecuteContext();
        context.setFormId("tbill");
        context.setTplKey("tpl");
        // The context is made current before HostServices.install, so it is the one in effect when
        // the data service is installed and used.
        ExecuteContext.set(context);
        HostServices.install(BILLS, null, new File(System.getProperty("java.io.tmpdir"), "tdata_out"));
    }

    @AfterEach
    void tearDown() {
        // Unsetting the context keeps this test's context, and its merge-print map, out of tests
        // that run later on the same thread.
        ExecuteContext.set(null);
    }

    /** Main, entry, subentry and reference sources hooked as the host does, walked as the page compute walks them. */
    private RuntimeModel hook(List<Object> pks) {
        // Bill entries and subentries are child sources of the main source, while the customer is
        // a reference source joined where the bill's customer equals the customer's id. Both the
        // main and the reference source go into dsMap under their names so that getDataVisitor can
        // find each one.
        MainDataSource main = new MainDataSource("tbill", DsType.MAIN, "tbill");
        main.addChildDs(new PrtDataSource("tbill.entryentity", DsType.ENTRY));
        main.addChildDs(new PrtDataSource("tbill.subentryentity", DsType.SUBENTRY));
        RefDataSource ref = new RefDataSource("tcust", "tcust");
        ref.setRefParam(new RefParam("customer", "=", "id"));
        main.addRefDs(ref);
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put("tbill", main);
        dsMap.put("tcust", ref);
        return hook(dsMap, pks);
    }

    private RuntimeModel hook(Map<String, PrtDataSource> dsMap, List<Object> pks) {
        // The ReportModel is empty because only the data sources and pks matter here.
        RuntimeModel model = new RuntimeModel(new ReportModel());
        model.setPkIds(pks);
        model.hookDataProvider(context.getServiceProxy().getDataService(), dsMap);
        return model;
    }

    @Test
    void mainVisitorWalksBillsInPkOrderWithEntriesAndReference() {
        // The keys are of mixed types, with "3" first. The expected B3, B1, B2 shows that the walk
        // follows this list's order, not numeric order, and that the string key still finds bill
        // 3.
        RuntimeModel model = hook(new ArrayList<>(Arrays.asList((Object) "3", 1L, 2L)));
        MainDataVisitor main = (MainDataVisitor) model.getDataVisitor("tbill");
        R1PDataVisitor ref = model.getDataVisitor("tcust");
        List<String> seen = new ArrayList<>();
        while (main.hasNext()) {
            // beginInit runs before each row is read. The customer level changes from gold to
            // silver on the third bill, which shows that the reference follows the current main
            // row.
            model.beginInit();
            CollectionField entries = main.getCollectionField("tbill.entryentity");
            CollectionField subs = main.getCollectionField("tbill.subentryentity");
            // Each record is billno:entries:subentries:level:material. For example,
            // B1:2:3:gold:Bolt means bill 1 has two entry rows and three subentry rows, its
            // customer is gold, and its material is Bolt.
            seen.add(main.getField("billno").getValue() + ":" + entries.getValue().size() + ":" + subs.getValue().size()
                    + ":" + ref.getField("level").getValue() + ":" + main.getField("tbill.entryentity", "material").getValue());
            main.next();
        }
        assertEquals(Arrays.asList("B3:1:1:gold:Hinge", "B1:2:3:gold:Bolt", "B2:1:1:silver:Washer"), seen);
    }

    /** The bills of a customer, referenced on their basedata field named alone. */
    @Test
    void refKeyOfABareBasedataFieldDoesNotFailTheUpdate() {
        // The roles are reversed here: the customer is the main source and bills are referenced by
        // their bare customer field. The test only requires that beginInit does not throw.
        MainDataSource main = new MainDataSource("tcust", DsType.MAIN, "tcust");
        RefDataSource ref = new RefDataSource("tbill", "tbill");
        ref.setRefParam(new RefParam("id", "=", "customer"));
        main.addRefDs(ref);
        Map<String, PrtDataSource> dsMap = new HashMap<>();
        dsMap.put("tcust", main);
        dsMap.put("tbill", ref);
        RuntimeModel model = hook(dsMap, new ArrayList<>(Arrays.asList((Object) 7L)));
        assertDoesNotThrow(model::beginInit);
    }

    @Test
    void refVisitorMapsEntryIdsToTheirHeadRow() {
        RefDataSource ref = new RefDataSource("tbill", "tbill");
        ref.addChildDs(new PrtDataSource("tbill.entryentity", DsType.ENTRY));
        // The visitor is built directly, without a RuntimeModel, so its delegate must be set by
        // hand before any query.
        RefDataVisitor visitor = new RefDataVisitor(ref);
        visitor.setDelegate(context.getServiceProxy().getDataService());
        ref.setQFilter(new QFilter("customer", "in", Arrays.asList(7L)));
        assertEquals(2, visitor.getRowsCount());
        // Entry id "31" belongs to the head row at index 1 and "12" to the row at index 0, so
        // matchMainCursor returns the index of the bill that owns the entry.
        assertEquals(1, visitor.matchMainCursor("31"));
        assertEquals(0, visitor.matchMainCursor("12"));
        // The collection holds the entry rows of both matched bills together: three rows.
        assertEquals(3, visitor.getCollectionField("tbill.entryentity").getValue().size());
    }

    @Test
    void mergePrintFoldsBillsIntoOneRow() {
        // Registering tbill.entryentity under template key "tpl", the key setUp gave the context,
        // switches merge printing on for that source.
        context.getHasMergePrintDsMap().put("tpl", new HashSet<>(Collections.singletonList("tbill.entryentity")));
        RuntimeModel model = hook(new ArrayList<>(Arrays.asList((Object) 1L, 2L, 3L)));
        MainDataVisitor main = (MainDataVisitor) model.getDataVisitor("tbill");
        assertTrue(main.hasNext());
        assertEquals(1, main.getRowsCount());
        // The merged rows are 2 + 1 + 1 = 4 entries from bills 1, 2 and 3, and the tbill
        // collection keeps the three heads.
        assertEquals(4, main.getCollectionField("tbill.entryentity").getValue().size());
        assertEquals(3, main.getCollectionField("tbill").getValue().size());
        // Rows 0 and 1 are B1's, so row 2 is B2's first entry. Its head billno is read under the
        // name from getMergeHeadField.
        assertEquals("B2", main.getCollectionField("tbill.entryentity").getValue().get(2)
                .getField(R1PDataGrid_D2W.getMergeHeadField("billno")).getValue());
        main.next();
        assertTrue(!main.hasNext());
    }

    @Test
    void batcherSplitsByEntryRowsAndIsolatesLargeBills() {
        // A batch holds at most 2 pks, and at most 4 entry rows.
        QueryPkBatcher batcher = new QueryPkBatcher(2);
        batcher.setMaxBatchEntrySize(4);
        // entry+subentry rows: bill 1 -> 5 (over the single-bill limit), 2 -> 2, 3 -> 2
        batcher.doBatchCalculate(new MainDataSource("tbill", DsType.MAIN, "tbill"), Arrays.asList((Object) 2L, 1L, 3L));
        // The pk order is kept. Bill 2 (2 rows) closes its batch because bill 1 (5 rows, over the
        // limit of 4) must go alone, and bill 3 follows in its own batch.
        assertEquals(Arrays.asList((Object) 2L), batcher.getQueryPks());
        assertEquals(Arrays.asList((Object) 1L), batcher.getQueryPks());
        assertEquals(Arrays.asList((Object) 3L), batcher.getQueryPks());
        // getBatchPks is the live list, so a pk added to it is returned by the next getQueryPks
        // call.
        batcher.getBatchPks().add(9L);
        assertEquals(Arrays.asList((Object) 9L), batcher.getQueryPks());
        // Once no pks are left, getQueryPks returns an empty list, not null.
        assertTrue(batcher.getQueryPks().isEmpty());
    }
}
