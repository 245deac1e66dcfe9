/*
 * Feeds an HMBuffer metric, resource and error samples at irregular times, writes the history file
 * with createFile, and parses the object that follows "return" in it. The assertions fix the
 * timeline: groups run at 5-second steps from the start time to the last sample. A series shows
 * "NaN" where it has no sample, values keep six decimals, and Default_pc has a value for every
 * group.
 */
package oracle.cluster.consoleapps.watcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules by which the history document lines samples up on one timeline.
 */
class HMBufferTest
{
    @Test
    void gapsAreFilledAndLateSeriesPadded(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("historical.js");
        HMBuffer buffer = new HMBuffer("c1", file, ZoneOffset.UTC, ZonedDateTime.parse("2026-01-01T10:00Z"));

        buffer.addMetric("2026-01-01T10:00Z", "pc1", 0.1234565, 2.0, 3.0, 4.0);
        buffer.addResource("2026-01-01T10:00Z", "pc1", "pool", 0.1, 0.1, 2.0, 0.0, 0.5, 0.0, 0.25, 0.0, 0.25, 0.0);
        buffer.addResource("2026-01-01T10:00Z", "pc1", "pool2", 0.1, 0.1, 1.0, 0.0, 0.5, 0.0, 0.0, 0.0, 0.0, 0.0);
        buffer.addMetric("2026-01-01T10:00:20Z", "pc1", 1.0, 1.0, 1.0, Double.POSITIVE_INFINITY);
        buffer.addMetric("2026-01-01T10:00:20Z", "pc2", 1.0, 1.0, 1.0, 1.0);
        buffer.addError("2026-01-01T10:00:20Z", "2026-01-01T10:00:30Z", "line1\nline2");
        buffer.addMetric("2026-01-01T10:00:35Z", "pc2", 2.0, 2.0, 2.0, 2.0);
        buffer.createFile();

        String js = Files.readString(file);
        // The file is script, not plain JSON: the slice starts at the first brace after "return"
        // and drops the last four characters.
        JsonNode data = new ObjectMapper().readTree(js.substring(js.indexOf('{', js.indexOf("return")), js.length() - 4));
        // Eight slots at 5 s steps, including :05 to :15, where no sample arrived at all.
        assertEquals("[\"2026-01-01T10:00Z\",\"2026-01-01T10:00:05Z\",\"2026-01-01T10:00:10Z\",\"2026-01-01T10:00:15Z\","
                     + "\"2026-01-01T10:00:20Z\",\"2026-01-01T10:00:25Z\",\"2026-01-01T10:00:30Z\",\"2026-01-01T10:00:35Z\"]",
                     data.path("rwt").path("groups").toString());
        // pc1's fourth value at 10:00:20 was positive infinity and is written as "NaN", just like
        // an empty slot.
        assertEquals("[4.0,\"NaN\",\"NaN\",\"NaN\",\"NaN\",\"NaN\",\"NaN\",\"NaN\"]", items(data, "psm", "pc1").toString());
        // 0.1234565 is written as 0.123457, kept to six decimals.
        assertEquals("[0.123457,\"NaN\",\"NaN\",\"NaN\",1.0,\"NaN\",\"NaN\",\"NaN\"]", items(data, "rt", "pc1").toString());
        // pc2 has no sample at 10:00:25 and 10:00:30, so its next value lands at 10:00:35
        assertEquals("[\"NaN\",\"NaN\",\"NaN\",\"NaN\",1.0,\"NaN\",\"NaN\",2.0]", items(data, "psm", "pc2").toString());
        // The two resource rows for pc1 at 10:00, pool and pool2, yield one value, 1.5, in both
        // rut and rwt.
        assertEquals(1.5, items(data, "rut", "pc1").get(0).asDouble());
        assertEquals(1.5, items(data, "rwt", "pc1").get(0).asDouble());
        // At 10:00:20 pc1 has a metric sample but no resource sample, so its rut stays "NaN".
        assertEquals("\"NaN\"", items(data, "rut", "pc1").get(4).toString());
        // Default_pc was never given a sample, yet it has one item per group.
        assertEquals(8, items(data, "psm", "Default_pc").size());
        // shortDesc holds a backslash followed by n instead of a line break, so the newline was
        // escaped once more when written.
        assertEquals("line1\\nline2", data.path("referenceObjects").get(0).path("shortDesc").asText());
    }

    /**
     * Finds a chart's series by name and returns its items; the AssertionError names the chart and
     * series when none matches.
     */
    private static JsonNode items(JsonNode data, String chart, String pc)
    {
        for (JsonNode series : data.path(chart).path("series"))
        {
            if (pc.equals(series.path("name").asText()))
            {
                return series.path("items");
            }
        }
        throw new AssertionError(pc + " has no series in " + chart);
    }
}
