package gallalix.project.insurance.product;

import java.util.Arrays;
import java.util.List;

/**
 * How a product is bought: the purchase mode says which value the buyer gives and so which the
 * product's formulas work out; the input mode says which value a page asks for. Both take the
 * codes below.
 */
public class Purchase
{
	public static final int QUANTITY = 1;
	public static final int AMOUNT = 2;
	public static final int RANK = 3;
	public static final int PREMIUM = 4;
	public static final int PREMIUM_AND_AMOUNT = 6;

	/** The catalogue's names of the modes, at their codes. */
	static final List<String> NAMES = Arrays.asList("", "quantity", "amount", "rank", "premium", "", "premium_and_amount");

	final int purchaseMode;
	final int inputMode;

	Purchase(int purchaseMode, int inputMode)
	{
		this.purchaseMode = purchaseMode;
		this.inputMode = inputMode;
	}

	public int getInputMode()
	{
		return inputMode;
	}

	public int getPurchaseMode()
	{
		return purchaseMode;
	}
}
