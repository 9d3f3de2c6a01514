/*
 * Turns regex text into RegexPattern objects and runs string operations on them for a plugin host.
 * Text written as expression/flags is split at its last unescaped slash by compile or trimFlags,
 * and createPattern maps the flag letters to the integer modes RegexPattern reads. The host calls
 * process with an operation name and an argument array; process unpacks the array, casts the
 * pattern argument to RegexPattern and forwards it to test, replace, split, match or search.
 */
package com.calvolia.regexp;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.plugin.Plugin;
import com.google.a.b.b_2;

import java.util.regex.Pattern;

public class REUtil implements Plugin {

	/**
	 * 删除末尾的正则标志
	 */
	public static String trimFlags(String re) {
		int rLen = re.length();
		int firstSlash = re.lastIndexOf('/');
		// \/ 为转义符
		if (firstSlash >= 1
				&& re.charAt(firstSlash - 1) == '\\'
				&& (firstSlash < 2 || re.charAt(firstSlash - 2) != '\\')) {
			// A slash after exactly one backslash means there is no flag suffix, while a slash
			// after two backslashes still counts as a separator.
			firstSlash = -1;
		}
		// Only a slash in the last four characters separates flags: "a+b/gi" (length 6, slash at
		// 3) becomes "a+b", while "x/abcdef" is returned whole.
		if (firstSlash > 0 && firstSlash != rLen && firstSlash >= rLen - 4) {
			re = re.substring(0, 0 + firstSlash);
		} else if (firstSlash != -1 && firstSlash >= rLen - 4) {
			// Reached only when the slash is at index 0 and the text has at most four characters,
			// such as "/gi"; the message is printed and null is returned instead of an exception.
			try {
				throw new Exception("regexp expression wrong");
			} catch (Exception e) {
				System.out.println(e.getMessage());
				re = null;
			}
		}
		return re;
	}

	/**
	 * 创建新的正则表达式
	 */
	public static RegexPattern compile(String re) {
		int rLen = re.length();
		RegexPattern retObj = null;
		int firstSlash = re.lastIndexOf('/');
		// \/ 为转义符
		if (firstSlash >= 1
				&& re.charAt(firstSlash - 1) == '\\'
				&& (firstSlash < 2 || re.charAt(firstSlash - 2) != '\\')) {
			firstSlash = -1;
		}
		if (firstSlash > 0 && firstSlash != rLen && firstSlash >= rLen - 4) {
			String expression = re.substring(0, 0 + firstSlash);
			// Everything after the slash is the flag string, so "ab/gi" compiles "ab" with flags
			// "gi"; text with no usable slash compiles whole with no flags.
			String flags = re.substring(0 + firstSlash + 1);
			retObj = createPattern(expression, flags);
		} else if (firstSlash != -1 && firstSlash >= rLen - 4) {
			try {
				throw new Exception("regexp expression wrong");
			} catch (Exception e) {
				System.out.println(e.getMessage());
				retObj = null;
			}
		} else {
			retObj = createPattern(re, "");
		}

		return retObj;
	}

	/**
	 * 根据标志字符串(i、g、m)创建正则对象
	 */
	public static RegexPattern createPattern(String expression, String flags) {
		// Flag letters are found case-insensitively and other characters are ignored; ic and g
		// become 1 and m becomes 2, the values RegexPattern checks for CASE_INSENSITIVE, match-all
		// behaviour and MULTILINE.
		int ic = flags.toLowerCase().indexOf("i") > -1 ? 1
				: 0x00;
		int g = flags.toLowerCase().indexOf("g") > -1 ? 1
				: 0x00;
		int m = flags.toLowerCase().indexOf("m") > -1 ? 2
				: 0x00;
		RegexPattern rep = new RegexPattern(expression, ic, g, m);
		return rep;
	}

	public boolean test(Object prog, String input) {
		RegexPattern _p = (RegexPattern) prog;
		return _p.find2(input);
	}

	public String replace(Object prog, String input, String toCompare) {
		RegexPattern _p = (RegexPattern) prog;
		String ret = _p.replace(input, toCompare);
		return ret;
	}

	public String[] split(Object prog, String input, int limit) {
		RegexPattern _p = (RegexPattern) prog;
		String[] ret = _p.split(input, limit);
		return ret;
	}

	public b_2 match(Object prog, String input) {
		RegexPattern _p = (RegexPattern) prog;
		b_2 ret = _p.findAll(input);
		return ret;
	}

	public int search(Object prog, String input) {
		RegexPattern _p = (RegexPattern) prog;
		int ret = _p.indexOf(input);
		return ret;
	}

	@Override
	public void initialize(Object properties) {

	}

	/**
	 * test, search and match take {pattern, input}, replace adds the replacement, split adds an
	 * Integer, and initRE and isFormat take String[] pairs. A null or unknown name returns null,
	 * and a wrong layout throws ClassCastException.
	 */
	@Override
	public Object process(String trap, Object object) {
		Object ret = null;

		if (trap == null) {
			return ret;
		}
		if (trap.equals("test")) {
			// object存放参数
			Object r_prog = ((Object[]) object)[0]; // 正则对象
			String r_src = (String) ((Object[]) object)[1]; // 待比较的字符串
			// The boolean is returned as the text "true" or "false".
			ret = String.valueOf(test(r_prog, r_src));
		} else if (trap.equals("initRE")) {
			// object存放参数
			String re = ((String[]) object)[0];
			String flags = ((String[]) object)[1];
			ret = createPattern(re, flags);
		} else if (trap.equals("replace")) {
			Object r_prog = ((Object[]) object)[0]; // 正则对象
			String r_src = (String) ((Object[]) object)[1]; // 待比较的字符串
			String r_to = (String) ((Object[]) object)[2]; // 替换字符串
			ret = replace(r_prog, r_src, r_to);
		} else if (trap.equals("isFormat")) {
			ret = String.valueOf(matches((String[]) object));
		} else if (trap.equals("search")) {
			Object r_prog = ((Object[]) object)[0]; // 正则对象
			String r_src = (String) ((Object[]) object)[1]; // 待比较的字符串
			int indexOf = search(r_prog, r_src);
			ret = PlatformUtil2.box(indexOf);
		} else if (trap.equals("split")) {
			Object r_prog = ((Object[]) object)[0]; // 正则对象
			String r_src = (String) ((Object[]) object)[1]; // 待比较的字符串
			int r_limit = ((Integer) ((Object[]) object)[2]).intValue();//分隔的份数
			String[] s_result = split(r_prog, r_src, r_limit);
			ret = s_result ;
		} else if (trap.equals("match")) {
			Object r_prog = ((Object[]) object)[0]; // 正则对象
			String r_src = (String) ((Object[]) object)[1]; // 待比较的字符串
			b_2 v_result = match(r_prog,r_src);
			ret = v_result;
		}
		return ret;
	}

	/**
	 * Unlike test, this compiles the first string on every call and requires it to match the whole
	 * input.
	 */
	public boolean matches(String[] s) {
		String regex = s[0];
		String input = s[1];
		return Pattern.matches(regex, input);
	}

}
