/*
 * Runs ThorProbeLogProcessingApp and ThorProbeLogProcessingApp2 through one check on the
 * thor-probe topics. Each playqos entry of a probe log whose playCode isn't 200 comes out as its
 * own record, with its videoSource as source, the log's contentType, and times derived from
 * uploadTime.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.{ThorProbeLogProcessingApp, ThorProbeLogProcessingApp2}
import org.json.{JSONArray, JSONObject}
import org.junit.Assert._
import org.junit.Test

object ThorProbeLogProcessingAppTest {

  /**
   * jsonlog holds the probe as JSON text; each playCode gets the source "src" plus the code, so
   * 404 gives src404.
   */
  def probeLog(sid: String, playCodes: String*): String = {
    val playqos = new JSONArray()
    playCodes.foreach(code => playqos.put(new JSONObject().put("videoSource", "src" + code).put("playCode", code)))
    val jsonlog = new JSONObject().put("uploadTime", "20261214104419").put("videoSid", sid)
      .put("contentType", "movie").put("playqos", playqos)
    new JSONObject().put("logType", "playqos").put("jsonlog", jsonlog.toString).toString
  }

  /** One record per playqos entry whose playCode is not 200. */
  def checkProbe(): Unit = {
    feedUntilOut("thor-probe-log", probeLog("warm", "500"), "thor-probe-processed-log")
    // A non-JSON record and a null record follow the warm-up; the "end" log produced after them
    // tells the read when to stop.
    produce("thor-probe-log", "not json")
    produce("thor-probe-log", null)
    produce("thor-probe-log", probeLog("v1", "200", "404"))
    produce("thor-probe-log", probeLog("end", "500"))
    val out = read("thor-probe-processed-log")(_.exists(_.contains("end"))).filter(_.contains("v1"))
    // Of v1's codes 200 and 404, only 404 comes out.
    assertEquals(1, out.size)
    val record = new JSONObject(out.head)
    assertEquals("src404", record.getString("source"))
    assertEquals("movie", record.getString("contentType"))
    // The 14-digit uploadTime yyyyMMddHHmmss is rewritten with dashes and colons as datetime, and
    // its date part becomes day.
    assertEquals("2026-12-14 10:44:19", record.getString("datetime"))
    assertEquals("2026-12-14", record.getString("day"))
    assertTrue(record.has("logTimestamp"))
  }
}

class ThorProbeLogProcessingAppTest {
  @Test def failedPlaysComeOut(): Unit = {
    start
    ThorProbeLogProcessingApp.main(Array())
    ThorProbeLogProcessingAppTest.checkProbe()
  }
}

class ThorProbeLogProcessingApp2Test {
  @Test def failedPlaysComeOut(): Unit = {
    start
    ThorProbeLogProcessingApp2.main(Array())
    ThorProbeLogProcessingAppTest.checkProbe()
  }
}
