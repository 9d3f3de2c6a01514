package com.calvolia.css;

import com.calvolia.adapter.MscLogger;
import com.calvolia.util.StringUtils;

import java.util.HashMap;

/**
 * <code>CssUtils</code> provides static methods for parsing CSS text
 * and retrieving styles.
 */
public class CssUtils {

	/** Cache of parsers keyed by module name. */
	private static HashMap<String, CssParser> parserCache = new HashMap<String, CssParser>(5);

	/**
	 * Parses the given CSS text into the specified CssParser.
	 */
	public static void parseInto(Object parser_, String cssText_) {
		// A parse error is logged and swallowed, and selectors registered before the error stay in
		// the parser. An argument that is not a CssParser is ignored.
		try {
			Object parser = parser_;
			if (parser instanceof CssParser) {
				((CssParser)parser).parse(cssText_);
			}
		} catch (CssParseException cssParseException_) {
			MscLogger.logException("css parse exception",
					cssParseException_);
		}
	}

	/**
	 * Parses a single inline style declaration block (without selector braces)
	 * and returns the parsed properties.
	 */
	public static CssStyleDeclaration parseDeclarations(String styleText_) {
		CssStyleDeclaration ret = null;
		// Null or empty text returns null without creating a parser. A parse error also yields
		// null.
		if (!StringUtils.isEmpty((Object)styleText_)) {
			try {
				CssParser parser = new CssParser();
				ret = parser.parseDeclarations(styleText_);
			} catch (CssParseException cssParseException_) {
				MscLogger.logException("css parse exception",
						cssParseException_);
			}
		}
		return ret;
	}

	/**
	 * Merges two style declarations: properties missing from the first one
	 * are taken from the second one.
	 */
	public static CssStyleDeclaration mergeStyles(
			CssStyleDeclaration cssStyle_,
			CssStyleDeclaration inlineStyle) {
		// When cssStyle_ is null the inline declaration itself is returned, not a copy, so later
		// changes to the result reach inlineStyle.
		if (inlineStyle != null) {
			if (cssStyle_ == null) {
				cssStyle_ = inlineStyle;
			} else {
				((CssSelector)cssStyle_).mergeDefaults((CssSelector)inlineStyle);
			}
		}
		return cssStyle_;
	}

	/**
	 * Retrieves the computed style for the given element within the context
	 * of the specified styleSheet.
	 */
	public static CssStyleDeclaration getStyleFor(
			Object styleSheet, Element element) {
		if (styleSheet == null)
			return null;
		else
			return ((CssParser)styleSheet).getStyle(element);
	}

	/**
	 * Finds the selector with the given name in the specified parser.
	 */
	public static CssStyleDeclaration findSelector(Object parser, String name_) {
		if (parser == null || name_ == null)
			return null;
		else
			return ((CssParser)parser).findSelector(name_);
	}

	/**
	 * Creates a new parser; the arguments are ignored.
	 */
	public static Object createParser(Object obj, Object obj1, Object obj2) {
		return new CssParser();
	}

	/**
	 * Returns the first word (whitespace-delimited token) in the given string.
	 */
	public static String firstWord(String str) {
		String[] arr = StringUtils.split(str, " ");
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				try {
					if (arr[i] != null) {
						str = arr[i];
					}
					// The loop returns on its first pass, so only the first token is looked at. If
					// that token is null the whole input is returned.
					return str;
				} catch (Exception ignored) {
				}
			}
		}
		return str;
	}

	/**
	 * Returns the first token that looks like a color value
	 * (starts with "0x" or "#"), or null if none found.
	 */
	public static String firstColor(String str) {
		String ret = null;
		String[] arr = StringUtils.split(str, " ");
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].startsWith("0x") || arr[i].startsWith("#")) {
					ret = arr[i];
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Splits the given string into tokens using the specified delimiter.
	 */
	public static String[] splitTokens(String s, String flag) {
		return StringUtils.split(s, flag);
	}

	/**
	 * Returns true if a parser for the given module name is already cached.
	 */
	public static boolean isCached(String moduleName) {
		// The cache is static and shared by every caller for the life of the class.
		return parserCache.containsKey(moduleName);
	}

	/**
	 * Caches a parser for the given module name.
	 */
	public static void cacheParser(String moduleName, Object parser) {
		// A parser cached under an existing name replaces the earlier one. A non-CssParser
		// argument throws ClassCastException.
		parserCache.put(moduleName, (CssParser)parser);
	}

	/**
	 * Retrieves a cached parser by module name, or null if not cached.
	 */
	public static CssParser getCachedParser(String moduleName) {
		return (CssParser) parserCache.get(moduleName);
	}

	/**
	 * Returns the full parser cache map.
	 */
	public static HashMap<String, CssParser> getCache() {
		// This is the live map, so changes made through it alter the cache.
		return parserCache;
	}
}
