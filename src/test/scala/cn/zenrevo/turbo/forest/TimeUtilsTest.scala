/*
 * Checks how TimeUtils picks a log's time. getAllTime and getAllTimeForGET use happenTime or
 * uploadTime only when it is recent and, for uploadTime, 14 characters long; otherwise they use
 * the current time. datetime2DateMinuteAndLogTimestamp splits a datetime into epoch millis, the
 * minute and the day. The expected values are computed from the clock the same way.
 */
package cn.zenrevo.turbo.forest

import java.text.SimpleDateFormat
import java.util.Date

import cn.zenrevo.turbo.forest.KafkaTestHelper.stdout
import cn.zenrevo.turbo.forest.utils.TimeUtils
import org.json.JSONObject
import org.junit.Assert._
import org.junit.Test

class TimeUtilsTest {

  /**
   * The first element of the arrays the tests compare is in yyyy-MM-dd-HH form, which this builds.
   */
  private def eventTime(millis: Long) = new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date(millis))

  @Test def happenTimeCountsOnlyWithinTwoDays(): Unit = {
    val hourAgo = System.currentTimeMillis() - 3600 * 1000L
    assertEquals(eventTime(hourAgo), TimeUtils.getAllTime(new JSONObject().put("happenTime", hourAgo))(0))
    val weekAgo = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L
    // A week-old happenTime is not used; the current hour is.
    assertEquals(eventTime(System.currentTimeMillis()), TimeUtils.getAllTime(new JSONObject().put("happenTime", weekAgo))(0))
  }

  @Test def uploadTimeCountsWhenItHas14CharactersAndIsAtMostTwoDaysOld(): Unit = {
    val today = new SimpleDateFormat("yyyyMMdd").format(new Date())
    val day = today.substring(0, 4) + "-" + today.substring(4, 6) + "-" + today.substring(6)
    // For today's date followed by 083000 the result is day-08, day and 08.
    assertEquals(Seq(day + "-08", day, "08"), TimeUtils.getAllTime(new JSONObject().put("uploadTime", today + "083000")).toSeq)
    val dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L
    val yesterday = new SimpleDateFormat("yyyyMMddHH").format(new Date(dayAgo)) + "3000"
    // An uploadTime a day old is still used.
    assertEquals(eventTime(dayAgo), TimeUtils.getAllTimeForGET(new JSONObject().put("uploadTime", yesterday))(0))
    val now = eventTime(System.currentTimeMillis())
    // A 10-character uploadTime is not used; the current hour is.
    assertEquals(now, TimeUtils.getAllTimeForGET(new JSONObject().put("uploadTime", today + "08"))(0))
    // An uploadTime years old falls back to the current hour.
    assertEquals(now, TimeUtils.getAllTimeForGET(new JSONObject().put("uploadTime", "20160830144419"))(0))
  }

  @Test def datetimeIsRoundedToTheMinute(): Unit = {
    // 18:52:19 becomes the epoch millis of that moment, the time with seconds zeroed and the date
    // alone.
    val Array(timestamp, dateMinute, day) = TimeUtils.datetime2DateMinuteAndLogTimestamp("2017-03-24 18:52:19")
    assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2017-03-24 18:52:19").getTime, timestamp)
    assertEquals("2017-03-24 18:52:00", dateMinute)
    assertEquals("2017-03-24", day)
    stdout
    // main prints the minute-rounded form of this same datetime.
    TimeUtils.main(Array())
    assertTrue(stdout.toString("UTF-8").contains("2017-03-24 18:52:00"))
  }
}
