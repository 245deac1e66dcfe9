package oracle.cluster.consoleapps.helpers;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * @brief this is class will help with timezone processing
 *
 */
public class TimeZoneHelper
{
    /**
     * The result is "UTC" plus the offset id, with "Z" turned into "+00:00". For example, UTC
     * gives "UTC+00:00" and India gives "UTC+05:30".
     */
    private static final String UTC_PREFIX = "UTC";
    private static final String UTC_PATTERN = "Z";
    private static final String UTC_REPLACE = "+00:00";
    
    /**
     * @brief this will return the zone offset of a region passed as parameter
     * @param tz time zone it can be a short name of some existing abbreviation as CDT or a region
     * @return offset in UTC
     */
    public static String getLocalTimeZoneUTCOffset(String tz)
    {
        // ZoneId.of throws for an unknown id. Abbreviations like "CDT" are not accepted without an
        // alias map.
        ZoneId zoneId = ZoneId.of(tz);
        // Uses the current wall-clock time, so the result includes daylight saving time in effect
        // now.
        LocalDateTime datetime = LocalDateTime.now();
        ZonedDateTime zdt = datetime.atZone(zoneId);
        ZoneOffset offset = zdt.getOffset();
        
        return UTC_PREFIX + offset.getId().replace(UTC_PATTERN, UTC_REPLACE);
    }
    
    /**
     * @brief will get the zone offset based on the standard offset.
     * @param tz time zone it can be a short name of some existing abbreviation as CDT or a region
     * @return offset in UTC
     */
    public static String getLocalTimeZoneUTCStandardOffset(String tz)
    {
        ZoneId zoneId = ZoneId.of(tz);
        // The standard offset excludes daylight saving time. For example, New York gives
        // "UTC-05:00" all year.
        ZoneOffset standardOffset = zoneId.getRules().getStandardOffset(Instant.now());
        
        return UTC_PREFIX + standardOffset.getId().replace(UTC_PATTERN, UTC_REPLACE);
    }
    
    
}
