/*
 * Builds Apache POI XSSF cell styles for spreadsheet output by combining a print cell's style with
 * the style already on the target sheet cell, and caches each result. Each of the three public
 * builders first computes a string key from exactly the attributes the merged style will carry. It
 * then looks that key up in the map passed to the constructor. Only on a miss does it copy or
 * create a style, merge it, store it under the key and return it. Label styles also receive an
 * Excel number, date or time format derived from the cell properties, which needs set_sheet to
 * have been called first.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.print.xls.exobject.BasicCell;
import kd.bos.print.core.ctrl.reportone.r1.print.common.currency.CurrencyFormatManager;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.service.MultiLangEnumBridge;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class StyleCacheHelper {
   /**
    * Shared key-to-style cache supplied by the caller; all three builders read and write it, so
    * their key formats must not collide for styles that differ.
    */
   private Map styleCacheMap;
   /**
    * Separator placed before each attribute in every cache key; comma separates an attribute from
    * its paired colour or pattern.
    */
   private static char absent = 38;
   private static char comma = ',';
   /**
    * Both lookup tables are built once in the constructor, so the time table keeps the language
    * that was current at construction.
    */
   private Map<String, String> excelDateFormatMap;
   private Map<String, String> excelTimeFormatMap;
   private CurrencyFormatManager formater = CurrencyFormatManager.shareInstance();
   /**
    * Stays null until set_sheet is called; while null, no data format is applied to label styles.
    */
   private Sheet _sheet;

   /**
    * The map is kept by reference, so styles cached here are visible to whoever else holds it.
    */
   StyleCacheHelper(Map styleCacheMap) {
      this.styleCacheMap = styleCacheMap;
      this.excelDateFormatMap = getExcelDateFormatMap();
      this.excelTimeFormatMap = getExcelTimeFormatMap();
   }

   public void set_sheet(Sheet _sheet) {
      this._sheet = _sheet;
   }

   // Cache key built from the border/fill of styleCell and the content settings of contentCell.
   private static String getMergeKey(CellStyle styleCell, CellStyle contentCell) {
      // Each border contributes style then colour index, fill contributes colour then pattern, and
      // the content part (font index, wrap, alignments, indent) comes only from contentCell.
      // Attributes not listed, such as the data format, do not change the key.
      StringBuilder sb = new StringBuilder();
      sb.append(absent).append(styleCell.getBorderTop());
      sb.append(comma).append(styleCell.getTopBorderColor());
      sb.append(absent).append(styleCell.getBorderLeft());
      sb.append(comma).append(styleCell.getLeftBorderColor());
      sb.append(absent).append(styleCell.getBorderBottom());
      sb.append(comma).append(styleCell.getBottomBorderColor());
      sb.append(absent).append(styleCell.getBorderRight());
      sb.append(comma).append(styleCell.getRightBorderColor());
      sb.append(absent).append(styleCell.getFillForegroundColor());
      sb.append(comma).append(styleCell.getFillPattern());
      sb.append(absent).append(contentCell.getFontIndex());
      sb.append(absent).append(contentCell.getWrapText());
      sb.append(absent).append(contentCell.getAlignment());
      sb.append(absent).append(contentCell.getVerticalAlignment());
      sb.append(absent).append(contentCell.getIndention());
      return sb.toString();
   }

   /**
    * Returns the cached style when one exists for this border/fill and content combination, so
    * repeated calls with equal inputs reuse one style object.
    */
   public XSSFCellStyle getMergeCellStyle(CellStyle styleCell, CellStyle contentCell) {
      String key = getMergeKey(styleCell, contentCell);
      XSSFCellStyle newCellStyle = (XSSFCellStyle)this.styleCacheMap.get(key);
      if (newCellStyle == null) {
         // styleCell must be an XSSFCellStyle, or the cast throws ClassCastException.
         XSSFCellStyle xssfCellStyle = (XSSFCellStyle)styleCell;
         newCellStyle = (XSSFCellStyle)xssfCellStyle.copy();
         // The copy keeps styleCell's borders and fill, and only the content settings are taken
         // from contentCell.
         StyleHelper.setContentStyle(newCellStyle, contentCell);
         this.styleCacheMap.put(key, newCellStyle);
      }

      return newCellStyle;
   }

   /**
    * The prop hash is added because number, date and time formats depend on the cell properties,
    * not only on the style; so do the source field's format, currency code and symbol.
    */
   private String getLabelCellStyleKey(XSSFCellStyle cellStyle, XSSFCellStyle xlsCellStyle, XlsCellProp prop) {
      // With no source field, fieldKey is empty; for a DecimalField with format F, code C and
      // symbol S it becomes "F,C,S", so two cells that differ only in currency get separate cached
      // styles.
      Field f = prop.getOriField();
      String fieldKey = f == null ? "" : f.getFormat() + (f instanceof DecimalField ? comma + ((DecimalField) f).getCode() + comma + ((DecimalField) f).getSymbol() : "");
      // The key also varies with XlsCellProp.hashCode(), so property sets with different hash
      // codes never share a cached style.
      return this.getLabelCellStyleKey(cellStyle, xlsCellStyle) + absent + prop.hashCode() + absent + fieldKey;
   }

   // Borders and fill set on the label win over those already on the sheet cell.
   private String getLabelCellStyleKey(XSSFCellStyle cellStyle, XSSFCellStyle xlsCellStyle) {
      // The three branches match the three branches in getLabelXSSFCellStyle one for one; changing
      // one without the other makes cached styles disagree with their keys.
      if (StyleHelper.isNullBorderBgStyle(xlsCellStyle)) {
         return getMergeKey(cellStyle, cellStyle);
      } else if (StyleHelper.isNullBorderBgStyle(cellStyle)) {
         return getMergeKey(xlsCellStyle, cellStyle);
      } else {
         StringBuilder sb = new StringBuilder();
         // Edge by edge, the label's border is used when it is not NONE, otherwise the sheet
         // cell's border; the fill follows the same rule using NO_FILL.
         if (cellStyle.getBorderTop() != BorderStyle.NONE) {
            sb.append(absent).append(cellStyle.getBorderTop());
            sb.append(comma).append(cellStyle.getTopBorderColor());
         } else {
            sb.append(absent).append(xlsCellStyle.getBorderTop());
            sb.append(comma).append(xlsCellStyle.getTopBorderColor());
         }

         if (cellStyle.getBorderLeft() != BorderStyle.NONE) {
            sb.append(absent).append(cellStyle.getBorderLeft());
            sb.append(comma).append(cellStyle.getLeftBorderColor());
         } else {
            sb.append(absent).append(xlsCellStyle.getBorderLeft());
            sb.append(comma).append(xlsCellStyle.getLeftBorderColor());
         }

         if (cellStyle.getBorderBottom() != BorderStyle.NONE) {
            sb.append(absent).append(cellStyle.getBorderBottom());
            sb.append(comma).append(cellStyle.getBottomBorderColor());
         } else {
            sb.append(absent).append(xlsCellStyle.getBorderBottom());
            sb.append(comma).append(xlsCellStyle.getBottomBorderColor());
         }

         if (cellStyle.getBorderRight() != BorderStyle.NONE) {
            sb.append(absent).append(cellStyle.getBorderRight());
            sb.append(comma).append(cellStyle.getRightBorderColor());
         } else {
            sb.append(absent).append(xlsCellStyle.getBorderRight());
            sb.append(comma).append(xlsCellStyle.getRightBorderColor());
         }

         if (cellStyle.getFillPattern() != FillPatternType.NO_FILL) {
            sb.append(absent).append(cellStyle.getFillForegroundColor());
            sb.append(comma).append(cellStyle.getFillPattern());
         } else {
            sb.append(absent).append(xlsCellStyle.getFillForegroundColor());
            sb.append(comma).append(xlsCellStyle.getFillPattern());
         }

         // Content attributes always come from the label style, whichever branch supplied the
         // borders.
         sb.append(absent).append(cellStyle.getFontIndex());
         sb.append(absent).append(cellStyle.getWrapText());
         sb.append(absent).append(cellStyle.getAlignment());
         sb.append(absent).append(cellStyle.getVerticalAlignment());
         sb.append(absent).append(cellStyle.getIndention());
         return sb.toString();
      }
   }

   /**
    * cell.getStyle() and the sheet cell's style must both be XSSFCellStyle. The style is built
    * once per key, and its data format is set only on that first build.
    */
   public XSSFCellStyle getLabelXSSFCellStyle(Cell xlsCell, BasicCell cell) {
      XSSFCellStyle cellStyle = (XSSFCellStyle)cell.getStyle();
      XSSFCellStyle xlsCellStyle = (XSSFCellStyle)xlsCell.getCellStyle();
      String key = this.getLabelCellStyleKey(cellStyle, xlsCellStyle, cell.getProp());
      XSSFCellStyle newCellStyle = (XSSFCellStyle)this.styleCacheMap.get(key);
      if (newCellStyle != null) {
         return newCellStyle;
      } else {
         if (StyleHelper.isNullBorderBgStyle(xlsCellStyle)) {
            // The sheet cell contributes nothing visible, so the label style is copied whole,
            // content settings included.
            newCellStyle = (XSSFCellStyle)cellStyle.copy();
         } else if (StyleHelper.isNullBorderBgStyle(cellStyle)) {
            // The label has no border or fill of its own, so the sheet cell's borders and fill are
            // kept and only the label's content settings are applied.
            newCellStyle = (XSSFCellStyle)xlsCellStyle.copy();
            StyleHelper.setContentStyle(newCellStyle, cellStyle);
         } else {
            // Content settings are applied first; then each label edge or fill that is set
            // replaces the sheet cell's value, and unset ones keep it.
            newCellStyle = (XSSFCellStyle)xlsCellStyle.copy();
            StyleHelper.setContentStyle(newCellStyle, cellStyle);
            if (cellStyle.getBorderLeft() != BorderStyle.NONE) {
               newCellStyle.setBorderLeft(cellStyle.getBorderLeft());
               newCellStyle.setLeftBorderColor(cellStyle.getLeftBorderXSSFColor());
            }

            if (cellStyle.getBorderRight() != BorderStyle.NONE) {
               newCellStyle.setBorderRight(cellStyle.getBorderRight());
               newCellStyle.setRightBorderColor(cellStyle.getRightBorderXSSFColor());
            }

            if (cellStyle.getBorderTop() != BorderStyle.NONE) {
               newCellStyle.setBorderTop(cellStyle.getBorderTop());
               newCellStyle.setTopBorderColor(cellStyle.getTopBorderXSSFColor());
            }

            if (cellStyle.getBorderBottom() != BorderStyle.NONE) {
               newCellStyle.setBorderBottom(cellStyle.getBorderBottom());
               newCellStyle.setBottomBorderColor(cellStyle.getBottomBorderXSSFColor());
            }

            if (cellStyle.getFillPattern() != FillPatternType.NO_FILL) {
               newCellStyle.setFillPattern(cellStyle.getFillPattern());
               newCellStyle.setFillForegroundColor(cellStyle.getFillForegroundXSSFColor());
            }
         }

         // The text format selects which Excel data format to apply; any other value leaves the
         // copied style's data format as it is.
         XlsCellProp prop = cell.getProp();
         String format = prop.getTextFormat();
         if ("Number".equals(format) || "Amount".equals(format)) {
            this.setNumberCellFormat(cell, newCellStyle);
         }

         if ("Amount".equals(format)) {
            this.setNumberCellFormat(cell, newCellStyle);
         }

         if ("Date".equals(format)) {
            this.setDateCell(cell, newCellStyle);
         }

         if ("Time".equals(format)) {
            this.setTimeCell(cell, newCellStyle);
         }

         // The data format is applied before caching, so later hits return a style that already
         // carries it.
         this.styleCacheMap.put(key, newCellStyle);
         return newCellStyle;
      }
   }

   private void setDateCell(BasicCell cell, XSSFCellStyle newCellStyle) {
      if (this._sheet != null) {
         // createDataFormat returns the workbook's format table, and getFormat gives the index of
         // the format string, adding it when it is new.
         DataFormat df = this._sheet.getWorkbook().createDataFormat();
         // Template formats are translated through the date table, with "yyyy-mm-dd;@" used when
         // neither the template nor the field supplies one.
         String format = this.getFormat(this.excelDateFormatMap, cell.getProp().getFormat(), "yyyy-mm-dd;@", cell.getProp().getOriField());
         newCellStyle.setDataFormat(df.getFormat(format));
      }
   }

   private void setTimeCell(BasicCell cell, XSSFCellStyle newCellStyle) {
      if (this._sheet != null) {
         DataFormat df = this._sheet.getWorkbook().createDataFormat();
         // Same lookup as for dates, but through the time table and with "h:mm:ss;@" as the
         // fallback.
         String format = this.getFormat(this.excelTimeFormatMap, cell.getProp().getFormat(), "h:mm:ss;@", cell.getProp().getOriField());
         newCellStyle.setDataFormat(df.getFormat(format));
      }
   }

   // Maps template date formats to Excel number formats.
   private static Map<String, String> getExcelDateFormatMap() {
      // Keys are template format strings; a format not listed is passed to Excel unchanged by
      // getFormat.
      Map<String, String> formatMap = new HashMap(16);
      formatMap.put("-", "yyyy-mm-dd;@");
      formatMap.put("yyyy-M-d", "yyyy-m-dd;@");
      formatMap.put("yyyy-MM-dd", "yyyy-mm-dd;@");
      formatMap.put("yyyy\\/M\\/d", "yyyy/m/d");
      formatMap.put("yyyy\\/MM\\/dd HH:mm:ss", "yyyy/m/d h:mm:ss;@");
      formatMap.put("yyyy-MM", "yyyy-mm;@");
      formatMap.put("[DBNum1]yyyy年M月d日;@", "[DBNum1]yyyy年M月d日;@");
      formatMap.put("[DBNum1]yyyy年M月;@", "[DBNum1]yyyy年M月;@");
      formatMap.put("[DBNum1]M月d日;@", "[DBNum1]M月d日;@");
      formatMap.put("yyyy年M月d日;@", "yyyy年M月d日;@");
      formatMap.put("aaaa;@", "[$-zh-CN]aaaa;@");
      formatMap.put("aaa;@", "aaa;@");
      formatMap.put("yyyy-M-d h:mm AM/PM;@", "[$-en-US]yyyy-m-d h:mm AM/PM;@");
      formatMap.put("yyyy-M-d H:mm;@", "yyyy-m-d h:mm;@");
      formatMap.put("yy-M-d;@", "yy-m-dd;@");
      formatMap.put("M-d;@", "m-d;@");
      formatMap.put("M-d-yy;@", "m-d-yy;@");
      formatMap.put("MM-dd-yy;@", "mm-dd-yy;@");
      formatMap.put("d-MMM;@", "[$-en-US]d-mmm;@");
      formatMap.put("dd-MMM-yy;@", "[$-en-US]dd-mmm-yy;@");
      formatMap.put("MMM-yy;@", "[$-en-US]mmm-yy;@");
      formatMap.put("dd-MMM-yyyy;@", "[$-en-US]dd-mmm-yyyy;@");
      formatMap.put("MMMM-yy;@", "[$-en-US]mmmm-yy;@");
      formatMap.put("MMMMM;@", "[$-en-US]mmmmm;@");
      formatMap.put("MMMMM-yy;@", "[$-en-US]mmmmm-yy;@");
      formatMap.put("yyyyMMdd", "yyyymmdd;@");
      return formatMap;
   }

   // Maps template time formats to Excel number formats; AM/PM is localized for Chinese languages.
   private static Map<String, String> getExcelTimeFormatMap() {
      Map<String, String> formatMap = new HashMap(16);
      formatMap.put("-", "h:mm:ss;@");
      // The 12-hour formats depend on the language of the current execution context: other
      // languages keep AM/PM as written.
      if (!"zh_CN".equals(ExecuteContext.get().getLang()) && !"zh_TW".equals(ExecuteContext.get().getLang())) {
         formatMap.put("h:mm:ss AM/PM;@", "h:mm:ss AM/PM;@");
         formatMap.put("h:mm AM/PM;@", "h:mm AM/PM;@");
      } else {
         // For zh_CN and zh_TW, the Excel format text comes from MultiLangEnumBridge under the
         // given resource key.
         formatMap.put("h:mm:ss AM/PM;@", (new MultiLangEnumBridge("h:mm:ss 上午/下午;@", "getExcelTimeFormatMap_1", "bos-print-core")).getDescription());
         formatMap.put("h:mm AM/PM;@", (new MultiLangEnumBridge("h:mm 上午/下午;@", "getExcelTimeFormatMap_2", "bos-print-core")).getDescription());
      }

      formatMap.put("H:mm;@", "h:mm;@");
      formatMap.put("H:mm:ss;@", "h:mm:ss;@");
      formatMap.put("H时mm分;@", "h时mm分;@");
      formatMap.put("H时mm分ss秒;@", "h时mm分ss秒;@");
      formatMap.put("[DBNum1]H时mm分;@", "[DBNum1]h时mm分;@");
      return formatMap;
   }

   // A template format of "-" means the field's own format is used when it has one.
   private String getFormat(Map<String, String> formatsMap, String tplSetFormat, String defFormat, Field outputValue) {
      // Trace: template "-" with field format "yyyy/MM/dd" returns "yyyy/MM/dd" unmapped; a blank
      // template returns defFormat even when the field has a format; "-" with no field or a blank
      // field format also returns defFormat.
      if (!StringUtils.isNotBlank(tplSetFormat) || StringUtil.equals(tplSetFormat, "-")) {
         if (outputValue == null) {
            return defFormat;
         } else {
            String format = outputValue.getFormat();
            return StringUtils.isNotBlank(format) && StringUtil.equals(tplSetFormat, "-") ? format : defFormat;
         }
      } else {
         // A non-blank template other than "-" is mapped, e.g. "yyyy-MM" to "yyyy-mm;@", and an
         // unlisted one such as "dd.MM" is returned unchanged.
         return (String)formatsMap.getOrDefault(tplSetFormat, tplSetFormat);
      }
   }

   /**
    * Builds an Excel number format string from the cell properties; nothing happens without a
    * sheet.
    */
   private void setNumberCellFormat(BasicCell cell, XSSFCellStyle newCellStyle) {
      if (this._sheet != null) {
         DataFormat df = this._sheet.getWorkbook().createDataFormat();
         XlsCellProp prop = cell.getProp();
         String zeroFormat = prop.getZeroFormat();
         // A non-blank zero format is used as the complete format, so precision, separators,
         // currency and negative settings are ignored.
         if (StringUtils.isNotBlank(zeroFormat)) {
            newCellStyle.setDataFormat(df.getFormat(zeroFormat));
         } else {
            int precision = prop.getPrecision();
            String negativeType = prop.getNegativeType();
            boolean showRedNegative = prop.isShowRedNegative();
            boolean thousandSplit = prop.isThousandSplit();
            // Any quoted currency code or symbol goes first, so it prefixes the digits in the
            // positive and negative sections alike.
            StringBuilder formatBuilder = genAmountFormat(prop, this.formater);
            if (thousandSplit) {
               // Example: thousandSplit with precision 2 appends "#,##0.00"; without it, "0.00".
               formatBuilder.append("#,##").append(getPrecision(precision));
            } else {
               formatBuilder.append(getPrecision(precision));
            }

            if (prop.isShowPercentage()) {
               formatBuilder.append("%");
            }

            // Trace with precision 2, thousands on, no currency: type "-" without red gives
            // "#,##0.00_ " (one section, trailing space padding); "(,)" with red gives
            // "#,##0.00_);[Red](#,##0.00)"; "+" without red gives "0.00;0.00"; "-" with red gives
            // "#,##0.00;[Red]-#,##0.00".
            if (!showRedNegative && "-".equals(negativeType)) {
               formatBuilder.append("_ ");
               newCellStyle.setDataFormat(df.getFormat(formatBuilder.toString()));
            } else {
               // Positive section, then the negative section after ';'
               String pre = formatBuilder.toString();
               // "_)" pads positive values by the width of ")", so they line up with parenthesised
               // negatives.
               if ("(,)".equals(negativeType)) {
                  formatBuilder.append("_)");
               }

               formatBuilder.append(";");
               if (showRedNegative) {
                  formatBuilder.append("[Red]");
               }

               if ("(,)".equals(negativeType)) {
                  formatBuilder.append("(").append(pre).append(")");
               } else if ("+".equals(negativeType)) {
                  formatBuilder.append(pre);
               } else {
                  formatBuilder.append("-").append(pre);
               }

               newCellStyle.setDataFormat(df.getFormat(formatBuilder.toString()));
            }
         }
      }
   }

   // Quoted currency code and/or symbol prefix for amount formats.
   static StringBuilder genAmountFormat(XlsCellProp prop, CurrencyFormatManager formater) {
      // Returns an empty builder unless the text format is "Amount"; for Amount,
      // prop.getCurrencyFormat() must not be null.
      Field oriField = prop.getOriField();
      StringBuilder builder = new StringBuilder();
      if ("Amount".equals(prop.getTextFormat())) {
         CurrencyFormat currencyFormat = prop.getCurrencyFormat();
         String currencyCode = currencyFormat.getCurrencyCode();
         String currencySymbol = currencyFormat.getCurrencySymbol();
         // "FROM_CURRENCY" means the code and symbol come from the source DecimalField; any other
         // field type clears the code, so no prefix is written.
         boolean isFormCurrency = "FROM_CURRENCY".equals(currencyCode);
         if (isFormCurrency) {
            if (oriField instanceof DecimalField) {
               DecimalField decimalField = (DecimalField)oriField;
               currencyCode = decimalField.getCode();
               currencySymbol = decimalField.getSymbol();
            } else {
               currencyCode = "";
            }
         } else if (StringUtils.isNotBlank(currencyCode)) {
            // An explicit code makes the manager's symbol for that code replace the one stored in
            // the format.
            currencySymbol = formater.getSymbol(currencyCode);
         }

         // Nothing is written when the code is blank, even if a symbol is set.
         if (StringUtils.isNotBlank(currencyCode)) {
            boolean showCurrencyCode = currencyFormat.isShowCurrencyCode();
            if (showCurrencyCode) {
               // Code and symbol are wrapped in double quotes so Excel shows them as literal text;
               // code C and symbol S with both shown give "C""S" before the digits.
               builder.append("\"").append(currencyCode).append("\"");
            }

            boolean showCurrencySymbol = currencyFormat.isShowCurrencySymbol();
            if (showCurrencySymbol && StringUtils.isNotBlank(currencySymbol)) {
               builder.append("\"").append(currencySymbol).append("\"");
            }
         }
      }

      return builder;
   }

   /**
    * Example: 0 or any negative value gives "0", and 3 gives "0.000".
    */
   static String getPrecision(int precision) {
      StringBuilder builder = new StringBuilder();
      builder.append("0");
      if (precision > 0) {
         builder.append(".");
      }

      for(int i = 0; i < precision; ++i) {
         builder.append("0");
      }

      return builder.toString();
   }

   // Outer borders come from the container style, inner ones from the existing sheet cell.
   private String getContainerKey(CellStyle cellStyle, CellStyle poiCellStyle, boolean isNewPoiCell, boolean isFirstRow, boolean isLastRow, boolean isFirstCol, boolean isLastCol) {
      // Each outer edge is taken from the container style when that edge is set; otherwise it
      // comes from the existing sheet cell, or is keyed as NONE with colour "0" for a new sheet
      // cell. This mirrors getContainerXSSFCellStyle.
      StringBuilder sb = new StringBuilder();
      if (isFirstRow && cellStyle.getBorderTop() != BorderStyle.NONE) {
         sb.append(absent).append(cellStyle.getBorderTop());
         sb.append(comma).append(cellStyle.getTopBorderColor());
      } else if (!isNewPoiCell) {
         sb.append(absent).append(poiCellStyle.getBorderTop());
         sb.append(comma).append(poiCellStyle.getTopBorderColor());
      } else {
         sb.append(absent).append(BorderStyle.NONE);
         sb.append(comma).append("0");
      }

      if (isFirstCol && cellStyle.getBorderLeft() != BorderStyle.NONE) {
         sb.append(absent).append(cellStyle.getBorderLeft());
         sb.append(comma).append(cellStyle.getLeftBorderColor());
      } else if (!isNewPoiCell) {
         sb.append(absent).append(poiCellStyle.getBorderLeft());
         sb.append(comma).append(poiCellStyle.getLeftBorderColor());
      } else {
         sb.append(absent).append(BorderStyle.NONE);
         sb.append(comma).append("0");
      }

      if (isLastRow && cellStyle.getBorderBottom() != BorderStyle.NONE) {
         sb.append(absent).append(cellStyle.getBorderBottom());
         sb.append(comma).append(cellStyle.getBottomBorderColor());
      } else if (!isNewPoiCell) {
         sb.append(absent).append(poiCellStyle.getBorderBottom());
         sb.append(comma).append(poiCellStyle.getBottomBorderColor());
      } else {
         sb.append(absent).append(BorderStyle.NONE);
         sb.append(comma).append("0");
      }

      if (isLastCol && cellStyle.getBorderRight() != BorderStyle.NONE) {
         sb.append(absent).append(cellStyle.getBorderRight());
         sb.append(comma).append(cellStyle.getRightBorderColor());
      } else if (!isNewPoiCell) {
         sb.append(absent).append(poiCellStyle.getBorderRight());
         sb.append(comma).append(poiCellStyle.getRightBorderColor());
      } else {
         sb.append(absent).append(BorderStyle.NONE);
         sb.append(comma).append("0");
      }

      if (cellStyle.getFillPattern() == FillPatternType.NO_FILL) {
         // The fill part uses the colour object's string form rather than the short colour index
         // used in the other keys.
         sb.append(absent).append(poiCellStyle.getFillForegroundColorColor());
         sb.append(comma).append(poiCellStyle.getFillPattern());
      } else {
         sb.append(absent).append(cellStyle.getFillForegroundColorColor());
         sb.append(comma).append(cellStyle.getFillPattern());
      }

      sb.append(absent).append(cellStyle.getFontIndex());
      sb.append(absent).append(cellStyle.getWrapText());
      sb.append(absent).append(cellStyle.getAlignment());
      sb.append(absent).append(cellStyle.getVerticalAlignment());
      sb.append(absent).append(cellStyle.getIndention());
      return sb.toString();
   }

   /**
    * basicCell's style must be an XSSFCellStyle. The sheet parameter, not _sheet, supplies the
    * workbook for new styles.
    */
   public XSSFCellStyle getContainerXSSFCellStyle(BasicCell basicCell, Cell poiCell, boolean isNewPoiCell, Sheet sheet, boolean isFirstRow, boolean isLastRow, boolean isFirstCol, boolean isLastCol) {
      XSSFCellStyle cellStyle = (XSSFCellStyle)basicCell.getStyle();
      CellStyle poiCellStyle = poiCell.getCellStyle();
      String key = this.getContainerKey(cellStyle, poiCellStyle, isNewPoiCell, isFirstRow, isLastRow, isFirstCol, isLastCol);
      XSSFCellStyle newCellStyle = (XSSFCellStyle)this.styleCacheMap.get(key);
      if (newCellStyle != null) {
         return newCellStyle;
      } else {
         // A fresh workbook style is used instead of a copy, so every attribute not set below
         // keeps the workbook's default.
         newCellStyle = (XSSFCellStyle)sheet.getWorkbook().createCellStyle();
         // A new sheet cell contributes no borders, so its edges stay at the fresh style's
         // defaults unless an outer edge overrides them.
         if (!isNewPoiCell) {
            newCellStyle.setBorderTop(poiCellStyle.getBorderTop());
            newCellStyle.setTopBorderColor(poiCellStyle.getTopBorderColor());
            newCellStyle.setBorderLeft(poiCellStyle.getBorderLeft());
            newCellStyle.setLeftBorderColor(poiCellStyle.getLeftBorderColor());
            newCellStyle.setBorderRight(poiCellStyle.getBorderRight());
            newCellStyle.setRightBorderColor(poiCellStyle.getRightBorderColor());
            newCellStyle.setBorderBottom(poiCellStyle.getBorderBottom());
            newCellStyle.setBottomBorderColor(poiCellStyle.getBottomBorderColor());
         }

         BorderStyle borderLeft = cellStyle.getBorderLeft();
         XSSFColor borderLeftColor = cellStyle.getLeftBorderXSSFColor();
         BorderStyle borderRight = cellStyle.getBorderRight();
         XSSFColor borderRightColor = cellStyle.getRightBorderXSSFColor();
         BorderStyle borderTop = cellStyle.getBorderTop();
         XSSFColor borderTopColor = cellStyle.getTopBorderXSSFColor();
         BorderStyle borderBottom = cellStyle.getBorderBottom();
         XSSFColor borderBottomColor = cellStyle.getBottomBorderXSSFColor();
         // Only edges on the container's outside are taken from the container, so its inner cells
         // keep the sheet cell's borders.
         if (isFirstRow && borderTop != BorderStyle.NONE) {
            newCellStyle.setBorderTop(borderTop);
            newCellStyle.setTopBorderColor(borderTopColor);
         }

         if (isLastRow && borderBottom != BorderStyle.NONE) {
            newCellStyle.setBorderBottom(borderBottom);
            newCellStyle.setBottomBorderColor(borderBottomColor);
         }

         if (isFirstCol && borderLeft != BorderStyle.NONE) {
            newCellStyle.setBorderLeft(borderLeft);
            newCellStyle.setLeftBorderColor(borderLeftColor);
         }

         if (isLastCol && borderRight != BorderStyle.NONE) {
            newCellStyle.setBorderRight(borderRight);
            newCellStyle.setRightBorderColor(borderRightColor);
         }

         if (cellStyle.getFillPattern() == FillPatternType.NO_FILL) {
            // An XSSF sheet style gives a full colour object; other style types only expose an
            // indexed colour.
            if (poiCellStyle instanceof XSSFCellStyle) {
               newCellStyle.setFillForegroundColor((XSSFColor)poiCellStyle.getFillForegroundColorColor());
            } else {
               newCellStyle.setFillForegroundColor(poiCellStyle.getFillForegroundColor());
            }

            newCellStyle.setFillPattern(poiCellStyle.getFillPattern());
         } else {
            newCellStyle.setFillForegroundColor(cellStyle.getFillForegroundColorColor());
            newCellStyle.setFillPattern(cellStyle.getFillPattern());
         }

         // Content settings are applied last, after borders and fill, and always from the
         // container style.
         StyleHelper.setContentStyle(newCellStyle, cellStyle);
         this.styleCacheMap.put(key, newCellStyle);
         return newCellStyle;
      }
   }
}
