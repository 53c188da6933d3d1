package kd.bos.print.core.ctrl.kdf.util.render;

import java.awt.Component;

/**
 * A light-weight component standing in as the host of image loading (MediaTracker) for cell
 * images.
 */
public class CellImageRender extends Component {

	private static final long serialVersionUID = 1L;
}
