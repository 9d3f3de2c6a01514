package gallalix.project.finance;

/**
 * The company that offers a product.
 */
public interface Corporation
{
	String getId();

	String getName();
}
