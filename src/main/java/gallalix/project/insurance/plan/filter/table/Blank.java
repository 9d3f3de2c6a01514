package gallalix.project.insurance.plan.filter.table;

/**
 * One cell of a table, spanning rows and columns as an HTML cell does.
 */
public class Blank
{
	final String text;
	final int rowspan;
	final int colspan;

	public Blank(String text, int rowspan, int colspan)
	{
		this.text = text;
		this.rowspan = rowspan;
		this.colspan = colspan;
	}

	public String getText()
	{
		return text;
	}

	public int getRowspan()
	{
		return rowspan;
	}

	public int getColspan()
	{
		return colspan;
	}
}
