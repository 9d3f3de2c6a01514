package gallalix.project.finance;

public interface Product
{
	int PRODUCT = 0x01;
	int FUND = 0x02;
	int PACKAGE = 0x03;

	int LIFEINS = 0x01;
	
	/**
	 * Codes start at 1 since slot 0 of CURRENCY_IN_STR is unknown; a new code needs its string
	 * there.
	 */
	int CURRENCY_CNY = 0x01; // 人民币
	int CURRENCY_TWD = 0x02; // 新台币
	int CURRENCY_USD = 0x03; // 美元
	int CURRENCY_EUR = 0x04; // 欧元
	int CURRENCY_GBP = 0x05; // 英镑
	int CURRENCY_HDK = 0x06; // 港元
	int CURRENCY_JPY = 0x07; // 日元

	// Indexed by the CURRENCY_* codes
	String[] CURRENCY_IN_STR = new String[] {"unknown", "cny", "twd", "usd", "eur", "gbp", "hdk", "jpy"};
	
	String getId();

	int getCategory();

	int getType();

	int getCurrency();

	Corporation getCorporation();
	
	String getCode();

	String getName();
}
