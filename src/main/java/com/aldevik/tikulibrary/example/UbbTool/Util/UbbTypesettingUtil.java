package com.aldevik.tikulibrary.example.UbbTool.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

import com.aldevik.tikulibrary.example.UbbTool.Constant.UbbConstant;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbDotSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbImageSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbUnderlineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbWavelineSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Lays UBB content out into lines of a given width and draws it, for UbbView, by the rules that
 * CommonComposeUtil applies to the wrong-notes list: paragraphs end at "\n"; a run of one style is
 * wrapped character by character; an image is never split and starts a new line when it does not
 * fit; sup and sub are drawn at half size and a lone one adds a half-size line; dots, underlines
 * and wave lines add half a line below the text; a BackgroundColorSpan fills its run; other spans
 * apply through updateDrawState. Formula images scale with the font size and take its colour;
 * every image is scaled down to the width. Plain images keep their places for taps. An image that
 * is not yet in its file keeps a placeholder place and is not drawn.
 */
public class UbbTypesettingUtil {
	private int fontColor;
	private float fontSize;
	private float linePaddingTop = 0;
	private float linePaddingBottom = 0;
	private float marginOfEQ = UbbConstant.Margin.EQ;
	private float marginOfLatex = UbbConstant.Margin.LATEX;
	private Spanned content = new SpannedString("");

	private float originX;
	private float originY;
	private float bound;
	/** Each line's start and end in the content, and its height without the line paddings. */
	private ArrayList<int[]> lines = new ArrayList<int[]>();
	private ArrayList<Float> lineHeights = new ArrayList<Float>();
	private float contentHeight = 0;
	private ArrayList<UbbImageBoundEntity> imageBounds = new ArrayList<UbbImageBoundEntity>();
	private Pattern dotPattern = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]+$");

	/** A run of content with one set of spans, measured. */
	private class Run {
		String text;
		TextPaint paint;
		boolean isSup, isSub, isDot, isWaveLine, isUnderLine;
		UbbImageSpan image;
		BackgroundColorSpan background;
		float width, height, imageMargin;
	}

	public UbbTypesettingUtil(int fontColor, float fontSize) {
		this.fontColor = fontColor;
		this.fontSize = fontSize;
	}

	/**
	 * A Spanned comes from UbbHtml; any other text is shown as it is.
	 */
	public void setContent(CharSequence content) {
		this.content = content instanceof Spanned ? (Spanned) content : new SpannedString(content == null ? "" : content);
	}

	/**
	 * Lays the content out from (x, y) into lines no wider than width; a width of 0 or less (not
	 * known yet) lays every paragraph out on one line.
	 */
	public void getTextIfon(int x, int y, int width) {
		originX = x;
		originY = y;
		// A width of 0 or less becomes Float.MAX_VALUE, so nothing ever counts as too wide and
		// each paragraph stays on one line.
		bound = width > 0 ? width : Float.MAX_VALUE;
		lines.clear();
		lineHeights.clear();
		contentHeight = 0;
		if (content.length() == 0) {
			return;
		}
		String text = content.toString();
		// Empty paragraphs take the height of one line at the base font size, with no spans
		// applied.
		float emptyLineHeight = lineHeight(basePaint());
		int pStart = 0;
		// String.split drops trailing empty strings, so newlines at the end add no lines. Content
		// made only of "\n" gives no lines at all. "\n\n" in the middle gives an empty paragraph.
		for (String paragraph : text.split("\n")) {
			int pEnd = pStart + paragraph.length();
			if (pStart == pEnd) {
				addLine(pStart, pEnd, emptyLineHeight);
			} else {
				int lStart = pStart;
				float lineWidth = 0;
				float lHeight = 0;
				for (int sStart = pStart; sStart < pEnd; ) {
					// Each run ends where any CharacterStyle starts or stops, so every span covers
					// the whole run.
					int sNext = content.nextSpanTransition(sStart, pEnd, CharacterStyle.class);
					Run run = run(sStart, sNext);
					// An image is never split. If it does not fit, it starts the next line even
					// when that line would be wider than bound. measureImage has already capped
					// its width to bound.
					if (lineWidth + run.width > bound && run.image != null) {
						if (sStart > lStart) {
							addLine(lStart, sStart, lHeight);
						}
						lStart = sStart;
						lineWidth = run.width;
						lHeight = run.height;
					} else if (lineWidth + run.width > bound) {
						// The run does not fit as a whole, so it is broken between characters,
						// measured with the run's own paint (half size for sup/sub).
						for (int tIndex = sStart; tIndex < sNext; tIndex++) {
							float tWidth = run.paint.measureText(text, tIndex, tIndex + 1);
							// The tIndex > lStart check keeps at least one character on each line.
							// A character wider than bound therefore gets a line of its own, and
							// no empty line is added.
							if (lineWidth + tWidth > bound && tIndex > lStart) {
								addLine(lStart, tIndex, lHeight);
								lStart = tIndex;
								lineWidth = 0;
								lHeight = 0;
							}
							lineWidth += tWidth;
							lHeight = Math.max(lHeight, run.height);
						}
					} else {
						lineWidth += run.width;
						lHeight = Math.max(lHeight, run.height);
					}
					sStart = sNext;
				}
				// The paragraph's last line is always added. It ends at pEnd, not at the last
				// break.
				addLine(lStart, pEnd, lHeight);
			}
			// The +1 steps over the "\n" that split removed, so offsets keep matching content.
			pStart = pEnd + 1;
		}
	}

	private void addLine(int start, int end, float height) {
		lines.add(new int[]{start, end});
		lineHeights.add(height);
		// The stored height leaves out the paddings, but contentHeight includes them for every
		// line. draw adds them back the same way.
		contentHeight += linePaddingTop + height + linePaddingBottom;
	}

	public float getContentHeight() {
		return contentHeight;
	}

	public void draw(Canvas canvas) {
		imageBounds.clear();
		Paint.FontMetrics baseMetrics = basePaint().getFontMetrics();
		float y = originY;
		for (int i = 0; i < lines.size(); i++) {
			int[] line = lines.get(i);
			float lHeight = lineHeights.get(i);
			y += linePaddingTop;
			float x = originX;
			for (int sStart = line[0]; sStart < line[1]; ) {
				// Runs are re-split at the line's own ends, so a run that wrapped is re-measured
				// for the part on this line.
				int sNext = content.nextSpanTransition(sStart, line[1], CharacterStyle.class);
				Run run = run(sStart, sNext);
				if (run.background != null) {
					Paint backgroundPaint = new Paint();
					backgroundPaint.setColor(run.background.getBackgroundColor());
					// The background fills the full line height, not just the run's own height.
					canvas.drawRect(x, y, x + run.width, y + lHeight, backgroundPaint);
				}
				if (run.image != null) {
					// Images are centred vertically in the line.
					drawImage(canvas, run, x, y + lHeight / 2 - run.height / 2);
				} else {
					drawText(canvas, run, baseMetrics, x, y, lHeight);
				}
				x += run.width;
				sStart = sNext;
			}
			y += lHeight + linePaddingBottom;
		}
	}

	private void drawText(Canvas canvas, Run run, Paint.FontMetrics baseMetrics, float x, float y, float lHeight) {
		// The text box is centred in the line; a lone sup sits at the top of a full-size box, a
		// lone sub at its bottom.
		Paint.FontMetrics metrics = run.paint.getFontMetrics();
		float centre = y + lHeight / 2;
		float baseHeight = baseMetrics.descent - baseMetrics.ascent;
		float baseline = centre - metrics.descent + (metrics.descent - metrics.ascent) / 2;
		if (run.isSup && !run.isSub) {
			baseline = centre - baseHeight / 2 - metrics.ascent;
		} else if (run.isSub && !run.isSup) {
			baseline = centre + baseHeight / 2 - metrics.descent;
		}
		canvas.drawText(run.text, x, baseline, run.paint);

		// markTop sits a quarter of the base text height above the line bottom, inside the half
		// line that run() adds for marks.
		float markTop = y + lHeight - baseHeight / 4;
		Paint markPaint = new Paint(run.paint);
		markPaint.setStyle(Paint.Style.STROKE);
		// Dots are drawn only under runs that are neither sup nor sub.
		if (run.isDot && !run.isSup && !run.isSub) {
			markPaint.setStrokeWidth(5);
			float dX = x;
			for (int index = 0; index < run.text.length(); index++) {
				String iText = run.text.substring(index, index + 1);
				float iWidth = run.paint.measureText(iText);
				// Only ideographs and word characters get a dot; punctuation and spaces do not.
				if (dotPattern.matcher(iText).matches()) {
					canvas.drawPoint(dX + iWidth / 2, markTop, markPaint);
				}
				dX += iWidth;
			}
		}
		markPaint.setStrokeWidth(1.5f);
		if (run.isUnderLine) {
			canvas.drawLine(x, markTop, x + run.width, markTop, markPaint);
		}
		if (run.isWaveLine) {
			// A sine wave of 2px amplitude and 10px period.
			Path path = new Path();
			path.moveTo(x, markTop);
			for (float ix = x + 1; ix <= x + run.width; ix++) {
				path.lineTo(ix, (float) (2 * Math.sin(2 * Math.PI / 10 * (ix - x)) + markTop));
			}
			canvas.drawPath(path, markPaint);
		}
	}

	private void drawImage(Canvas canvas, Run run, float x, float top) {
		File file = run.image.getFile();
		// The file is decoded on every draw. If it is missing or cannot be decoded, nothing is
		// drawn and no tap bound is recorded.
		Bitmap bitmap = file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap == null) {
			return;
		}
		Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		int type = run.image.getType();
		if (type == UbbConstant.ImageType.FORMULA_TYPE_LATEX || type == UbbConstant.ImageType.FORMULA_TYPE_EQ) {
			// SRC_IN keeps the formula's alpha and replaces its colour with the text colour,
			// including any colour a span set.
			imagePaint.setColorFilter(new PorterDuffColorFilter(run.paint.getColor(), PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(bitmap, null, new RectF(x + run.imageMargin, top, x + run.width - run.imageMargin, top + run.height), imagePaint);
		// Only COMMENT_TYPE images are tappable. Their bounds include the margins. The list is
		// rebuilt on each draw, so taps match the last frame drawn.
		if (type == UbbConstant.ImageType.COMMENT_TYPE) {
			imageBounds.add(new UbbImageBoundEntity((int) x, (int) top, (int) (x + run.width), (int) (top + run.height),
					run.image.getSrc(), file.getAbsolutePath()));
		}
	}

	/**
	 * The image drawn at (x, y), or null.
	 */
	public UbbImageBoundEntity isInBound(int x, int y) {
		// With overlapping bounds, the first image drawn wins.
		for (UbbImageBoundEntity imageBound : imageBounds) {
			if (imageBound.contains(x, y)) {
				return imageBound;
			}
		}
		return null;
	}

	private TextPaint basePaint() {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(fontColor);
		paint.setTextSize(fontSize);
		return paint;
	}

	private static float lineHeight(Paint paint) {
		// Rounded up to whole pixels, so the sum of line heights never falls short of the text.
		return (float) Math.ceil(paint.descent() - paint.ascent());
	}

	private Run run(int start, int end) {
		Run run = new Run();
		run.text = content.subSequence(start, end).toString();
		run.paint = basePaint();
		for (CharacterStyle span : content.getSpans(start, end, CharacterStyle.class)) {
			if (span instanceof UbbImageSpan) {
				// If two spans of the same kind overlap a run, the last one returned wins.
				run.image = (UbbImageSpan) span;
			} else if (span instanceof BackgroundColorSpan) {
				run.background = (BackgroundColorSpan) span;
			} else if (span instanceof SuperscriptSpan) {
				run.isSup = true;
			} else if (span instanceof SubscriptSpan) {
				run.isSub = true;
			} else if (span instanceof UbbDotSpan) {
				run.isDot = true;
			} else if (span instanceof UbbWavelineSpan) {
				run.isWaveLine = true;
			} else if (span instanceof UbbUnderlineSpan) {
				run.isUnderLine = true;
			} else {
				// Colour, size and style spans change the paint before it is measured, so widths
				// and heights reflect them.
				span.updateDrawState(run.paint);
			}
		}
		if (run.image != null) {
			measureImage(run);
			return run;
		}
		// Taken at full size, before sup/sub halve the paint. The mark space below is half of this
		// full-size height.
		float baseLineHeight = lineHeight(run.paint);
		run.height = baseLineHeight;
		if (run.isSup || run.isSub) {
			run.paint.setTextSize(run.paint.getTextSize() / 2);
			// A run that is both sup and sub is drawn at half size but gets no extra line.
			if (run.isSup != run.isSub) {
				run.height += lineHeight(run.paint);
			}
		}
		if (run.isDot || run.isWaveLine || run.isUnderLine) {
			run.height += baseLineHeight / 2;
		}
		run.width = run.paint.measureText(run.text);
		return run;
	}

	/**
	 * The size comes from the img tag, else from the file; latex is scaled by fontSize/33, eq and
	 * tables by fontSize/30, with their margins scaled by fontSize/30 on each side.
	 */
	private void measureImage(Run run) {
		float width = run.image.getImageWidth();
		float height = run.image.getImageHeight();
		// Only when both sizes are 0 does the size fall back, first to the MIN defaults and then
		// to the file's real bounds.
		if (width == 0 && height == 0) {
			width = UbbConstant.ImageAttribute.MIN_IMAGE_WIDTH;
			height = UbbConstant.ImageAttribute.MIN_IMAGE_HEIGHT;
			File file = run.image.getFile();
			if (file != null && file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the bounds; no pixels are decoded.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				if (options.outWidth > 0 && options.outHeight > 0) {
					width = options.outWidth;
					height = options.outHeight;
				}
			}
		}
		float ratio = 1;
		float margin = 0;
		switch (run.image.getType()) {
		case UbbConstant.ImageType.FORMULA_TYPE_LATEX:
			ratio = fontSize / 33;
			margin = marginOfLatex * fontSize / 30;
			break;
		case UbbConstant.ImageType.FORMULA_TYPE_EQ:
			ratio = fontSize / 30;
			margin = marginOfEQ * fontSize / 30;
			break;
		case UbbConstant.ImageType.FORMULA_TYPE_TABLE:
			ratio = fontSize / 30;
			margin = UbbConstant.Margin.TABLE * fontSize / 30;
			break;
		}
		// Example: an eq image 90x30 at fontSize 30 with marginOfEQ 8 gives margin 8, width 90 +
		// 16 = 106 and height 30.
		run.width = width * ratio + margin * 2;
		run.height = height * ratio;
		run.imageMargin = margin;
		if (run.width > bound) {
			// Shrunk in proportion to the width, without margins.
			run.height = run.height * bound / (width * ratio);
			run.width = bound;
			run.imageMargin = 0;
		}
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * Layout is only redone by getTextIfon, so a new size shows after the next layout pass.
	 */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public float getLinePaddingTop() {
		return linePaddingTop;
	}

	public void setLinePaddingTop(float linePaddingTop) {
		this.linePaddingTop = linePaddingTop;
	}

	public float getLinePaddingBottom() {
		return linePaddingBottom;
	}

	public void setLinePaddingBottom(float linePaddingBottom) {
		this.linePaddingBottom = linePaddingBottom;
	}

	public float getMarginOfEQ() {
		return marginOfEQ;
	}

	public void setMarginOfEQ(float marginOfEQ) {
		this.marginOfEQ = marginOfEQ;
	}

	public float getMarginOfLatex() {
		return marginOfLatex;
	}

	public void setMarginOfLatex(float marginOfLatex) {
		this.marginOfLatex = marginOfLatex;
	}
}
