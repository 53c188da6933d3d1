/*
 * Chooses a text-drawing strategy for a styled cell and provides shared helpers that measure and
 * paint one line of attributed text onto a Graphics2D. createRender picks the implementation from
 * the target object and its style, and the two width helpers read a global strategy setting to
 * decide how each glyph is measured. drawLineText handles PDF link hints and right-to-left
 * reordering. It then places characters one by one, advancing x by flex offset, glyph width and
 * word spacing, and finally draws one strikethrough spanning the whole run. Font, color and hints
 * set on g are left in place for the caller; only the stroke is restored.
 */
package kd.bos.print.core.ctrl.kdf.util.render.layout;

import com.lowagie.text.pdf.PdfGraphics2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.FontUtil;
import kd.bos.print.core.ctrl.kdf.util.render.layout.param.DrawLineParam;
import kd.bos.print.core.ctrl.kdf.util.render.layout.param.TextRenderParam;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.utils.PrintConst;
import kd.bos.print.core.utils.PrintTextMultiLangUtil;

/**
 * <p>
 * <b>文本显示策略功能文件</b>
 * </p>
 */
public interface ITextRender
{
	static final Log logger= LogFactory.getLog(ITextRender.class);
	//drawString中使用的角度
	static final double ITALIC_ANGLE = 15;
    /**
     * Shear factor for the simulated slant, tan(15°) ≈ 0.268, so a glyph 10 px tall leans about
     * 2.7 px.
     */
    static final double ITALIC_SHEAR = Math.tan(Math.toRadians(ITALIC_ANGLE));
	/**
	 * 根据条件获得不同的文本空间算法render
	 * 目前包括：调整高度{@link AdjustTextRender}、压缩字体{@link ShrinkTextRender}、不调整{@link TruncTextRender}、旋转{@link TruncRotationTextRender}
	 * @param targetObj
	 * @param style
	 * @return
	 */
	static ITextRender createRender(Object targetObj,Style style){
		// Checks are ordered: adjust-height support wins over shrink, and shrink wins over
		// rotation, so a style with shrink on and rotation 90 still gets ShrinkTextRender.
		if(targetObj instanceof IAdjustHeightRenderSupport && ((IAdjustHeightRenderSupport)targetObj).isUseAdjustHeightRender()) {
			return new AdjustTextRender();
		}else if(style.isShrinkText()) {
			return new ShrinkTextRender();
		}else if(style.getRotation()==0) {
			return new TruncTextRender();
		}else {
			return new TruncRotationTextRender();
		}
	}

	static float charWidth(char nowChar, FontMetrics metrics,FontMetrics boundsMetrics, Graphics2D g,int wordsSpace) {
		// The "charWidth" strategy uses the integer advance from metrics; any other setting uses
		// the fractional bounds width from boundsMetrics under g's render context.
		if("charWidth".equals(PrintConst.getCurrentTextRenderStrategy())) {
			return metrics.charWidth(nowChar)+wordsSpace;
		}else {
			Rectangle2D r2d=boundsMetrics.getStringBounds(String.valueOf(nowChar), g);
			return (float)(r2d.getWidth()+wordsSpace);
		}
		
	}

	/**
	 * Word spacing is added once for the whole string, not once per character.
	 */
	static float stringWidth(String string, FontMetrics metrics,FontMetrics boundsMetrics, Graphics2D g,int wordsSpace) {
		if("charWidth".equals(PrintConst.getCurrentTextRenderStrategy())) {
			return metrics.stringWidth(string)+wordsSpace;
		}else {
			Rectangle2D r2d=boundsMetrics.getStringBounds(string, g);
			return (float)(r2d.getWidth()+wordsSpace);
		}
		
	}
	/**
	 * 根据上下文中的策略进行渲染
	 * @param drawTextParam
	 */
	void drawText(TextRenderParam drawTextParam);

	/**
	 * 渲染字符串
	 * @param drawLineParam
	 */
	static void drawLineText(DrawLineParam drawLineParam) {
		Graphics2D g = drawLineParam.getG();
		if (drawLineParam.isAnchor()) {
			// The URL travels as a PdfGraphics2D rendering hint so PDF output gets a link, and the
			// hint remains set on g.
			Map<PdfGraphics2D.HyperLinkKey, String> map = new HashMap<>(1);
			map.put(PdfGraphics2D.HyperLinkKey.KEY_INSTANCE, drawLineParam.getLinkUrl());
			g.addRenderingHints(map);
		}
		AttributedString drawAtrText = drawLineParam.getDrawAtrText();
		AttributedCharacterIterator aci = drawAtrText.getIterator();
		// After bidi reordering, the attributes of the first run are applied to the whole
		// reordered string, so mixed per-character fonts collapse to one.
		if("rtl".equals(ExecuteContext.get().getLayoutDirect())){
			int direction =PrintTextMultiLangUtil.detectDirection(drawAtrText);
			String bidiText = PrintTextMultiLangUtil.bidiShaping(drawAtrText,direction);
			//使用bidiShaping后字符顺序发生变化,textAttribute 丢失，需要重新加进去
			drawAtrText = FontUtil.validateFont(new AttributedString(bidiText,aci.getAttributes()));
		}
		// 获取参数
		aci = drawAtrText.getIterator();
		float x = drawLineParam.getX();
		float y = drawLineParam.getY();
		float flexOffset=drawLineParam.getFlexOffset();
		Style style = drawLineParam.getStyle();
		// Falls back to the style when the first character carries no font or color attribute.
		Font font = (Font)aci.getAttribute(TextAttribute.FONT);
		if(font==null) {
			font=style.getFont();
		}
		Color color = (Color)aci.getAttribute(TextAttribute.FOREGROUND);
		if(color==null) {
			color=style.getFontColor();
		}
		g.setColor(color);
		g.setFont(font);
		
		// Word spacing is truncated to int before the point-to-pixel conversion, so a spacing of
		// 2.7 is converted as 2.
		int wordSpace=Util.pound2Pixel((int)style.getWordspacing());
		int wordsSpace[]={wordSpace,0};
		//获取下划线和删除线
		boolean underline = style.isUnderline();
		boolean strikeThrough = style.isStrikeThrough();
		float preX=x;
		//逐字符绘制文本
		for (int i=0; i<aci.getEndIndex(); i++)
	    {
	      char nowChar = aci.current();
	      // Flex offset is added before every character, so n characters shift by n times the
	      // offset on top of their widths.
	      x+=flexOffset;
	      // A per-character font replaces the current one and stays in effect for later characters
	      // that carry none.
	      Font textFont = (Font)aci.getAttribute(TextAttribute.FONT);
	      if(textFont!=null) {
	    	  font=textFont;
	    	  g.setFont(font);
	      }
	      // The italic flag is cleared and a shear is applied instead, so the next character sees
	      // a non-italic font and is not sheared twice.
	      if(font.isItalic() && style.isG2DRotate()){
	    		//去除斜体
	    		  font = font.deriveFont(font.getStyle() & ~Font.ITALIC);
                    //模拟打印文字倾斜15度的效果
                  AffineTransform verticalItalic = AffineTransform.getShearInstance(-ITALIC_SHEAR, 0);
                  font = font.deriveFont(verticalItalic);
		    	  g.setFont(font);
	      }
	      // Character 10 is a newline and is drawn without underline.
	      if (underline && (10 != nowChar))
	      {
	        AttributedString attributedString = new AttributedString(String.valueOf(nowChar));
	        attributedString.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
	        attributedString.addAttribute(TextAttribute.FONT,font);
	        AttributedCharacterIterator tempIter = attributedString.getIterator();
	        g.drawString(tempIter,x, y);
	      } else {
	        g.drawString(String.valueOf(nowChar), x, y);
	      }
	      x+=charWidth(nowChar, Toolkit.getDefaultToolkit().getFontMetrics(font),g.getFontMetrics(),g,wordsSpace[0]);
	      aci.next();
	    }
        //删除线
		if((!strikeThrough) || (aci.getEndIndex()==0) || (aci.getEndIndex()==1 && '\n'==aci.first())) {
			return;
		}
		
		Stroke saveStroke=g.getStroke();
		try{
			// Metrics cover the whole run using the last font. The negative offset puts the line
			// above the baseline, running from the start x to the final x.
			LineMetrics lineMetrics = font.getLineMetrics(aci,aci.getBeginIndex(),aci.getEndIndex(),
			g.getFontRenderContext());
			float strikethroughOffset = lineMetrics.getStrikethroughOffset();
	      	float drawY = y+strikethroughOffset;
	      	g.setStroke(new BasicStroke(lineMetrics.getStrikethroughThickness()));
			g.draw(new Line2D.Float(preX, drawY, x, drawY));
		}catch(Exception e) {
			// A failure is only logged, and the finally block restores the caller's stroke either
			// way.
			logger.error(e);
		}finally{
			g.setStroke(saveStroke);
		}
	}

}
