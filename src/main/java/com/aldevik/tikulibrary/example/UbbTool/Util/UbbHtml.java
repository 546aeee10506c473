/*
 * Parses a UBB string into a SpannableStringBuilder in one pass over its tags, found with a
 * regular expression. Text between tags has its entities decoded and its white space collapsed
 * before it is appended. A style tag records its name, the current output length and a new span on
 * a list of open tags, and the closing tag with the same name sets that span over the text
 * appended since. br, p and div become line breaks, and an img appends one identifier character
 * with its span. Tags with no span of their own go to the tag handler.
 */
package com.aldevik.tikulibrary.example.UbbTool.Util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

import com.aldevik.tikulibrary.example.UbbTool.Constant.UbbConstant;
import com.aldevik.tikulibrary.example.UbbTool.Interface.UbbImageGetterInterface;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbDotSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbImageSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbUnderlineSpan;
import com.aldevik.tikulibrary.example.UbbTool.Span.UbbWavelineSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads UBB content, HTML as android.text.Html reads it, into the spans that UbbView and the
 * wrong-notes list draw: b/strong, i/em, u, sup, sub, font color, br and p/div, plus two tags of
 * its own, dot (emphasis dots) and wave (wave line). An img (src an absolute URL, type one of the
 * UbbConstant.ImageType values, optional width and height) becomes one IMAGE_IDENTIFIER covered by
 * a UbbImageSpan; the image getter, when given, names its local file and fetches it.
 */
public class UbbHtml {
	/**
	 * Group 1 is "/" for a closing tag, group 2 the name (letters only) and group 3 the attribute
	 * text; a quoted value may hold ">" without ending the tag, and the slash of "<br/>" falls
	 * into group 3, so that tag counts as opening.
	 */
	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z]+)((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>");
	/**
	 * A value is double-quoted, single-quoted or bare, a bare one stopping at white space, a
	 * quote, ">" or "/"; an attribute with no "=" is not matched.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>/]+))");
	/**
	 * Decimal, hexadecimal and named entities; "&" with no closing ";" is left as text.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

	/**
	 * A null source gives an empty result; the tag handler is always passed null for its XML
	 * reader.
	 */
	public static Spanned fromHtml(String source, UbbImageGetterInterface imageGetter, Html.TagHandler tagHandler) {
		SpannableStringBuilder out = new SpannableStringBuilder();
		if (source == null) {
			return out;
		}
		// Only img tags stand for images, so stray identifiers in the text are dropped.
		source = source.replace(UbbConstant.Identifier.IMAGE_IDENTIFIER, "");
		// Open tags: {name, start, span}.
		ArrayList<Object[]> openTags = new ArrayList<Object[]>();
		Matcher tag = TAG.matcher(source);
		int textStart = 0;
		while (tag.find()) {
			// The text from the end of the previous tag up to this one.
			appendText(out, source.substring(textStart, tag.start()));
			textStart = tag.end();
			boolean opening = tag.group(1).isEmpty();
			String name = tag.group(2).toLowerCase(Locale.ROOT);
			// br adds a newline whether it opens or closes, so "<br></br>" gives two.
			if (name.equals("br")) {
				out.append('\n');
			} else if (name.equals("p") || name.equals("div")) {
				// Opening and closing p or div both add one newline, never at the start and never
				// after another newline: "<p>a</p><p>b</p>" gives "a\nb\n".
				if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
					out.append('\n');
				}
			} else if (name.equals("img")) {
				// A closing img tag is ignored.
				if (opening) {
					appendImage(out, attributes(tag.group(3)), imageGetter);
				}
			} else if (opening) {
				// Null for a tag with no span, including a font tag with no usable colour; such
				// tags go to the tag handler instead.
				Object span = span(name, attributes(tag.group(3)));
				if (span != null) {
					openTags.add(new Object[]{name, out.length(), span});
				} else if (tagHandler != null) {
					tagHandler.handleTag(true, name, out, null);
				}
			} else {
				// Searches back from the newest open tag for one with this name, so "<b><i>x</b>y"
				// closes b over "x" while i stays open and runs on over "y".
				int index = openTags.size() - 1;
				while (index >= 0 && !openTags.get(index)[0].equals(name)) {
					index--;
				}
				if (index >= 0) {
					setSpan(out, openTags.remove(index));
				} else if (tagHandler != null) {
					tagHandler.handleTag(false, name, out, null);
				}
			}
		}
		// The text after the last tag.
		appendText(out, source.substring(textStart));
		// A tag left open runs to the end.
		for (Object[] openTag : openTags) {
			setSpan(out, openTag);
		}
		return out;
	}

	/**
	 * An empty range sets no span, so "<b></b>" leaves nothing.
	 */
	private static void setSpan(SpannableStringBuilder out, Object[] openTag) {
		int start = (Integer) openTag[1];
		if (start < out.length()) {
			out.setSpan(openTag[2], start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static Object span(String name, HashMap<String, String> attributes) {
		if (name.equals("b") || name.equals("strong")) {
			return new StyleSpan(Typeface.BOLD);
		} else if (name.equals("i") || name.equals("em")) {
			return new StyleSpan(Typeface.ITALIC);
		} else if (name.equals("u")) {
			return new UbbUnderlineSpan();
		} else if (name.equals("sup")) {
			return new SuperscriptSpan();
		} else if (name.equals("sub")) {
			return new SubscriptSpan();
		} else if (name.equals("dot")) {
			return new UbbDotSpan();
		} else if (name.equals("wave")) {
			return new UbbWavelineSpan();
		} else if (name.equals("font") && attributes.get("color") != null) {
			try {
				// Color.parseColor throws IllegalArgumentException for a value it cannot read, and
				// the tag then gets no span.
				return new ForegroundColorSpan(Color.parseColor(attributes.get("color")));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}

	private static void appendImage(SpannableStringBuilder out, HashMap<String, String> attributes, UbbImageGetterInterface imageGetter) {
		String src = attributes.get("src");
		// An img with no src, or an empty one, adds nothing to the output.
		if (src == null || src.isEmpty()) {
			return;
		}
		String typeValue = attributes.get("type");
		// A missing or unknown type value counts as a plain image.
		int type = UbbConstant.ImageType.COMMENT_TYPE;
		if (UbbConstant.ImageType.FORMULA_LATEX_TYPE_VALUE.equals(typeValue)) {
			type = UbbConstant.ImageType.FORMULA_TYPE_LATEX;
		} else if (UbbConstant.ImageType.FORMULA_EQ_TYPE_VALUE.equals(typeValue)) {
			type = UbbConstant.ImageType.FORMULA_TYPE_EQ;
		} else if (UbbConstant.ImageType.FORMULA_TABLE_TYPE_VALUE.equals(typeValue)) {
			type = UbbConstant.ImageType.FORMULA_TYPE_TABLE;
		}
		// The image getter is asked once for each img, while the text is parsed.
		File file = imageGetter != null ? imageGetter.getLoaclImageFile(src) : null;
		int start = out.length();
		out.append(UbbConstant.Identifier.IMAGE_IDENTIFIER);
		out.setSpan(new UbbImageSpan(src, file, type, size(attributes.get("width")), size(attributes.get("height"))),
				start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static float size(String value) {
		try {
			// "120px" gives 120; a missing or unparsable value gives 0.
			return value == null ? 0 : Float.parseFloat(value.replace("px", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static HashMap<String, String> attributes(String text) {
		HashMap<String, String> attributes = new HashMap<String, String>();
		Matcher attribute = ATTRIBUTE.matcher(text);
		while (attribute.find()) {
			String value = attribute.group(2) != null ? attribute.group(2)
					: attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
			// Names are lower-cased and values entity-decoded; when an attribute appears twice,
			// the later value wins.
			attributes.put(attribute.group(1).toLowerCase(Locale.ROOT), decode(value));
		}
		return attributes;
	}

	/**
	 * Appends text with its entities decoded and, as in HTML, each run of white space made one
	 * space, none at the start of a line.
	 */
	private static void appendText(SpannableStringBuilder out, String html) {
		// Entities are decoded before white space is collapsed, so a no-break space from "&nbsp;"
		// is kept as text.
		String text = decode(html);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				// Space is dropped at the start of the output and after a newline or space: "a
				// \n\t b" gives "a b".
				if (out.length() > 0 && out.charAt(out.length() - 1) != ' ' && out.charAt(out.length() - 1) != '\n') {
					out.append(' ');
				}
			} else {
				out.append(c);
			}
		}
	}

	private static String decode(String text) {
		Matcher entity = ENTITY.matcher(text);
		StringBuffer decoded = new StringBuffer();
		while (entity.find()) {
			String name = entity.group(1);
			String value;
			if (name.startsWith("#x") || name.startsWith("#X")) {
				// "&#x41;" and "&#65;" both give "A".
				value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			} else if (name.startsWith("#")) {
				value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
			} else if (name.equals("lt")) {
				value = "<";
			} else if (name.equals("gt")) {
				value = ">";
			} else if (name.equals("amp")) {
				value = "&";
			} else if (name.equals("quot")) {
				value = "\"";
			} else if (name.equals("apos")) {
				value = "'";
			} else if (name.equals("nbsp")) {
				value = "\u00a0";
			} else {
				// An unknown named entity is kept as written.
				value = entity.group();
			}
			// Quoted so that "$" or "\" in the value are not read as group references.
			entity.appendReplacement(decoded, Matcher.quoteReplacement(value));
		}
		entity.appendTail(decoded);
		return decoded.toString();
	}
}
