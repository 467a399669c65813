/*
 * Small clock and time zone helpers, all using the JVM default zone.
 */
package com.galrivio.ap.globalformat.core;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.util.Date;

/**
 * Date and time helpers that depend on the server's clock and time zone.
 */
public final class APDateTimeUtil {

	private APDateTimeUtil() {
	}

	/**
	 * @return the current date and time
	 */
	public static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * When the local time of the instant lies in a daylight-saving overlap (the hour that occurs
	 * twice when clocks go back), returns the instant of that local time at the later offset, so a
	 * range ending there covers the repeated hour. Any other instant is returned unchanged.
	 *
	 * @param instant the instant, e.g. the end of a time range
	 * @return the adjusted instant
	 */
	public static Instant adjustTimeForDSTOverlappedTransition(Instant instant) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDateTime local = LocalDateTime.ofInstant(instant, zone);
		// getTransition returns a transition only when the local time lies in a gap or an overlap,
		// so the overlap check below excludes gaps.
		ZoneOffsetTransition transition = zone.getRules().getTransition(local);
		if (transition != null && transition.isOverlap()) {
			// For example, when clocks go back from 03:00 to 02:00, 02:30 at the earlier offset
			// becomes 02:30 at the later one, an hour later as an instant.
			return local.atZone(zone).withLaterOffsetAtOverlap().toInstant();
		}
		return instant;
	}
}
