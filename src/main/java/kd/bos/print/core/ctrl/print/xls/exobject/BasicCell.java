/*
 * A positioned element of the Excel export. It carries a value (text, an image or an image key), a
 * POI cell style, a layer, and a grid span given as a half-open column range x1..x2 and row range
 * y1..y2. isValid, isMerge and takenLand work out from that span which grid cells the element
 * covers. compareTo orders elements by layer, so lower layers sort first, and getProp creates a
 * default property object on first use.
 */
package kd.bos.print.core.ctrl.print.xls.exobject;

import java.awt.Image;
import java.util.Map;

import kd.bos.print.core.ctrl.print.xls.output.XlsCellProp;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 
 * 报表输出模块的基本单元
 */
public class BasicCell
        implements IExObject, Comparable
{
        /**
         * Read as text by getText, and as an image or image key only when _type is TYPE_IMG.
         */
        private Object _value;//任何对象
        private CellStyle _style;
        private int[] _imgStyle;//图片样式
        private int _x1;//左上角坐标
        private int _x2;//右上角坐标
        private int _y1;//左下角坐标
        private int _y2;//右下角坐标
        private String _Id;//对象ID，不一定唯一
        private float _width;//单元宽度，-1为自适应
        private float _height;//单元高度，-1为自适应
        private int _scaleModel;//高度和宽度全为-1时，是否按比例缩放，1为按X缩放，2为按Y缩放，0为不缩放
        private String imageType;//导出的xls单元格中图片类型

        private int _layer;//层次
        private int _type;//cell类型----图片还是文本
        private Map config ;//模板设置
    
        
		/**
		 * Requires a non-empty span on both axes; equal coordinates, such as x1 = x2 = 3, make the
		 * cell invalid.
		 */
		public boolean isValid(){
        	if(_x2 > _x1 && _y2 > _y1){
        		return true;
        	}
        	return false;
        }
        
        public void setScaleModel(int model){
        	_scaleModel = model;
        }
        public int getScaleModel(){
        	return _scaleModel;
        }
        
        public float getWidth(){
        	return _width;
        }
        public void setWidth(float width){
        	this._width = width;
        }
        public float getHeight(){
        	return _height;
        }
        public void setHeight(float height){
        	this._height = height;
        }
        
        /**
         * Values kept in _type; the constructor starts every cell as TYPE_TEXT and setType changes
         * it.
         */
        public static final int TYPE_TEXT = 0;
        public static final int TYPE_IMG = 1;

        public static final int TYPE_IMGCON=2;
        
        public static final int TYPE_CONTAINER=3;
        public static final int TYPE_BARCODE = 4;
        public static final int TYPE_VAR_TEXT = 5;
        
        public static final int TYPE_LINE = 6;//直线
        
        private XlsCellProp prop;        
        public BasicCell(String Id)
        {     
                _Id = Id;
                _type = TYPE_TEXT;//初始赋值，排除特殊值
        }
        
        public int getX1()
        {
                return _x1;
        }

        public void setX1(int x1)
        {
                this._x1 = x1;
        }

        public int getX2()
        {
                return _x2;
        }

        public void setX2(int x2)
        {
                this._x2 = x2;
        }

        public int getY1()
        {
                return _y1;
        }

        public void setY1(int y1)
        {
                this._y1 = y1;
        }

        public int getY2()
        {
                return _y2;
        }

        public void setY2(int y2)
        {
                this._y2 = y2;
        }
        public void setValue(Object value)
        {
        	this._value = value;
        }
        public void setStyle(CellStyle style){
        	this._style = style;
        }
        public void setLayer(int layer){
        	this._layer = layer;
        }
        public CellStyle getStyle(){
        	return this._style;
        }
        public void setType(int type){
        	this._type = type;
        }
        public int getType(){
        	return this._type;
        }
        /**
         * A null value yields an empty string, so callers and toString never see null.
         */
        public String getText()
        {
                if (_value != null)
                        return _value.toString();
                else
                        return "";
        }
        //判断值是否是图片对象
        public Image getImage(){
        	// Both the type and the runtime class must match; a TYPE_IMG cell holding a String
        	// returns null here and is read through getImageKey instead.
        	if(_type == TYPE_IMG && _value instanceof Image)
        		return (Image)_value;
        	else
        		return null;
        }
        public String getImageKey(){
        	if(_type == TYPE_IMG && _value != null && _value instanceof String)
        		return (String)_value;
        	else
        		return null;
        }
        
        public Object getValue()
        {
        	return _value;
        }

        /**
         * 判断是否只占一个格子.
         *
         */
        public boolean isMerge()
        {
                // True only when the span covers exactly one grid cell, e.g. x1=2, x2=3, y1=5,
                // y2=6; takenLand then returns just the top-left position.
                return (_x2 - _x1) == 1 && (_y2 - _y1) == 1;
        }


        /**
         * 描述: 返回对象所占可能位置,当对象横跨多个格子时,返回形如 {x1,y1,x2,y2,x3,y3......}
         * 否则返回当前位置.
         *
         * @return int[]
         */
        public int[] takenLand()
        {
                if (isMerge())
                {
                        return this.getLocation();
                }
                else
                {
                        // Each covered cell adds an (x, y) pair, ordered column by column with
                        // rows varying fastest. Example: x1=2, x2=4, y1=5, y2=7 gives {2,5, 2,6,
                        // 3,5, 3,6}. A zero span on either axis yields an empty array.
                        int[] returnArr = new int[(_x2 - _x1) * (_y2 - _y1)*2];

                        for (int i = 0; i < (_x2 - _x1); i++)
                        {
                                for (int j = 0; j < (_y2 - _y1); j++)
                                {
                                        int index = (i * (_y2 - _y1) + j)*2;
                                        returnArr[index] = _x1 + i;
                                        returnArr[index+1] = _y1 + j;
                                }
                        }
                        return returnArr;
                }
        }

        /**
         * 描述: 返回对象的位置,只返回左上角的位置
         *
         * @return int[]
         */
        public int[] getLocation()
        {
                // A new array is built on each call, so changing it does not move the cell.
                int[] result = { _x1, _y1 };
                return result;
        }

        /**
         * 描述:层次.
         *
         * @return int
         */
        public int getLayer()
        {
                return _layer;
        }

        /**
         * 描述:通过层次进行比较
         *
         * @param obj
         * @return int
         * @see Comparable#compareTo(Object)
         */
        public int compareTo(Object obj)
        {
                // Negative when this cell's layer is lower, so an ascending sort puts lower layers
                // first; the argument must be an IExObject, not necessarily a BasicCell.
                int result = this._layer - ((IExObject) obj).getLayer();
                return result;
        }

        /**
         * ToString() method。
         */
        public String toString()
        {
                StringBuffer strBuf = new StringBuffer();
                // Example: a cell spanning (1,2)-(3,4) with value "abc" prints "location:
                // (1,2,3,4)value: abc".
                strBuf.append("location: (" + this.getX1() + ","
                                + this.getY1() + "," + this.getX2() + ","
                                + this.getY2() + ")");

                strBuf.append("value: " + getText());
                return strBuf.toString();
        }

	public String getId() {
		return _Id;
	}

	public int[] getImgStyle() {
		return _imgStyle;
	}

	public void setImgStyle(int[] style) {
		this._imgStyle = style;
	}

	public Map getConfig() {
		return config;
	}

	public void setConfig(Map config) {
		this.config = config;
	}

	public XlsCellProp getProp() {
		// Created lazily from XlsCellProp.getDefProp on first read, so this getter never returns
		// null, even after setProp(null).
		if(prop == null) {
			prop = XlsCellProp.getDefProp();
		}
		return prop;
	}

	public void setProp(XlsCellProp prop) {
		this.prop = prop;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
    
    
}
