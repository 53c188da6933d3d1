/*
 * Converts a barcode widget into a CBarCode. Base box and key come first, then the show-text flag.
 * Only a MapField output value carries the barcode config. From it the code reads the text, picks
 * the model id from "barcodeType", applies rotation and sets an optional font. If the config gives
 * no usable text, or the content is invalid for EAN-13 or EAN-128, the method returns null instead
 * of a barcode.
 */
package kd.bos.print.core.execute.qrender.convert;

import java.awt.Rectangle;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.MapField;
import kd.bos.print.core.execute.qrender.CBarCode;
import kd.bos.print.core.execute.qrender.CStyle;
import kd.bos.print.core.execute.qrender.constant.CRenderConstant;
import kd.bos.print.core.model.designer.BarcodeObject;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.barcode.painter.EAN128Utils;

public class CBarcodeConvert extends CRenderConvert<PWBarcode ,CBarCode> {

    public CBarcodeConvert(CPageConvert pageConvert) {
        super(pageConvert);
    }

    @Override
    protected CBarCode createCRender() {
        return new CBarCode();
    }

    @Override
    protected CBarCode parseFormWidget(PWBarcode pwBarcode) {
        CBarCode cBarCode = createCRender();
        super.fillBaseProperty(pwBarcode, cBarCode);
        BarcodeObject barcodeObject = pwBarcode.getBarcodeObject();
         Rectangle rectangle = pwBarcode.getRectangle();

        Field outputValue = pwBarcode.getOutputValue();
        cBarCode.setShowT(barcodeObject.isShowText());
        // Any other output type returns a barcode that has only its box, key and show-text flag.
        if (outputValue instanceof MapField) {
            MapField mapField = (MapField) outputValue;
            Map config = (Map) mapField.getValue();
            Object barcodeVal = config.get("barcode");
            if (StringUtils.isBlank(barcodeVal)) {
                barcodeVal = barcodeObject.getSampleTxt();
            }

            // Both the configured value and the sample text are blank, so there is nothing to
            // encode.
            if (StringUtils.isBlank(barcodeVal)) {
                return null;
            }
            cBarCode.setText(barcodeVal.toString());

            // A missing type becomes the string "null" and falls through to CODE128.
            String barcodeType = String.valueOf(config.get("barcodeType"));

            if (StringUtils.equals("ean-13", barcodeType)) {
                int length = cBarCode.getText().length();
                // Only the length is checked: 12 or 13 characters.
                if (length != 12 && length != 13) {
                    return null;
                }
                cBarCode.setModel(CRenderConstant.BARCODE_EAN13);
            } else if (StringUtils.equals("code39", barcodeType)) {
                cBarCode.setModel(CRenderConstant.BARCODE_CODE39);
            } else if (StringUtils.equals("ean-128", barcodeType)) {
                cBarCode.setModel(CRenderConstant.BARCODE_EAN128);
                try {
                    // The raw text has already been stored. At the end, barcodeVal overwrites it
                    // with this human-readable message, and any failure to build the message drops
                    // the barcode.
                    barcodeVal = EAN128Utils.buildHumanReadableMsg(cBarCode.getText());
                } catch (Exception e) {
                    return null;
                }
            } else {
                cBarCode.setModel(CRenderConstant.BARCODE_CODE128);
            }

            Object rotateObj = config.get("rotate");
            if (rotateObj != null) {
                // The rotate entry is expected to be an Integer.
                Integer rotate = (Integer) rotateObj;
                cBarCode.setRotate(rotate);
                if (rotate.intValue() == 90 || rotate.intValue() == 270) {

                    // Keeps the centre fixed and swaps width and height. With x=10, y=20, w=100,
                    // h=40 the centre is (60,40), the new origin is (40,-10), and the new size is
                    // w=40, h=100. The divisions by 2 are integer divisions.
                    float xCenter = cBarCode.getX() + rectangle.width / 2;
                    float yCenter = cBarCode.getY() + rectangle.height / 2;
                    //中心点不变
                    float oriX = xCenter - rectangle.height / 2;
                    float oriY = yCenter - rectangle.width / 2;
                    cBarCode.setX((int) oriX);
                    cBarCode.setY((int) oriY);
                    //交换长宽
                    int tempHeight = rectangle.height;
                    cBarCode.setH(rectangle.width);
                    cBarCode.setW(tempHeight);


                }
            }


            CStyle cStyle = new CStyle();
            Object fontName = config.get("fontName");
            Object fontSize = config.get("fontSize");
            if (fontName != null && fontSize != null) {
                // A font is applied only when both name and size are given, and the size is
                // expected to be a Float. With useDefault false, an unknown font name sets only
                // the size.
                setFontAndSize(cStyle, fontName.toString(), (Float) fontSize, false);
                cBarCode.setStyle(cStyle);
            }

            cBarCode.setText(barcodeVal.toString());
        }
        return cBarCode;
    }


}
