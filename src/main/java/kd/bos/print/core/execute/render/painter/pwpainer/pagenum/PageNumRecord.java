package kd.bos.print.core.execute.render.painter.pwpainer.pagenum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Held-back total-page widgets of a job, by output file (pdf index) and, within a file, by the
 * running position of the page in the whole job (1-based).
 */
public class PageNumRecord {

	private Map<Integer, Map<Integer, List<PageNumItem>>> records = new HashMap<>(8);

	public PageNumRecord() {
	}

	/**
	 * Files the items of one pdf; items put again for the same pdf are added to the earlier ones.
	 */
	public synchronized void putPageNumItems(int pdfIndex, Map<Integer, List<PageNumItem>> pageNumItems) {
		Map<Integer, List<PageNumItem>> fileItems = records.get(pdfIndex);
		if (fileItems == null) {
			fileItems = new TreeMap<>();
			records.put(pdfIndex, fileItems);
		}
		fileItems.putAll(pageNumItems);
	}

	/**
	 * The items of one pdf by page position, or null when it has none.
	 */
	public synchronized Map<Integer, List<PageNumItem>> getPageNumItems(int pdfIndex) {
		return records.get(pdfIndex);
	}

	public synchronized void release() {
		records.clear();
	}
}
