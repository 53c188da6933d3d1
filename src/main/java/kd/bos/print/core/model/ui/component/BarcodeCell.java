package kd.bos.print.core.model.ui.component;

import java.util.Map;

/**
 * A barcode painter: the barcode config map the barcode widget produced.
 */
public class BarcodeCell extends AbstractPainter {

    private Map config;

    public Map getConfig() {
        return config;
    }

    public void setConfig(Map config) {
        this.config = config;
    }
}
