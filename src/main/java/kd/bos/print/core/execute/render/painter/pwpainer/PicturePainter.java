/*
 * Draws a picture widget into the PDF template and then draws its border on the Graphics. paint
 * turns the widget's output value into an image key. It then loads the image from the shared image
 * cache, optionally compressed, or falls back to bytes carried by the field. It then picks
 * original-size placement or aspect-preserving scaled placement. Both placement methods shrink the
 * widget rectangle by its padding, then offset the image by a border allowance derived from the
 * left border width and by the style's alignment, all in lom.
 */
package kd.bos.print.core.execute.render.painter.pwpainer;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Graphics;
import java.awt.Rectangle;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.designer.PictureObject;
import kd.bos.print.core.model.ui.view.StyleRender;
import kd.bos.print.core.model.widget.PWPicture;

/**
 * 图片打印控件的打印逻辑
 */
public class PicturePainter extends BaseImagePainter<PWPicture> {

    @Override
    public void paint(Graphics g, PdfTemplate pdfTemplate) {
        PWPicture paintObj = getPaintObj();



        // A TextField is wrapped as an ImageField with the same string, so a text value is treated
        // as an image key; any other non-image field draws nothing.
        Field field = paintObj.getOutputValue();
        if (!(field instanceof ImageField)) {
            if (field instanceof TextField) {
                field = new ImageField(((TextField) field).getValue());
            }
        }
        if (!(field instanceof ImageField)) {
            return;
        }

        ImageField outputValue = (ImageField) field;
        String imageKey = outputValue.getValue();
        if (StringUtils.isBlank(imageKey)) {
            //没有配置图片，忽略
            return;
        }
        Image image = null;
        // compScale is used only when it is above 0 and at most 100; zero, negative and larger
        // values take the plain lookup.
        if (paintObj.getCompScale() > 0 && paintObj.getCompScale() <= 100) {
            //如果包含缩放比例
            image = (Image)context.getShareResource().getImageShare().getOrGenImage(imageKey,paintObj.getCompScale());
        } else {
            image = (Image)context.getShareResource().getImageShare().getOrGenImage(imageKey);
        }
        // Falls back to the bytes carried in the field; with no bytes, or bytes that cannot be
        // parsed, the method returns before drawBorder, so neither the image nor the border is
        // drawn.
        if (image == null) {
            //取不到图片时，使用字段中的图片字节
            if (outputValue.getImageByte() == null) {
                return;
            }
            try {
                image = Image.getInstance(outputValue.getImageByte());
            } catch (Exception e) {
                log.error(e);
                return;
            }
        }

        int scaleType = paintObj.getScaleType();
        // Only ZOOM_NONE keeps the original size; every other value, including unknown ones,
        // takes the scaled path.
        if (scaleType == PictureObject.ZOOM_NONE) {
            //显示原始大小
            drawImageOri(pdfTemplate, paintObj, image);
        } else {
            //其它方式按比例缩放显示
            drawImageScale(pdfTemplate, paintObj, image);

        }
        // Runs after either placement and draws on the Graphics rather than on the PDF template.
        drawBorder(g, paintObj);
    }

    /**
     * 原始大小显示
     */
    private void drawImageOri(PdfTemplate pdfTemplate, PWPicture paintObj, Image image) {


        Rectangle rectangle = paintObj.getRectangle();

        Style style = paintObj.getStyle();
        Rect padding = style.getPadding();
        Rectangle imageRectangle = rectangle;
        // Padding is subtracted on each side; without padding the widget rectangle itself is used.
        // Example: a rectangle at (100,100) sized 1000x600 with padding 10 all round gives
        // (110,110) sized 980x580.
        if (padding != null) {

            imageRectangle = new Rectangle(
                    (int) (rectangle.getX() + padding.getLeft()),
                    (int) (rectangle.getY() + padding.getTop()),
                    (int) (rectangle.getWidth() - (padding.getLeft() + padding.getRight())),
                    (int) (rectangle.getHeight() - (padding.getTop() + padding.getBottom()))
            );
        }
        //border 都绘制在最顶层了，绘制图片时，需要考虑偏移问题，可能会被border盖住
        float move = 0;
        // move is the border allowance in lom: the left border width converted from pixels, plus
        // 1. Only the left border is consulted for all sides; with no left border move stays 0.
        if (!style.getBorder(Styles.Position.LEFT).isNull()) {
            //先获取border 宽度，border 默认是居中绘制
            int width = style.getBorderLineStyle(Styles.Position.LEFT).getWidth();
            move = pixelToLom(width) + 1;
        }

        // Default offsets are half the allowance horizontally and the whole allowance vertically.
        float xMove = move / 2;
        float yMove = move;

        float imageWidth = pixelToLom(image.getWidth());
        float imageHeight = pixelToLom(image.getHeight());

        double rHeight = imageRectangle.getHeight();
        double rWidth = imageRectangle.getWidth();

        // Alignment applies only along an axis where the image is smaller than the padded area; a
        // larger image keeps the default offset. Middle centers it, and bottom leaves move below
        // it. Example: area 580 high, image 300, move 4 gives yMove 140 for middle and 276 for
        // bottom.
        if (rHeight - imageHeight > 0) {
            if (Styles.VerticalAlignment.MIDDLE.equals(style.getVerticalAlign())) {
                if (imageHeight < imageRectangle.height) {
                    yMove = (imageRectangle.height - imageHeight) / 2;
                }
            }
            if (Styles.VerticalAlignment.BOTTOM.equals(style.getVerticalAlign())) {
                if (imageHeight < imageRectangle.height) {
                    yMove = imageRectangle.height - imageHeight - move;
                }
            }
        }

        // Center and right work the same way horizontally, with right leaving one and a half
        // allowances. Example: area 980 wide, image 600, move 4 gives xMove 190 for center and 374
        // for right.
        if (rWidth - imageWidth > 0) {
            if (Styles.HorizontalAlignment.CENTER.equals(style.getHorizontalAlign())) {
                if (imageWidth < imageRectangle.width) {
                    xMove = (imageRectangle.width - imageWidth) / 2;
                }
            }
            if (Styles.HorizontalAlignment.RIGHT.equals(style.getHorizontalAlign())) {
                if (imageWidth < imageRectangle.width) {
                    xMove = imageRectangle.width - imageWidth - 3 * move / 2;
                }
            }
        }

        // The width and height passed are those of the padded area less two allowances, not the
        // image's measured size.
        addImageOri(pdfTemplate, image, imageRectangle.width - move * 2, imageRectangle.height - move * 2, imageRectangle.x + xMove, imageRectangle.y + yMove);
    }


    /**
     * 按原始比例缩放显示
     */
    private void drawImageScale(PdfTemplate pdfTemplate, PWPicture paintObj, Image image) {

        Rectangle rectangle = paintObj.getRectangle();

        Style style = paintObj.getStyle();

        Rect padding = style.getPadding();
        Rectangle imageRectangle = rectangle;
        if (padding != null) {

            imageRectangle = new Rectangle(
                    (int) (rectangle.getX() + padding.getLeft()),
                    (int) (rectangle.getY() + padding.getTop()),
                    (int) (rectangle.getWidth() - (padding.getLeft() + padding.getRight())),
                    (int) (rectangle.getHeight() - (padding.getTop() + padding.getBottom()))
            );
        }

        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();

        // Each rate says how many times the image exceeds the area along that axis. The larger
        // rate decides which axis is fitted exactly, and the other axis is divided by the same
        // rate, so the aspect ratio holds. Units cancel, and rates below 1 enlarge small images.
        // Example: image 400x200 into 100x100 gives rate 4 and a 100x50 result; equal rates take
        // the width branch.
        float xRate = imageWidth / imageRectangle.width;
        float yRate = imageHeight / imageRectangle.height;

        float rate = xRate > yRate ? xRate : yRate;
        if (rate == xRate) {
            imageWidth = imageRectangle.width;
            imageHeight = imageHeight / rate;
        } else {
            imageWidth = imageWidth / rate;
            imageHeight = imageRectangle.height;
        }

        float move = 0;
        // With a left border, the allowance is taken off both sides of the fitted size, so each
        // axis shrinks by 2 * move.
        if (!style.getBorder(Styles.Position.LEFT).isNull()) {
            //先获取border 宽度，border 默认是居中绘制
            int width = style.getBorderLineStyle(Styles.Position.LEFT).getWidth();
            move = pixelToLom(width) + 1;
            imageWidth -= 2 * move;
            imageHeight -= 2 * move;
        }
        float xMove = move / 2;
        float yMove = move;

        // Alignment is applied only on the axis left free by the fit: vertical when the width was
        // fitted and horizontal when the height was fitted, with the same formulas as
        // drawImageOri.
        if (rate == xRate) {
            if (Styles.VerticalAlignment.MIDDLE.equals(style.getVerticalAlign())) {
                if (imageHeight < imageRectangle.height) {
                    yMove = (imageRectangle.height - imageHeight) / 2;
                }
            }
            if (Styles.VerticalAlignment.BOTTOM.equals(style.getVerticalAlign())) {
                if (imageHeight < imageRectangle.height) {
                    yMove = imageRectangle.height - imageHeight - move;
                }
            }
        } else {
            if (Styles.HorizontalAlignment.CENTER.equals(style.getHorizontalAlign())) {
                if (imageWidth < imageRectangle.width) {
                    xMove = (imageRectangle.width - imageWidth) / 2;
                }
            }
            if (Styles.HorizontalAlignment.RIGHT.equals(style.getHorizontalAlign())) {
                if (imageWidth < imageRectangle.width) {
                    xMove = imageRectangle.width - imageWidth - 3 * move / 2;
                }
            }
        }

        // Unlike drawImageOri, this passes the computed fitted size.
        addImage(pdfTemplate, image, imageWidth, imageHeight, imageRectangle.x + xMove, imageRectangle.y + yMove);
    }

    private void drawBorder(Graphics g, PWPicture paintObj) {
        Style style = paintObj.getStyle();
        if (style.getBorder(Styles.Position.LEFT).isNull()) {
            //只要有一边没有边框，其它就都没有边框
            return;
        }
        Rectangle rectangle = paintObj.getRectangle();

        // The outline covers the full widget rectangle, not the padded area; lom coordinates are
        // converted to pixels for the Graphics.
        StyleRender.drawBorders(lomToPixel(rectangle.x)
                , lomToPixel(rectangle.y)
                , lomToPixel((int)rectangle.width)
                , lomToPixel((int)rectangle.height)
                , style, g);
    }
}
