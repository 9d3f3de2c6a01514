package gallalix.project.insurance.product;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import gallalix.project.finance.Product;
import gallalix.project.insurance.plan.filter.table.Blank;
import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.attachment.table.TableText;
import gallalix.project.insurance.product.rule.Rule;
import gallalix.tool.formula.Expression;
import gallalix.tool.formula.Formula;

/**
 * Reads a product catalogue: an XML index file whose companies hold products, directly or from
 * the files their include elements name (relative to the same directory). The format is
 * described in the README.
 */
public class InsuranceMgr
{
	final String dir, file;

	InsuranceMgr(String dir, String file)
	{
		this.dir = dir;
		this.file = file;
	}

	/**
	 * dir is the folder with its trailing '/' (or empty), file the index file in it.
	 */
	public static InsuranceMgr managerOf(String dir, String file)
	{
		return new InsuranceMgr(dir, file);
	}

	/**
	 * The companies of the catalogue by id; throws IllegalArgumentException when a file cannot be
	 * read or does not follow the format.
	 */
	public Map load()
	{
		Map<String, InsuranceCompany> companies = new LinkedHashMap<String, InsuranceCompany>();
		try
		{
			XmlPullParser p = open(file);
			while (p.nextTag() == XmlPullParser.START_TAG)
			{
				InsuranceCompany c = new InsuranceCompany(p.getAttributeValue(null, "id"), p.getAttributeValue(null, "name"));
				products(p, c);
				companies.put(c.id, c);
			}
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("catalogue " + dir + file + ": " + e, e);
		}
		catch (XmlPullParserException e)
		{
			throw new IllegalArgumentException("catalogue " + dir + file + ": " + e.getMessage(), e);
		}
		return companies;
	}

	/** A parser on the root element of a file in dir. */
	XmlPullParser open(String name) throws IOException, XmlPullParserException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(dir + name);
		try
		{
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
		finally
		{
			in.close();
		}
		XmlPullParser p = new KXmlParser();
		p.setInput(new ByteArrayInputStream(out.toByteArray()), null);
		p.nextTag();
		return p;
	}

	/** The product and include elements inside the current element. */
	void products(XmlPullParser p, InsuranceCompany c) throws IOException, XmlPullParserException
	{
		while (p.nextTag() == XmlPullParser.START_TAG)
		{
			if ("include".equals(p.getName()))
			{
				products(open(p.getAttributeValue(null, "file")), c);
				p.nextTag();
			}
			else
			{
				Insurance s = product(p, c);
				c.products.put(s.id, s);
			}
		}
	}

	Insurance product(XmlPullParser p, InsuranceCompany c) throws IOException, XmlPullParserException
	{
		String riders = attr(p, "riders", "").trim();
		Insurance s = new Insurance(c, p.getAttributeValue(null, "id"), p.getAttributeValue(null, "code"),
				p.getAttributeValue(null, "name"), attr(p, "abbr", p.getAttributeValue(null, "name")),
				"true".equals(p.getAttributeValue(null, "main")),
				Math.max(0, Arrays.asList(Product.CURRENCY_IN_STR).indexOf(attr(p, "currency", "cny"))),
				riders.length() == 0 ? Collections.<String>emptyList() : Arrays.asList(riders.split("[,\\s]+")));
		while (p.nextTag() == XmlPullParser.START_TAG)
		{
			String tag = p.getName();
			if ("purchase".equals(tag))
			{
				String mode = attr(p, "mode", "amount");
				s.purchase = new Purchase(mode(p, mode), mode(p, attr(p, "input", mode)));
				p.nextTag();
			}
			else if ("options".equals(tag))
			{
				String type = p.getAttributeValue(null, "type");
				List<Option> list = new ArrayList<Option>();
				while (p.nextTag() == XmlPullParser.START_TAG)
				{
					Map<String, Formula> factors = new HashMap<String, Formula>();
					for (int k = 0; k < p.getAttributeCount(); k++)
						if (!"show".equals(p.getAttributeName(k)))
							factors.put(p.getAttributeName(k).toUpperCase(), Expression.parse(p.getAttributeValue(k)));
					list.add(new Option(p.getAttributeValue(null, "show"), factors));
					p.nextTag();
				}
				s.optionTypes.add(type);
				s.options.put(type, list);
			}
			else if ("premium".equals(tag))
				s.premium = Expression.parse(p.nextText());
			else if ("amount".equals(tag))
				s.amount = Expression.parse(p.nextText());
			else if ("rates".equals(tag))
				s.rates.put(p.getAttributeValue(null, "name").toUpperCase(), rates(p.nextText()));
			else if ("rule".equals(tag))
			{
				int level = Integer.parseInt(attr(p, "level", "1").trim());
				Formula test = Expression.parse(p.getAttributeValue(null, "test"));
				s.rules.add(new Rule(level, p.nextText().trim(), test));
			}
			else if ("table".equals(tag))
				s.tables.add(table(p));
			else
				throw new XmlPullParserException("unknown element " + tag, p, null);
		}
		return s;
	}

	/** Lines "key1,key2,...,rate": keys are written as table lookups make them. */
	Map<String, Object> rates(String text)
	{
		Map<String, Object> table = new HashMap<String, Object>();
		for (String line : text.split("\n"))
		{
			String[] f = line.trim().split(",");
			if (f.length < 2)
				continue;
			StringBuilder key = new StringBuilder();
			for (int k = 0; k < f.length - 1; k++)
				key.append(k == 0 ? "" : ",").append(Expression.text(Expression.value(f[k])));
			table.put(key.toString(), Expression.value(f[f.length - 1]));
		}
		return table;
	}

	Table.Template table(XmlPullParser p) throws IOException, XmlPullParserException
	{
		String name = p.getAttributeValue(null, "name");
		Formula rows = Expression.parse(p.getAttributeValue(null, "rows"));
		List<List<Blank>> head = new ArrayList<List<Blank>>();
		List<TableText> notes = new ArrayList<TableText>();
		Formula[] cells = new Formula[0];
		while (p.nextTag() == XmlPullParser.START_TAG)
		{
			String tag = p.getName();
			if ("note".equals(tag))
			{
				notes.add(new TableText(p.nextText().trim()));
				continue;
			}
			List<Blank> tr = new ArrayList<Blank>();
			while (p.nextTag() == XmlPullParser.START_TAG)
			{
				int rowspan = Integer.parseInt(attr(p, "rowspan", "1")), colspan = Integer.parseInt(attr(p, "colspan", "1"));
				tr.add(new Blank(p.nextText().trim(), rowspan, colspan));
			}
			if ("tr".equals(tag))
				head.add(tr);
			else
			{
				cells = new Formula[tr.size()];
				for (int k = 0; k < cells.length; k++)
					cells[k] = Expression.parse(tr.get(k).getText());
			}
		}
		return new Table.Template(name, head, rows, cells, notes);
	}

	static String attr(XmlPullParser p, String name, String def)
	{
		String v = p.getAttributeValue(null, name);
		return v != null ? v : def;
	}

	static int mode(XmlPullParser p, String name) throws XmlPullParserException
	{
		int code = Purchase.NAMES.indexOf(name);
		if (code <= 0)
			throw new XmlPullParserException("unknown purchase mode " + name, p, null);
		return code;
	}
}
