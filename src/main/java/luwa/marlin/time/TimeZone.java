package luwa.marlin.time;

import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * timeZoneMEZ stays at +01:00 all year, e.g. noon UTC in July is 13:00, not 14:00.
 */
public final class TimeZone
{

	/**
	 * MEZ als feste Abweichung UTC+1, ohne Sommerzeit.
	 */
	public static final ZoneId timeZoneMEZ = ZoneOffset.ofHours(1);

	private TimeZone()
	{
	}

}
