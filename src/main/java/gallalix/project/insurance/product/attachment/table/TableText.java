package gallalix.project.insurance.product.attachment.table;

/**
 * A note that goes with a product's table.
 */
public class TableText
{
	final String text;

	public TableText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}
}
