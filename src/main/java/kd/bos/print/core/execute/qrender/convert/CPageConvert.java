package kd.bos.print.core.execute.qrender.convert;

import com.google.zxing.BarcodeFormat;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.execute.qrender.CGrid;
import kd.bos.print.core.execute.qrender.CGridRow;
import kd.bos.print.core.execute.qrender.CImage;
import kd.bos.print.core.execute.qrender.CLabel;
import kd.bos.print.core.execute.qrender.CPage;
import kd.bos.print.core.execute.qrender.CPanel;
import kd.bos.print.core.execute.qrender.CRender;
import kd.bos.print.core.execute.qrender.CRenderUnit;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWLine;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWRichText;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PWidgetUtil;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.barcode.QRCodeUtils;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.tabletail.PWTableTail;

/**
 * Converts an output page into a render page and picks the converter of each widget by its type.
 * Its units are copied by every widget converter it creates. After conversion the boxes of all
 * renders are moved from lom into the length unit.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class CPageConvert extends AbstractRenderConvert<PWPage, CPage> implements IContainerConvert {

    private static final Log log = LogFactory.getLog(CPageConvert.class);

    private final CLabelConvert labelConvert;
    private final CImageConvert imageConvert;
    private final CBarcodeConvert barcodeConvert;
    private final CPanelConvert panelConvert;
    private final CRichTextConvert richTextConvert;
    private final CGridConvert gridConvert;
    private final CQRCodeConvert qrCodeConvert;

    public CPageConvert(CRenderUnit measureUnit, CRenderUnit fontUnit) {
        this.measureUnit = measureUnit;
        this.fontUnit = fontUnit;
        // the units are set first: the converters copy them when they are created
        this.labelConvert = new CLabelConvert(this);
        this.imageConvert = new CImageConvert(this);
        this.barcodeConvert = new CBarcodeConvert(this);
        this.panelConvert = new CPanelConvert(this);
        this.richTextConvert = new CRichTextConvert(this);
        this.gridConvert = new CGridConvert(this);
        this.qrCodeConvert = new CQRCodeConvert(this);
    }

    /**
     * The converter of a widget; null for widget kinds that have no render form.
     */
    public AbstractRenderConvert getConvert(AbstractPrintWidget widget) {
        if (widget instanceof PWRichText) {
            return richTextConvert;
        } else if (widget instanceof AbstractPWGrid) {
            return gridConvert;
        } else if (widget instanceof PWText) {
            return labelConvert;
        } else if (widget instanceof PWPicture) {
            return imageConvert;
        } else if (widget instanceof PWBarcode) {
            return PWidgetUtil.isQRCode(widget) ? qrCodeConvert : barcodeConvert;
        } else if (widget instanceof PWLine || widget instanceof PWFooter || widget instanceof PWTableTail
                || widget instanceof IPrintWidgetContainer || widget instanceof PWPage) {
            // a line is sent as an empty panel drawn by its border; a page placed on an economized
            // sheet as a panel holding its widgets
            return panelConvert;
        }
        return null;
    }

    @Override
    public AbstractRenderConvert getChildConvert(AbstractPrintWidget widget) {
        return getConvert(widget);
    }

    @Override
    public CPage parseFormWidget(PWPage page) {
        CPage cPage = new CPage();
        cPage.setKey(page.getKey());
        cPage.setIndex(page.getPageIndex());
        convertChildren(page.getChildren(), cPage.getChildren());
        for (CRender render : cPage.getChildren()) {
            toMeasureUnit(render);
        }
        return cPage;
    }

    @Override
    protected PWPage parseFromRender(CPage renderWidget) {
        return null;
    }

    /**
     * Moves a render's box, and those of the renders it holds, from lom into the length unit.
     */
    private void toMeasureUnit(CRender render) {
        if (measureUnit == CRenderUnit.UNIT_MM) {
            // lom is already the tenth of a millimetre the client reads
            return;
        }
        render.setX(measureUnit.fromLom(render.getX()));
        render.setY(measureUnit.fromLom(render.getY()));
        render.setW(measureUnit.fromLom(render.getW()));
        render.setH(measureUnit.fromLom(render.getH()));
        if (render instanceof CPanel) {
            for (CRender child : ((CPanel<?>) render).getChildren()) {
                toMeasureUnit(child);
            }
        } else if (render instanceof CGrid) {
            CGrid grid = (CGrid) render;
            for (CGridRow row : grid.getChildren()) {
                row.setY(measureUnit.fromLom(row.getY()));
                row.setH(measureUnit.fromLom(row.getH()));
                for (CLabel label : row.getChildren()) {
                    toMeasureUnit(label);
                }
            }
            for (CRender widget : grid.getWidgets()) {
                toMeasureUnit(widget);
            }
        }
    }

    /**
     * Converts a grid into its output rows. Each cell becomes a label at its column position; a
     * merged cell covers its whole block and the cells it merges are left out. Widgets inside a
     * cell are placed relative to the grid.
     */
    static class CGridConvert extends CRenderConvert<AbstractPWGrid, CGrid> {

        CGridConvert(CPageConvert parentPage) {
            super(parentPage);
        }

        @Override
        protected CGrid createCRender() {
            return new CGrid();
        }

        @Override
        protected CGrid parseFormWidget(AbstractPWGrid grid) {
            CGrid cGrid = createCRender();
            fillBaseProperty(grid, cGrid);
            grid.walkOutputCells(0, 0, new AbstractPWGrid.CellVisitor() {

                private CGridRow cRow = new CGridRow();

                @Override
                public void visitCell(AbstractPWGridCell cell, Rectangle cellRect) {
                    CLabel label = parentPageV.labelConvert.parseFormWidget(cell);
                    if (label != null) {
                        // the label takes the cell's place in the grid
                        label.setX(cellRect.x);
                        label.setY(cellRect.y);
                        label.setW(cellRect.width);
                        label.setH(cellRect.height);
                        cRow.getChildren().add(label);
                    }
                    if (cell.hasChildren()) {
                        int from = cGrid.getWidgets().size();
                        parentPageV.convertChildren(cell.getChildren(), cGrid.getWidgets());
                        for (int k = from; k < cGrid.getWidgets().size(); k++) {
                            CRender child = cGrid.getWidgets().get(k);
                            child.setX(child.getX() + cellRect.x);
                            child.setY(child.getY() + cellRect.y);
                        }
                    }
                }

                @Override
                public void endRow(AbstractPWGridRow row, int y) {
                    cRow.setY(y);
                    cRow.setH(row.getHeight());
                    // the grid is as high as the rows it sends
                    cGrid.setH(y + row.getHeight());
                    cGrid.getChildren().add(cRow);
                    cRow = new CGridRow();
                }
            });
            return cGrid;
        }
    }

    /**
     * Converts a QR code into an image holding the generated code, square on the shorter side of
     * the widget and centred along the longer one. A code that cannot be generated drops the
     * widget.
     */
    static class CQRCodeConvert extends CRenderConvert<PWBarcode, CImage> {

        CQRCodeConvert(CPageConvert parentPage) {
            super(parentPage);
        }

        @Override
        protected CImage createCRender() {
            return new CImage();
        }

        @Override
        protected CImage parseFormWidget(PWBarcode pwBarcode) {
            if (!(pwBarcode.getOutputValue() instanceof MapField)) {
                return null;
            }
            CImage cImage = createCRender();
            fillBaseProperty(pwBarcode, cImage);
            Map config = new HashMap(((MapField) pwBarcode.getOutputValue()).getValue());
            Rectangle rectangle = pwBarcode.getRectangle();
            int side = Math.min(rectangle.width, rectangle.height);
            // generated at the printer-side pixel size of the square
            int sidePix = Math.max(1, CRenderUnit.UNIT_PIX.fromLom(side));
            config.put("suffix", "png");
            config.put("width", (long) sidePix);
            config.put("height", (long) sidePix);
            if (pwBarcode.getBarcodeObject().isDisableEci()) {
                config.put("disableEci", true);
            }
            try {
                BarcodeFormat format = Enum.valueOf(BarcodeFormat.class, config.get("barcodeType").toString());
                BufferedImage image = QRCodeUtils.generateBarcodePicture(format, config);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                cImage.setImg(Base64.getEncoder().encodeToString(out.toByteArray()));
            } catch (Exception e) {
                log.warn("生成二维码失败", e);
                return null;
            }
            cImage.setX(rectangle.x + (rectangle.width - side) / 2);
            cImage.setY(rectangle.y + (rectangle.height - side) / 2);
            cImage.setW(side);
            cImage.setH(side);
            cImage.setScale(1);
            return cImage;
        }
    }
}
