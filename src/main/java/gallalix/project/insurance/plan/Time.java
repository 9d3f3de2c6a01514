package gallalix.project.insurance.plan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Time
{
	/**
	 * A "yyyy-MM-dd" date; null for null or any other text.
	 */
	public static Date getDate(String text)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try
		{
			return text == null ? null : format.parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * The age at the last birthday, today; null without a birthday.
	 */
	public static Integer getAge(Date birthday)
	{
		if (birthday == null)
			return null;
		Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
		born.setTime(birthday);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) * 32 + now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.MONTH) * 32 + born.get(Calendar.DAY_OF_MONTH))
			age--;
		return Integer.valueOf(age);
	}
}
