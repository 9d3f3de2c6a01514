package gallalix.tool.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A formula written as text in a product catalogue: numbers, 'texts', factor names, + - * /,
 * parentheses, comparisons (&lt; &lt;= &gt; &gt;= = == != &lt;&gt;), if(test, then, else) and
 * NAME(a, b, ...), the rate that table NAME holds under the key "a,b,...". A missing factor or
 * rate makes the result null.
 */
public class Expression implements Formula
{
	/** 'c' constant, 'v' factor, 'f' call, 'u' minus, + - * /, &lt; &gt; = !, 'l' &lt;=, 'g' &gt;=. */
	final char op;

	/** The constant, or the factor or table name. */
	final Object value;

	final Expression[] args;

	Expression(char op, Object value, Expression... args)
	{
		this.op = op;
		this.value = value;
		this.args = args;
	}

	public static Formula parse(String text)
	{
		Parser p = new Parser(text);
		Expression e = p.compare();
		if (p.peek() != 0)
			throw new IllegalArgumentException("formula " + text + ": unexpected " + text.substring(p.i));
		return e;
	}

	public Object run(Factors f)
	{
		switch (op)
		{
			case 'c':
				return value;
			case 'v':
				return f.get((String) value);
			case 'f':
				if ("IF".equals(value))
				{
					Object test = args[0].run(f);
					return test == null ? null : args[isTrue(test) ? 1 : 2].run(f);
				}
				StringBuilder key = new StringBuilder();
				for (int k = 0; k < args.length; k++)
				{
					Object v = args[k].run(f);
					if (v == null)
						return null;
					key.append(k == 0 ? "" : ",").append(text(v));
				}
				Object table = f.get((String) value);
				return table instanceof Map ? ((Map) table).get(key.toString()) : null;
		}
		Object a = args[0].run(f);
		if (a == null)
			return null;
		if (op == 'u')
			return Double.valueOf(-number(a));
		Object b = args[1].run(f);
		if (b == null)
			return null;
		switch (op)
		{
			case '+': return Double.valueOf(number(a) + number(b));
			case '-': return Double.valueOf(number(a) - number(b));
			case '*': return Double.valueOf(number(a) * number(b));
			case '/': return Double.valueOf(number(a) / number(b));
			case '<': return Boolean.valueOf(compare(a, b) < 0);
			case 'l': return Boolean.valueOf(compare(a, b) <= 0);
			case '>': return Boolean.valueOf(compare(a, b) > 0);
			case 'g': return Boolean.valueOf(compare(a, b) >= 0);
			case '=': return Boolean.valueOf(compare(a, b) == 0);
			default: return Boolean.valueOf(compare(a, b) != 0);
		}
	}

	/**
	 * A number, a Boolean (1 or 0) or a text that reads as a number; any other text throws
	 * NumberFormatException.
	 */
	public static double number(Object v)
	{
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue() ? 1 : 0;
		return Double.parseDouble(v.toString().trim());
	}

	public static boolean isTrue(Object v)
	{
		return v instanceof Boolean ? ((Boolean) v).booleanValue() : number(v) != 0;
	}

	/** Numbers by value, anything else as text. */
	static int compare(Object a, Object b)
	{
		try
		{
			return Double.compare(number(a), number(b));
		}
		catch (NumberFormatException e)
		{
			return a.toString().compareTo(b.toString());
		}
	}

	/** A text as a Double when it reads as a number, else the text itself. */
	public static Object value(String s)
	{
		try
		{
			return Double.valueOf(s.trim());
		}
		catch (NumberFormatException e)
		{
			return s;
		}
	}

	/**
	 * The text of a value as keys and table cells show it: whole numbers without a point, others
	 * to two decimals; null gives "".
	 */
	public static String text(Object v)
	{
		if (!(v instanceof Double))
			return v == null ? "" : v.toString();
		double d = ((Double) v).doubleValue();
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return Long.toString((long) d);
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** Recursive descent over the text: compare, sum, term, unary. */
	static class Parser
	{
		static final String[] COMPARE = {"<=", ">=", "!=", "<>", "==", "<", ">", "="};
		static final char[] CODES = {'l', 'g', '!', '!', '=', '<', '>', '='};

		final String s;
		int i;

		Parser(String s)
		{
			this.s = s;
		}

		char peek()
		{
			while (i < s.length() && s.charAt(i) <= ' ')
				i++;
			return i < s.length() ? s.charAt(i) : 0;
		}

		boolean eat(String t)
		{
			peek();
			if (!s.startsWith(t, i))
				return false;
			i += t.length();
			return true;
		}

		IllegalArgumentException error()
		{
			return new IllegalArgumentException("formula " + s + ": bad text at " + i);
		}

		Expression compare()
		{
			Expression a = sum();
			for (int k = 0; k < COMPARE.length; k++)
				if (eat(COMPARE[k]))
					return new Expression(CODES[k], null, a, sum());
			return a;
		}

		Expression sum()
		{
			Expression a = term();
			for (char c; (c = peek()) == '+' || c == '-'; )
			{
				i++;
				a = new Expression(c, null, a, term());
			}
			return a;
		}

		Expression term()
		{
			Expression a = unary();
			for (char c; (c = peek()) == '*' || c == '/'; )
			{
				i++;
				a = new Expression(c, null, a, unary());
			}
			return a;
		}

		Expression unary()
		{
			if (eat("-"))
				return new Expression('u', null, unary());
			if (eat("("))
			{
				Expression e = compare();
				if (!eat(")"))
					throw error();
				return e;
			}
			char c = peek();
			int b = i;
			if (c == '\'')
			{
				int e = s.indexOf('\'', b + 1);
				if (e < 0)
					throw error();
				i = e + 1;
				return new Expression('c', s.substring(b + 1, e));
			}
			while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.'))
				i++;
			if (b == i)
				throw error();
			String w = s.substring(b, i);
			if (Character.isDigit(w.charAt(0)) || w.charAt(0) == '.')
				return new Expression('c', Double.valueOf(w));
			w = w.toUpperCase();
			if (!eat("("))
				return new Expression('v', w);
			List<Expression> list = new ArrayList<Expression>();
			if (!eat(")"))
			{
				do
					list.add(compare());
				while (eat(","));
				if (!eat(")"))
					throw error();
			}
			return new Expression('f', w, list.toArray(new Expression[list.size()]));
		}
	}
}
