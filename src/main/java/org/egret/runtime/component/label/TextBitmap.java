/*
 * Renders one line of text with an Android TextPaint into a bitmap and hands it to native code
 * through setBitmapData. init must run first, because it creates the paint and derives the
 * typeface, stroke padding, ascent and line height that every later call reads.
 * generateTextBitmapData draws into one static bitmap shared by all instances, which only grows.
 * Each instance's canvas rebinds when that bitmap's hash token changes. loadFont and
 * createTypeface resolve a font either as an absolute file path or as a path inside assets.
 */
package org.egret.runtime.component.label;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import org.egret.runtime.core.AndroidNativePlayer;

public class TextBitmap {
	private static final String TAG = "TextBitmap";
	// 把绘制好的位图数据交给 native 侧
	public static native void setBitmapData(int width, int height, Bitmap data);
	// 绘制实例
	private TextPaint paint = null;
	/**
	 * Shared by every instance; bitmapHashCode serves as a token so each canvas can tell when the
	 * bitmap was replaced.
	 */
	private static Bitmap bitmap;
	private static int bitmapHashCode = 0;
	private static int bitmapWidth = 0;
	private static int bitmapHeight = 0;

	private Canvas canvas;
	/**
	 * Token of the shared bitmap this instance's canvas is currently bound to.
	 */
	private int canvasBitmapHashCode = 0;
	private Matrix matrix;
	private boolean bold;
	private float strokeSize;

	// 行高
	private int lineHeight;
	// ascent
	private int ascent;

	// 初始化画笔
	public void init(float size, float wpadding, boolean isBold, boolean isItalic, String fontName) {
		paint = new TextPaint();
		// 字体大小
		paint.setTextSize(size);
		// 使水平居左
		paint.setTextAlign(Paint.Align.LEFT);
		// 抗锯齿
		paint.setAntiAlias(true);
		// 字体

		paint.setTypeface(createTypeface(fontName));
		// 是否加粗
		if (isBold) {
			paint.setFakeBoldText(true);
		} else {
			paint.setFakeBoldText(false);
		}
		// 是否斜体
		if (isItalic) {
			paint.setTextSkewX(-0.12f);
		}
		// 矩阵(处理白边)
		matrix = new Matrix();
		// The stroke spreads half its width beyond the glyph outline, so drawing shifts by half
		// the padding (wpadding 4 gives an offset of 2) to keep it inside the bitmap.
		matrix.setTranslate(wpadding * 0.5f, wpadding * 0.5f);
		// 描边
		strokeSize = wpadding;
		if (wpadding > 0) {
			// 非填滿
			paint.setStyle(Paint.Style.STROKE);
			// 宽度大小
			paint.setStrokeWidth(wpadding);
			// 在线尾部和结合处的样式
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}

		// The font ascent is negative, so lineHeight is descent minus ascent; for example, ascent
		// -19 and descent 5 give 24.
		ascent = Math.round(paint.getFontMetrics().ascent);

		// 计算行高
		lineHeight =  Math.round(paint.getFontMetrics().descent) - ascent;

	}

	public float getLineHeight() {
		return lineHeight;
	}

	public float getFontAscender() {
		return paint.ascent();
	}

	public void generateTextBitmapData(String text, int color, boolean stroke) {
		String labelText = text.replace('\t', ' ');
		int measuredWidth = Math.round(paint.measureText(labelText));
		// The full stroke size is added to each dimension, which covers half the stroke on each
		// side.
		int textwidth = measuredWidth + Math.round(strokeSize);
		int textheight = lineHeight + Math.round(strokeSize);
		// When the measured width is zero, the method returns before setBitmapData, so native code
		// receives nothing for this call.
		if (measuredWidth == 0 || textheight == 0) {
			return;
		}

		// 共享位图不够大时重新创建
		if  (textwidth > bitmapWidth || textheight > bitmapHeight){
			if (textwidth > bitmapWidth) {
				bitmapWidth = textwidth;
			}
			if (textheight > bitmapHeight) {
				bitmapHeight = textheight;
			}

			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			bitmapHashCode = bitmap.hashCode();
		}
		if( canvas==null ) {
			canvas = new Canvas(bitmap);
			canvas.setMatrix(matrix);
		} else {
			// The matrix is applied again on rebinding so the padding offset holds on the new
			// bitmap.
			if (canvasBitmapHashCode != bitmapHashCode) {
				canvas.setBitmap(bitmap);
				canvas.setMatrix(matrix);
				canvasBitmapHashCode = bitmapHashCode;
			}
		}

		// The whole shared bitmap is cleared, because earlier and wider text may remain outside
		// the new text's area.
		bitmap.eraseColor(0);
		if (stroke) {
			// 描边
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(colorByRGB(color));
			// A baseline at -ascent puts the top of the ascent at y = 0.
			canvas.drawText(labelText, 0, labelText.length(), 0,
					-ascent, paint);
		} else {
			// 填充颜色
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colorByRGB(color));
			canvas.drawText(labelText, 0, labelText.length(), 0,
					-ascent, paint);
		}

		// The used size goes to native code, not the full bitmap size; the text occupies its
		// top-left corner.
		setBitmapData(textwidth, textheight, bitmap);
	}

	/**
	 * 获取正常的字段的长度
	 */
	public float getTextWidth(String text) {
		return paint.measureText(text);
	}

	/**
	 * 获取文本高度
	 */
	public float getTextHeight(String text) {
		return lineHeight;
	}

	public float getTextAscent() {
		return -paint.getFontMetrics().ascent;
	}

	/**
	 * 根据宽度截取字符串，返回截取部分的字节长度
	 */
	public int cutTextWithWidth(String text, float w) {
		// The subpixel flag stays on the paint, so it also affects later measurements.
		paint.setSubpixelText(true); //it make the cut more precisely by using float
		// breakText counts the characters that fit in w; the result is that prefix's byte length
		// in the default charset.
		return text.substring(0, paint.breakText(text, true, w ,null)).getBytes().length;
	}

	/**
	 * 载入字体
	 * 
	 * @param fontpath
	 *            绝对路径，或 assets 内的相对路径
	 * @return 字体的 PostScript 名称，失败时为 null
	 */
	public static String loadFont(String fontpath) {
		String font = null;
		try {
			if (fontpath.startsWith("/")) {
				File sFont = new File(fontpath);
				if (sFont.exists()) {
					font = FontFileReader
							.readTTF(new FileInputStream(sFont))
							.getPostScriptName();
				}
			} else {
				AssetManager am = AndroidNativePlayer.getContext().getAssets();
				if( fileExistInAssets(am, fontpath)) {
					font = FontFileReader
							.readTTF(am.open(fontpath)).getPostScriptName();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return font;
	}

	private Typeface createTypeface(String fontname) {
		Typeface font;
		try {
			// Fallbacks run from an existing absolute file, to an asset path, to a family name; an
			// exception also ends at the family name.
			if (fontname.startsWith("/") && new File(fontname).exists()) {
				font = Typeface.createFromFile(fontname);
				Log.i(TAG, "font: " + fontname);
			} else {
				if(fontname.contains("/")) {
					AssetManager am = AndroidNativePlayer.getContext().getAssets();
					if (fileExistInAssets(am, fontname)) {
						font = Typeface.createFromAsset(am, fontname);
						Log.i(TAG, "font: " + "assets://" + fontname);
					} else {
						font = Typeface.create(fontname, Typeface.NORMAL);
					}
				} else {
					font = Typeface.create(fontname, Typeface.NORMAL);
				}
			}
		} catch (Exception e) {
			font = Typeface.create(fontname, Typeface.NORMAL);
			e.printStackTrace();
		}

		return font;
	}

	/** 去掉原有 alpha，设为完全不透明 **/
	private int colorByRGB(int color) {
		// For example, 0x80336699 becomes 0xff336699.
		return 0xff000000 | (0x00ffffff & color);
	}

	/**
	 * 判断 assets 中文件是否存在, AssetManager 不提供直接判断方法
	 */
	private static boolean fileExistInAssets(AssetManager am, String path) {
		try {
			// For a path with no slash, the index is -1, substring throws, the exception is
			// caught, and the result is false.
			int index = path.lastIndexOf("/");
			String dirname = path.substring(0, index);
			String filename = path.substring(index + 1);
			String[] list = am.list(dirname);
			for (String name : list) {
				if (name.equals(filename)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
