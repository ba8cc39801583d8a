/*
 * Static drawing and text helpers that share a few mutable Paint objects across all callers. Each
 * method sets only the properties it needs, such as color, style, alignment, size or stroke width,
 * and leaves them on the shared paint, so later calls inherit them. For example, drawText and
 * drawRectOutline draw in whatever color mainPaint last had. Text methods treat y as the top of
 * the text and record the font metrics they used in fontMetrics. Line methods push the end point
 * one pixel further along each moving axis. splitLines breaks text at line separators, wrapText
 * then wraps each piece by width with mainPaint, and splitTextByWidth wraps a single string with a
 * caller's Paint.
 */
package com.android.dazhihui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.android.dazhihui.ServerConnectionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘图工具 - 提供Canvas绘图操作和文本处理的静态工具方法.
 */
public class DrawUtil
{

	/**
	 * Flag 1 is Paint.ANTI_ALIAS_FLAG. mainPaint serves text, rectangles and bitmaps, so a color
	 * or style set for one of them carries over to the others.
	 */
	public static Paint mainPaint = new Paint(1);
	public static Paint altTextPaint = new Paint(1);
	public static Paint strokePaint = new Paint(1);
	/**
	 * Made without the antialias flag; the line methods switch it on, and the stroke width 2 set
	 * by drawIntLine or drawAntialiasedLine stays for later drawLineColor calls.
	 */
	public static Paint linePaint = new Paint();
	public static Paint thickLinePaint = new Paint(1);

	/**
	 * Overwritten by every measureTextWidth call from the font size level.
	 */
	public static int textSize = 20;

	/**
	 * 最近一次绘制文本时的字体度量 (fontMetrics).
	 */
	public static Paint.FontMetrics fontMetrics = null;

	public static Paint defaultPaint = new Paint(1);

	// ========================================
	// 文本绘制
	// ========================================

	/**
	 * 绘制颜色文本.
	 */
	public static void drawColoredText(String text, int x, int y, int color, Paint.Align align, Canvas canvas)
	{
		mainPaint.setColor(color);
		mainPaint.setTextAlign(align);
		fontMetrics = mainPaint.getFontMetrics();
		// Ascent is negative, so y - ascent moves the baseline down and y becomes the text top;
		// e.g. ascent -15 and y 100 give baseline 115.
		canvas.drawText(text, (float) x, (float) y - fontMetrics.ascent, mainPaint);
	}

	/**
	 * 绘制文本 (使用主画笔 mainPaint).
	 */
	public static void drawText(String text, int x, int y, Paint.Align align, Canvas canvas)
	{
		// Color and size come from whatever was last set on mainPaint.
		mainPaint.setTextAlign(align);
		fontMetrics = mainPaint.getFontMetrics();
		canvas.drawText(text, (float) x, (float) y - fontMetrics.ascent, mainPaint);
	}

	/**
	 * 绘制替代文本 (使用 altTextPaint 画笔).
	 */
	public static void drawAltText(String text, int x, int y, Paint.Align align, Canvas canvas)
	{
		altTextPaint.setTextAlign(align);
		fontMetrics = altTextPaint.getFontMetrics();
		canvas.drawText(text, (float) x, (float) y - fontMetrics.ascent, altTextPaint);
	}

	/**
	 * 使用自定义 Paint 绘制文本.
	 * null 文本转为 "--"，文本等于 "null" 转为空字符串。
	 */
	public static void drawTextWithPaint(String text, int x, int y, Paint.Align align, Canvas canvas, Paint paint)
	{
		paint.setTextAlign(align);
		// null becomes "--", so it never reaches the "null" check below; only the literal text
		// "null" draws as empty.
		if (text == null)
		{
			text = "--";
		}
		if (text.equals("null"))
		{
			text = "";
		}
		fontMetrics = paint.getFontMetrics();
		canvas.drawText(text, (float) x, (float) y - fontMetrics.ascent, paint);
	}

	// ========================================
	// 矩形绘制
	// ========================================

	/**
	 * 绘制颜色矩形轮廓.
	 */
	public static void drawRectOutlineColor(int left, int top, int width, int height, int color, Canvas canvas)
	{
		mainPaint.setColor(color);
		// STROKE stays set on mainPaint until fillRect or fillRoundRect changes it.
		mainPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect((float) left, (float) top, (float) (left + width), (float) (top + height), mainPaint);
	}

	/**
	 * 绘制矩形轮廓.
	 */
	public static void drawRectOutline(int left, int top, int width, int height, Canvas canvas)
	{
		// Draws in mainPaint's current color.
		mainPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect((float) left, (float) top, (float) (left + width), (float) (top + height), mainPaint);
	}

	/**
	 * 填充矩形.
	 */
	public static void fillRect(int left, int top, int width, int height, int color, Canvas canvas)
	{
		mainPaint.setColor(color);
		mainPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect((float) left, (float) top, (float) (left + width), (float) (top + height), mainPaint);
	}

	/**
	 * 填充圆角矩形.
	 */
	public static void fillRoundRect(int left, int top, int width, int height, int rx, int ry, int color, Canvas canvas)
	{
		mainPaint.setColor(color);
		mainPaint.setStyle(Paint.Style.FILL);
		RectF rect = new RectF((float) left, (float) top, (float) (left + width), (float) (top + height));
		canvas.drawRoundRect(rect, (float) rx, (float) ry, mainPaint);
	}

	// ========================================
	// 线条绘制
	// ========================================

	/**
	 * 绘制颜色线条.
	 * <p>
	 * 终点沿线条方向外延1像素。
	 * </p>
	 */
	public static void drawLineColor(float x1, float y1, float x2, float y2, int color, Canvas canvas)
	{
		linePaint.setAntiAlias(true);
		linePaint.setColor(color);
		// The vertical case adds 1 to y2 in either direction, so a line from y 10 to y 2 ends at
		// 3.
		if (x1 == x2)
		{
			// 垂直line
			canvas.drawLine(x1, y1, x2, y2 + 1.0F, linePaint);
		} else if (y1 == y2)
		{
			// 水平line
			canvas.drawLine(x1, y1, x2 + 1.0F, y2, linePaint);
		} else
		{
			// Each end coordinate moves 1 away from the start along its own axis; e.g. (0,0) to
			// (10,-5) is drawn to (11,-6).
			if (y2 > y1)
			{
				if (x2 > x1)
				{
					canvas.drawLine(x1, y1, x2 + 1.0F, y2 + 1.0F, linePaint);
				} else
				{
					canvas.drawLine(x1, y1, x2 - 1.0F, y2 + 1.0F, linePaint);
				}
			} else if (x2 > x1)
			{
				canvas.drawLine(x1, y1, x2 + 1.0F, y2 - 1.0F, linePaint);
			} else
			{
				canvas.drawLine(x1, y1, x2 - 1.0F, y2 - 1.0F, linePaint);
			}
		}
	}

	/**
	 * 使用自定义 Paint 绘制线条.
	 */
	public static void drawLineWithPaint(float x1, float y1, float x2, float y2, Canvas canvas,
			Paint paint)
	{
		// Same end-point rules as drawLineColor; the caller's paint is used as is, with nothing
		// set on it.
		if (x1 == x2)
		{
			// 垂直line
			canvas.drawLine(x1, y1, x2, y2 + 1.0F, paint);
		} else if (y1 == y2)
		{
			// 水平line
			canvas.drawLine(x1, y1, x2 + 1.0F, y2, paint);
		} else
		{
			if (y2 > y1)
			{
				if (x2 > x1)
				{
					canvas.drawLine(x1, y1, x2 + 1.0F, y2 + 1.0F, paint);
				} else
				{
					canvas.drawLine(x1, y1, x2 - 1.0F, y2 + 1.0F, paint);
				}
			} else if (x2 > x1)
			{
				canvas.drawLine(x1, y1, x2 + 1.0F, y2 - 1.0F, paint);
			} else
			{
				canvas.drawLine(x1, y1, x2 - 1.0F, y2 - 1.0F, paint);
			}
		}
	}

	/**
	 * 绘制整数纵坐标线条 (使用 linePaint 画笔，固定线宽2).
	 */
	public static void drawIntLine(float x1, int y1, float x2, int y2, int color, Canvas canvas)
	{
		linePaint.setAntiAlias(true);
		linePaint.setColor(color);
		// Width 2 is left on linePaint for every later line call that uses it.
		linePaint.setStrokeWidth(2.0F);
		if (x1 == x2)
		{
			canvas.drawLine(x1, (float) y1, x2, (float) (y2 + 1), linePaint);
		} else if (y1 == y2)
		{
			canvas.drawLine(x1, (float) y1, x2 + 1.0F, (float) y2, linePaint);
		} else
		{
			if (y2 > y1)
			{
				if (x2 > x1)
				{
					canvas.drawLine(x1, (float) y1, x2 + 1.0F, (float) (y2 + 1), linePaint);
				} else
				{
					canvas.drawLine(x1, (float) y1, x2 - 1.0F, (float) (y2 + 1), linePaint);
				}
			} else if (x2 > x1)
			{
				canvas.drawLine(x1, (float) y1, x2 + 1.0F, (float) (y2 - 1), linePaint);
			} else
			{
				canvas.drawLine(x1, (float) y1, x2 - 1.0F, (float) (y2 - 1), linePaint);
			}
		}
	}

	/**
	 * 绘制粗线条 (使用 thickLinePaint 画笔，固定线宽2).
	 */
	public static void drawThickLine(int x1, int y1, int x2, int y2, int color, Canvas canvas)
	{
		thickLinePaint.setColor(color);
		thickLinePaint.setAntiAlias(true);
		// Also width 2; it differs from drawIntLine only by using its own paint and integer x
		// values.
		thickLinePaint.setStrokeWidth(2.0F);
		if (x1 == x2)
		{
			canvas.drawLine((float) x1, (float) y1, (float) x2, (float) (y2 + 1), thickLinePaint);
		} else if (y1 == y2)
		{
			canvas.drawLine((float) x1, (float) y1, (float) (x2 + 1), (float) y2, thickLinePaint);
		} else
		{
			if (y2 > y1)
			{
				if (x2 > x1)
				{
					canvas.drawLine((float) x1, (float) y1, (float) (x2 + 1), (float) (y2 + 1), thickLinePaint);
				} else
				{
					canvas.drawLine((float) x1, (float) y1, (float) (x2 - 1), (float) (y2 + 1), thickLinePaint);
				}
			} else if (x2 > x1)
			{
				canvas.drawLine((float) x1, (float) y1, (float) (x2 + 1), (float) (y2 - 1), thickLinePaint);
			} else
			{
				canvas.drawLine((float) x1, (float) y1, (float) (x2 - 1), (float) (y2 - 1), thickLinePaint);
			}
		}
	}

	/**
	 * 绘制整数坐标线条 (ints 版本，委托到 drawAntialiasedLine).
	 */
	public static void drawLineInts(int x1, int y1, int x2, int y2, Canvas canvas)
	{
		// Color comes from linePaint's last setting, since drawAntialiasedLine sets none.
		drawAntialiasedLine((float) x1, (float) y1, (float) x2, (float) y2, canvas);
	}

	/**
	 * 绘制抗锯齿线条 (使用 linePaint 画笔，线宽2).
	 * <p>
	 * 终点沿线条方向外延1像素
	 * </p>
	 */
	public static void drawAntialiasedLine(float x1, float y1, float x2, float y2, Canvas canvas)
	{
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(2.0F);
		if (x1 == x2)
		{
			canvas.drawLine(x1, y1, x2, y2 + 1.0F, linePaint);
		} else if (y1 == y2)
		{
			canvas.drawLine(x1, y1, x2 + 1.0F, y2, linePaint);
		} else
		{
			if (y2 > y1)
			{
				if (x2 > x1)
				{
					canvas.drawLine(x1, y1, x2 + 1.0F, y2 + 1.0F, linePaint);
				} else
				{
					canvas.drawLine(x1, y1, x2 - 1.0F, y2 + 1.0F, linePaint);
				}
			} else if (x2 > x1)
			{
				canvas.drawLine(x1, y1, x2 + 1.0F, y2 - 1.0F, linePaint);
			} else
			{
				canvas.drawLine(x1, y1, x2 - 1.0F, y2 - 1.0F, linePaint);
			}
		}
	}

	// ========================================
	// 位图处理
	// ========================================

	/**
	 * 在指定位置绘制位图.
	 */
	public static void drawBitmapAt(Bitmap bitmap, int x, int y, Canvas canvas)
	{
		canvas.drawBitmap(bitmap, (float) x, (float) y, mainPaint);
	}

	/**
	 * 绘制位图区域（从源矩形拉伸到目标矩形）.
	 */
	public static void drawBitmapRegion(Bitmap bitmap, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY,
			Canvas canvas)
	{
		Rect srcRect = new Rect(srcX, srcY, srcX + srcW, srcY + srcH);
		// The destination has the source's width and height, so the region is copied at its own
		// size to dstX, dstY.
		RectF dstRect = new RectF((float) dstX, (float) dstY, (float) (dstX + srcW), (float) (dstY + srcH));
		canvas.drawBitmap(bitmap, srcRect, dstRect, mainPaint);
	}

	/**
	 * 根据对齐方式绘制位图.
	 * <p>
	 * align 位标志: 1=水平居中, 2=垂直居中, 8=向右偏移位图宽度, 32=底对齐
	 * </p>
	 */
	public static void drawBitmapAligned(Bitmap bitmap, int x, int y, int align, Canvas canvas)
	{
		int drawX = x;
		int drawY = y;
		// 底对齐
		if ((align & 0x20) == 32)
		{
			drawY = y - bitmap.getHeight();
		}
		// 向右偏移位图宽度
		if ((align & 8) == 8)
		{
			drawX = x + bitmap.getWidth();
		}
		// 垂直居中
		if ((align & 2) == 2)
		{
			drawY = drawY - bitmap.getHeight() / 2;
		}
		// 水平居中
		if ((align & 1) == 1)
		{
			drawX = drawX - bitmap.getWidth() / 2;
		}
		canvas.drawBitmap(bitmap, (float) drawX, (float) drawY, mainPaint);
	}

	/**
	 * 裁剪画布区域.
	 */
	public static void clipRect(int x, int y, int width, int height, Canvas canvas)
	{
		// The clip stays on the canvas until the caller restores an earlier save.
		canvas.clipRect(x, y, x + width, y + height);
	}

	// ========================================
	// 文本测量
	// ========================================

	/**
	 * 测量文本宽度 (使用 textSize 计算后的 mainPaint).
	 * <p>
	 * textSize = fontSizeLevel / 16, 再设置到 mainPaint 测量.
	 * </p>
	 */
	public static int measureTextWidth(String text)
	{
		if (text == null || text.length() == 0)
		{
			return 0;
		}
		// Integer division, e.g. level 320 gives 20. This also changes mainPaint's text size for
		// all later text drawing.
		textSize = ServerConnectionManager.getInstance().getFontSizeLevel() / 16;
		mainPaint.setTextSize((float) textSize);
		Rect bounds = new Rect();
		// getTextBounds gives the glyph bounds, not the advance width measureText would give.
		mainPaint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * 测量文本高度 (指定字号，使用临时 Paint).
	 */
	public static int measureTextHeight(String text, int textSize)
	{
		if (text == null || text.length() == 0)
		{
			return 0;
		}
		// A fresh Paint per call leaves the shared paints untouched.
		Paint paint = new Paint(1);
		paint.setTextSize((float) textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}

	/**
	 * 测量文本宽度 (使用默认字体大小 NumberFormatter.defaultTextSize).
	 */
	public static int measureDefaultTextWidth(String text)
	{
		if (text == null || text.length() == 0)
		{
			return 0;
		}
		// Resets mainPaint's text size as a side effect.
		mainPaint.setTextSize(NumberFormatter.defaultTextSize);
		Rect bounds = new Rect();
		mainPaint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * 测量文本宽度 (指定字号，使用临时 Paint).
	 */
	public static int measureTextWidthSized(String text, int textSize)
	{
		if (text == null || text.length() == 0)
		{
			return 0;
		}
		Paint paint = new Paint(1);
		paint.setTextSize((float) textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * 测量文本宽度 (float 字号，使用临时 Paint).
	 */
	public static int measureTextWidthFloat(String text, float textSize)
	{
		if (text == null || text.length() == 0)
		{
			return 0;
		}
		Paint paint = new Paint(1);
		paint.setTextSize(textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	/**
	 * 测量文本高度 (指定字号，使用临时 Paint).
	 */
	public static int measureTextHeightSized(String text, int textSize)
	{
		if (text == null || text.length() == 0)
		{
			return 0;
		}
		Paint paint = new Paint(1);
		paint.setTextSize((float) textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}

	/**
	 * 测量文本宽度 (使用指定的 Paint 对象).
	 */
	public static int measureTextWidthWithPaint(String text, Paint paint)
	{
		if (text == null || text.length() == 0)
		{
			return 0;
		}
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}

	// ========================================
	// 文本换行
	// ========================================

	/**
	 * 按 \n、\r 或 \r\n 拆分文本行.
	 * <p>
	 * 文本以换行符结尾时，末尾追加一个空行.
	 * </p>
	 */
	public static ArrayList<String> splitLines(String text)
	{
		if (text == null)
		{
			throw new NullPointerException();
		}
		ArrayList<String> lines = new ArrayList<>();
		int start = 0;
		int length = text.length();
		do
		{
			// Takes the nearer of '\n' and '\r', with the text length standing in when either is
			// absent.
			int lfIndex = text.indexOf('\n', start);
			int end = text.indexOf('\r', start);
			if (lfIndex < 0)
			{
				lfIndex = length;
			}
			if (end < 0)
			{
				end = length;
			}
			if (lfIndex <= end)
			{
				end = lfIndex;
			}
			lines.add(text.substring(start, end));
			if (end == length)
			{
				return lines;
			}
			start = end + 1;
			// A '\r' directly followed by '\n' counts as one break. Example: "a\r\nb\n" gives
			// ["a","b",""], and "" gives [""].
			if (text.charAt(end) == '\r' && start < length && text.charAt(start) == '\n')
			{
				start++;
			}
		} while (start != length);
		// Reached only when a separator ends the text, which adds the empty final line.
		lines.add("");
		return lines;
	}

	/**
	 * 按宽度折行文本 (使用 measureTextWidth 测量).
	 * <p>
	 * 制表符替换为空格；首行可用宽度为 firstLineWidth，其后各行为 maxWidth.
	 * </p>
	 */
	public static ArrayList<String> wrapText(String text, int maxWidth, int firstLineWidth)
	{
		if (text == null)
		{
			throw new NullPointerException();
		}
		ArrayList<String> lines = splitLines(text.replaceAll("\t", " "));
		ArrayList<String> result = new ArrayList<>();
		// 以一个汉字宽度估算每行字数
		int charsPerLine = Math.max(maxWidth / measureTextWidth("\u56fd"), 1);
		for (String line : lines)
		{
			// Empty lines are kept, and after any output line the narrower first-line limit no
			// longer applies.
			if (line.length() < 1)
			{
				result.add(line);
				firstLineWidth = maxWidth;
				continue;
			}
			while (true)
			{
				int length = line.length();
				int count;
				if (charsPerLine > length)
				{
					count = length;
				} else
				{
					count = charsPerLine;
				}
				int width = measureTextWidth(line.substring(0, count));
				// Too wide: shrink until the prefix fits or only one character is left, so a
				// single character wider than the limit is still emitted alone.
				if (width > firstLineWidth && count > 1)
				{
					count--;
					for (; count > 1 && measureTextWidth(line.substring(0, count)) > firstLineWidth; count--)
					{
					}
				} else if (width < firstLineWidth && count < length)
				{
					// Narrower: grow while the next character still fits. Example: guess 10 on a
					// 25-character line where 12 fit gives count 12.
					for (; count < length && measureTextWidth(line.substring(0, count + 1)) <= firstLineWidth; count++)
					{
					}
				}
				if (count >= length)
				{
					result.add(line);
					firstLineWidth = maxWidth;
					break;
				}
				// Emits the fitted prefix and continues with the rest at the full width.
				result.add(line.substring(0, count));
				line = line.substring(count);
				firstLineWidth = maxWidth;
			}
		}
		return result;
	}

	/**
	 * 按宽度拆分文本 (使用指定的 Paint 测量).
	 * <p>
	 * 文本宽度不超过 maxWidth 时原样返回单行.
	 * </p>
	 */
	public static List<String> splitTextByWidth(String text, int maxWidth, Paint paint)
	{
		int start = 0;
		List<String> lines = new ArrayList<>();
		// Null, empty or fitting text returns a one-element list holding the text itself.
		if (measureTextWidthWithPaint(text, paint) > maxWidth)
		{
			// 以首字符宽度估算每行字数
			int charsPerLine = Math.max(maxWidth / Math.max(measureTextWidthWithPaint(text.substring(0, 1), paint), 1), 1);
			int end;
			if (charsPerLine > text.length())
			{
				end = text.length();
			} else
			{
				end = charsPerLine;
			}
			while (true)
			{
				int width = measureTextWidthWithPaint(text.substring(start, end), paint);
				// Shrink the window while it is too wide and holds more than one character.
				if (width > maxWidth && end - start > 1)
				{
					end--;
					continue;
				}
				// The window reaches the end of the text, so the rest becomes the last line.
				if (end + 1 > text.length())
				{
					lines.add(text.substring(start));
					return lines;
				}
				// Cut here when one more character would reach maxWidth; the next window starts at
				// the cut and spans charsPerLine, capped at the text length.
				if (measureTextWidthWithPaint(text.substring(start, end + 1), paint) >= maxWidth)
				{
					lines.add(text.substring(start, end));
					int nextEnd = end + charsPerLine;
					start = end;
					if (nextEnd > text.length())
					{
						end = text.length();
					} else
					{
						end = nextEnd;
					}
					continue;
				}
				// The next character still leaves room, so widen the window by one and measure
				// again.
				end++;
			}
		}
		lines.add(text);
		return lines;
	}

	// ========================================
	// 位图创建/变换
	// ========================================

	/**
	 * 从资源ID解码位图.
	 */
	public static Bitmap decodeBitmapResource(Resources resources, int resId)
	{
		return BitmapFactory.decodeResource(resources, resId);
	}

	/**
	 * 旋转位图.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate((float) degrees);
		// With filtering on; for angles that are not multiples of 90 the result is larger, to hold
		// the rotated bounds.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 从资源ID解码并缩放位图.
	 */
	public static Bitmap scaleBitmapResource(Resources resources, int resId, float scaleX, float scaleY)
	{
		Bitmap src = BitmapFactory.decodeResource(resources, resId);
		int w = src.getWidth();
		int h = src.getHeight();
		Matrix matrix = new Matrix();
		// Multiplying by 1.0F leaves the scales unchanged.
		float fx = 1.0F * scaleX;
		float fy = 1.0F * scaleY;
		matrix.postScale(fx, fy);
		return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
	}

	/**
	 * 从资源ID获取Drawable.
	 */
	public static Drawable getDrawableResource(Resources resources, int resId)
	{
		return resources.getDrawable(resId);
	}

	/**
	 * 安全解析整数.
	 * <p>
	 * 异常时记录异常并返回0.
	 * </p>
	 */
	public static int parseIntSafe(String str)
	{
		try
		{
			// Null, non-numeric or out-of-range input logs and returns 0, which looks the same as
			// a real "0".
			return Integer.parseInt(str);
		} catch (Exception e)
		{
			Functions.logException(e);
			return 0;
		}
	}

	/**
	 * 安全解析浮点数.
	 * <p>
	 * 异常时记录异常并返回0.0.
	 * </p>
	 */
	public static double parseDoubleSafe(String str)
	{
		try
		{
			// A null argument throws NullPointerException, which is caught here as well and gives
			// 0.0.
			return Double.parseDouble(str);
		} catch (Exception e)
		{
			Functions.logException(e);
			return 0.0;
		}
	}

	/**
	 * 格式化小数.
	 * <p>
	 * 使用 DecimalFormat 按指定格式字符串格式化 double 值.
	 * </p>
	 */
	public static String formatDecimal(double value, String format)
	{
		// A new DecimalFormat per call; e.g. pattern "0.00" turns 3.14159 into "3.14" using its
		// default half-even rounding.
		return new DecimalFormat(format).format(value);
	}
}
