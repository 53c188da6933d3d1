package kd.bos.print.core.ctrl.print.xls.exobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One page of export cells, grouped by layer in ascending order. Containers carry no layer (0),
 * so their borders and fill are written before the cells on them, which then merge with them.
 */
public class APaper {

    private Map<Integer, List<BasicCell>> children = new TreeMap<>();

    public void addChild(BasicCell cell) {
        Integer key = Integer.valueOf(cell.getLayer());
        List<BasicCell> list = children.get(key);
        if (list == null) {
            list = new ArrayList<>();
            children.put(key, list);
        }
        list.add(cell);
    }

    public Map<Integer, List<BasicCell>> getChildren() {
        return children;
    }
}
