/*
 * Groups the UBB tool's constant values in nested holders: image type names and codes, identifier
 * characters, style codes, text and image defaults, and formula margins. UbbView reads the text
 * defaults and the EQ and LaTeX margins as fallbacks when its XML attributes are missing.
 */
package com.aldevik.tikulibrary.example.UbbTool.Constant;

import android.graphics.Color;

public class UbbConstant {

	public static final class ImageType {

		/**
		 * String type names sit beside integer codes that run from 0 for a plain picture to 3 for
		 * a table.
		 */
		public static final String FORMULA_LATEX_TYPE_VALUE = "latex";
		public static final String FORMULA_EQ_TYPE_VALUE = "eq";
		public static final String FORMULA_TABLE_TYPE_VALUE = "table";

		public static final int COMMENT_TYPE = 0; // 常规图片
		public static final int FORMULA_TYPE_LATEX = 1; // Latex公式
		public static final int FORMULA_TYPE_EQ = 2; // eq公式
		public static final int FORMULA_TYPE_TABLE = 3; // 简单的表格

	}

	/**
	 * 文字和图片的字符标识符
	 * 
	 */
	public static final class Identifier {

		/**
		 * 这两个字符是UBB中定义的两个特殊字符,根据Unicode标准,即零宽度不换行空格
		 */
		public static final String IMAGE_IDENTIFIER = "\ufeff";
		public static final String WRAP_IDENTIFIER = "\ufeff";

	}

	/**
	 * 样式
	 * 
	 */
	public static final class Style {
		public static final int INVALID_STYLE = -1;
		public static final int TEXT_STYLE = 0;
		public static final int BOLD_STYLE = 1;
		public static final int ITALIC_STYLE = 2;
		public static final int UNDERLINE_STYLE = 3;
		public static final int IMAGE_STYLE = 4;
	}

	public static final class TextAttribute {
		/**
		 * Fallbacks when the view attributes leave out a color or size; DEFAULT_ALPHA 255 is fully
		 * opaque on the 0–255 alpha scale.
		 */
		public static final int DEFAULT_TEXTCOLOR = Color.BLACK;
		public static final float DEFAULT_TEXTSIZE = 32;
		public static final int DEFAULT_ALPHA = 255;
	}

	public static final class ImageAttribute {
		public static final int MIN_IMAGE_WIDTH = 30;
		public static final int MIN_IMAGE_HEIGHT = 30;
	}

	public static final class Margin {

		/**
		 * Fallback margins for ubbMarginOfLatex and ubbMarginOfEQ in UbbView; TABLE is not read by
		 * the view.
		 */
		public static final float LATEX = 0.0F;
		public static final float EQ = 8.0F;
		public static final float TABLE = 8.0F;

	}

}
