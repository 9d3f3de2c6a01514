package gallalix.project.insurance.plan.filter.table;

import java.util.Arrays;
import java.util.List;

import gallalix.project.insurance.product.attachment.table.TableText;
import gallalix.tool.formula.Expression;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;

/**
 * A benefit table worked out for one commodity: title rows whose cells may span, then one body
 * row per policy year. A cell covered by a span, or outside the table, is null.
 */
public class Table
{
	final Blank[][] title;
	final Blank[][] body;
	final int maxCol;

	Table(Blank[][] title, Blank[][] body, int maxCol)
	{
		this.title = title;
		this.body = body;
		this.maxCol = maxCol;
	}

	public int getMaxCol()
	{
		return maxCol;
	}

	public int getMaxRow()
	{
		return body.length;
	}

	public int getTitleHeight()
	{
		return title.length;
	}

	public Blank getTitleBlank(int r, int c)
	{
		return at(title, r, c);
	}

	public Blank getBlank(int r, int c)
	{
		return at(body, r, c);
	}

	static Blank at(Blank[][] grid, int r, int c)
	{
		return r >= 0 && r < grid.length && c >= 0 && c < grid[r].length ? grid[r][c] : null;
	}

	/**
	 * A table as a product describes it: the title cells row by row, the number of body rows and
	 * a formula per body column, run with POLICY_YEAR = 1, 2, ... on the commodity's factors.
	 */
	public static class Template
	{
		public final String name;
		public final List<TableText> notes;
		final Formula rows;
		final Formula[] cells;
		final Blank[][] title;
		int maxCol;

		public Template(String name, List<List<Blank>> head, Formula rows, Formula[] cells, List<TableText> notes)
		{
			this.name = name;
			this.rows = rows;
			this.cells = cells;
			this.notes = notes;
			int width = cells.length;
			for (List<Blank> tr : head)
				for (Blank b : tr)
					width += b.colspan;
			// Lay the title out as HTML does: a cell takes the next column no span from above covers.
			title = new Blank[head.size()][width];
			boolean[][] taken = new boolean[head.size()][width];
			maxCol = cells.length;
			for (int r = 0; r < title.length; r++)
			{
				int c = 0;
				for (Blank b : head.get(r))
				{
					while (taken[r][c])
						c++;
					title[r][c] = b;
					for (int y = r; y < Math.min(r + b.rowspan, title.length); y++)
						for (int x = c; x < c + b.colspan; x++)
							taken[y][x] = true;
					c += b.colspan;
					maxCol = Math.max(maxCol, c);
				}
			}
			for (int r = 0; r < title.length; r++)
				title[r] = Arrays.copyOf(title[r], maxCol);
		}

		public Table build(Factors f)
		{
			Object n = rows.run(f);
			Blank[][] body = new Blank[n == null ? 0 : Math.max(0, (int) Expression.number(n))][cells.length];
			for (int r = 0; r < body.length; r++)
			{
				Factors row = new Factors(f);
				row.set("POLICY_YEAR", Double.valueOf(r + 1));
				for (int c = 0; c < cells.length; c++)
					body[r][c] = new Blank(Expression.text(cells[c].run(row)), 1, 1);
			}
			return new Table(title, body, maxCol);
		}
	}
}
