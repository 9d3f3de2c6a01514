package com.calvolia.regexp;

import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexPattern {

	private Pattern pattern;
	private int ignoreCase;
	private int global;
	private int multiline;

	/**
	 * @param re
	 *            String 正则表达式
	 * @param ic
	 *            int 是否忽略大小写
	 * @param g
	 *            int 全局标示
	 * @param m
	 *            int 多行标志
	 */
	public RegexPattern(String re, int ic, int g, int m) {
		this.ignoreCase = ic;
		this.global = g;
		this.multiline = m;
		try {
			if (ignoreCase == 1) {
				pattern = Pattern.compile(re, multiline == 2 ? Pattern.CASE_INSENSITIVE | Pattern.MULTILINE : Pattern.CASE_INSENSITIVE);
			} else {
				if (multiline == 2) {
					pattern = Pattern.compile(re, Pattern.MULTILINE);
				} else {
					pattern = Pattern.compile(re);
				}
			}
		} catch (PatternSyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回input中第一处相匹配的regex起始坐标。
	 * 
	 * @param input
	 *            String 被搜索的字符串
	 * @return index int
	 */
	public final int indexOf(String input) {
		int index = -1;
		Matcher _m = null;
		try {
			if (pattern != null) {
				_m = pattern.matcher(input);
				if (_m.find()) {
					index = _m.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			_m = null;
		}
		return index;
	}
	
	/**
	 * 返回输入字符是否包含匹配结果
	 */
	public boolean find2(String input){
		boolean ret = false ;
		if(pattern != null){
			Matcher _m = pattern.matcher(input) ;
			ret = _m.find() ;
		}
		return ret;
	}
	

	/**
	 * 把一个String按照正则表达式(regex)来分割
	 * 
	 * @param input
	 *            String 待切割的字符串
	 * @param needed
	 *            int 分隔的份数（未使用）
	 * @return Array 片断数组
	 */
	public String[] split(String input, int needed) {
		String[] ret = new String[]{input} ;
		if (pattern != null) {
			ret = pattern.split(input);
		}
		return ret;
	}

	/**
	 * 以数组形式返回匹配结果
	 * 
	 * @param input
	 *            String 待搜索的字符串
	 * @return 匹配结果集
	 */
	public b_2 findAll(String input) {
		b_2 matches = new b_2();
		Matcher _m = null;
		
		if(pattern != null){
			_m = pattern.matcher(input);
			int g = 0;
			if (global == 1) {
				while (_m.find()) {
					matches.a(g++, _m.group());
				}
			} else {
				if (_m.find()) {
					matches.a(0, _m.group());
				}
			}
		}
		_m = null;
		return matches;
	}

	/**
	 * 替换第一次或所有的正则表达式匹配的项，并返回替换后的字符串
	 * 
	 * @param input
	 *            String 待匹配的字符串
	 * @param newStr
	 *            String 替换的字符串
	 * @return result String 处理后的结果字符串
	 */
	public String replace(String input, String newStr) {
		Matcher _m = null;
		String result = null;
		if (pattern != null) {
			newStr = StringUtils.isEqual(newStr, "$") ? "\\$" : newStr;
			_m = pattern.matcher(input);
			if (global == 1) {
				result = _m.replaceAll(newStr);
			} else {
				result = _m.replaceFirst(newStr);
			}
		}
		_m = null;
		return result;
	}

	/**
	 * 是否是全局的
	 */
	public boolean isGlobal() {
		return global == 1 ? true : false;
	}

	/**
	 * 是否忽略大小写
	 */
	public boolean isIgnoreCase() {
		return ignoreCase == 1 ? true : false;
	}

	/**
	 * 是否使用多行模式
	 */
	public boolean isMultiline() {
		return multiline == 2 ? true : false;
	}

}
