/*
 * Runs HeliosLogProcessingApp on the in-JVM broker and checks that a GET log from helios-pre-log
 * reaches helios-processed-log with from renamed to source, duration turned into a number and the
 * time rounded to the minute.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.HeliosLogProcessingApp
import org.junit.Assert._
import org.junit.Test

class HeliosLogProcessingAppTest {

  @Test def getLogComesOutRenamedAndFormatted(): Unit = {
    start
    HeliosLogProcessingApp.main(Array())
    val log = getLog("helios", "logType" -> "pageview", "from" -> "home", "duration" -> "15")
    val out = feedUntilOut("helios-pre-log", log.toString, "helios-processed-log")
    assertEquals("home", out.getString("source"))
    assertFalse(out.has("from"))
    assertEquals(15, out.get("duration"))
    // getLog's datetime 10:44:19 gives dateMinute 10:44:00.
    assertEquals("2026-12-14 10:44:00", out.getString("dateMinute"))
    // A null record goes in first; the later "next" log still coming out shows the program got
    // past it.
    produce("helios-pre-log", null)
    produce("helios-pre-log", getLog("helios", "logType" -> "pageview", "from" -> "next").toString)
    assertTrue(read("helios-processed-log")(_.exists(_.contains("next"))).exists(_.contains("next")))
  }
}
