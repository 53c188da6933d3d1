package kd.bos.print.core.execute.render.painter;

import java.awt.Graphics;

/**
 * A queued unit of painting: one output paper, with the file it is routed to.
 *
 * @param <T> the object painted onto the paper
 */
public abstract class APaperPainter<T> extends BasePainter {

	protected T paintObj;
	private String fileName;
	private int fileIndex;

	public T getPaintObj() {
		return paintObj;
	}

	public void setPaintObj(T paintObj) {
		this.paintObj = paintObj;
	}

	public abstract void paint(Graphics g);

	public String getTplName() {
		return paperInfo == null ? null : paperInfo.getTplName();
	}

	public String getTplKey() {
		return null;
	}

	public int getPageIndex() {
		return 0;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	public void setFileIndex(int fileIndex) {
		this.fileIndex = fileIndex;
	}
}
