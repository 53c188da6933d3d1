package kd.bos.print.core.execute.render;

/**
 * Something that holds resources to be freed once its work is over.
 */
public interface Release {

	void release();
}
