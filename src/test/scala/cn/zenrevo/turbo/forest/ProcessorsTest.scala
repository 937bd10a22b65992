/*
 * Runs single processors on hand-built JsonEvents, plus one whole processing chain. Events carry
 * the method and product headers the programs set. The processors change the JSON body in place,
 * so the assertions read the same objects that were passed in. Only the fault test starts the
 * broker, as a fault sends the log to a Kafka topic.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.core.{JsonEvent, ProcessingFrameSet}
import cn.zenrevo.turbo.forest.processors.{DecoderProcessor, InfoReviseProcessor, LogFlatteningProcessor}
import cn.zenrevo.turbo.forest.utils.LogUtils
import org.json.{JSONArray, JSONObject}
import org.junit.Assert._
import org.junit.Test

class ProcessorsTest {

  /**
   * The medusa product header gives the fault topic name that ExceptionUtil builds.
   */
  private def event(method: String, body: JSONObject) = {
    val event = new JsonEvent(body)
    event.setHeader("method", method)
    event.setHeader("product", "medusa")
    event
  }

  @Test def infoReviseDropsAnInvalidGetLogButOnlyTheInvalidPostEntry(): Unit = {
    val get = event("GET", new JSONObject().put("contentType", "mo vie"))
    new InfoReviseProcessor().process(get)
    // An invalid GET log loses its whole body.
    assertNull(get.getBody)

    val logs = new JSONArray().put(new JSONObject().put("contentType", "mo vie"))
      .put(new JSONObject().put("logType", "launcher").put("contentType", "movie").put("accessArea", "home"))
    new InfoReviseProcessor().process(event("POST", new JSONObject().put("logs", logs)))
    // In a POST only the bad entry is emptied to {}; the valid launcher entry keeps accessArea.
    assertEquals(0, logs.getJSONObject(0).length())
    assertEquals("home", logs.getJSONObject(1).getString("accessArea"))
  }

  @Test def decoderDecodesEscapesReadsDigitsBeforePercentAsPercentAndDropsABarePercent(): Unit = {
    val body = new JSONObject().put("rate", "50%").put("range", "5% to 10%").put("name", "a%b").put("count", 3).put("videoName", "%E7%8C%AB")
    new DecoderProcessor().process(event("GET", body))
    // A number followed by % becomes 百分之 plus the number, for each occurrence, as range shows.
    assertEquals("百分之50", body.getString("rate"))
    assertEquals("百分之5 to 百分之10", body.getString("range"))
    // A % that does not follow a digit is removed.
    assertEquals("ab", body.getString("name"))
    assertEquals("猫", body.getString("videoName"))
    // Non-text values come out as text: count 3 becomes "3".
    assertEquals("3", body.get("count"))
  }

  @Test def flatteningLiftsParamsAndTakesTheFirstForwardedIp(): Unit = {
    val logs = new JSONArray().put(new JSONObject().put("params", new JSONObject().put("k", "v")))
      .put(new JSONObject().put("params", "a=1,b=2")).put(new JSONObject().put("params", "c=3"))
    val body = new JSONObject().put("logs", logs).put("baseInfo", new JSONObject().put("userId", "u1"))
      .put("datetime", "2026-12-14 10:44:19").put("forwardedIp", "1.2.3.4, 10.0.0.1").put("remoteIp", "10.0.0.9")
    new LogFlatteningProcessor().process(event("POST", body))
    // params as an object, as comma text or as a single pair are all lifted into the entry, and
    // params is then removed.
    assertEquals("v", logs.getJSONObject(0).getString("k"))
    assertEquals("2", logs.getJSONObject(1).getString("b"))
    assertEquals("3", logs.getJSONObject(2).getString("c"))
    for (i <- 0 to 2) {
      assertFalse(logs.getJSONObject(i).has("params"))
      // Every entry gets the first address of forwardedIp; in the GET below, forwardedIp is empty,
      // so realIP falls back to remoteIp.
      assertEquals("1.2.3.4", logs.getJSONObject(i).getString("realIP"))
      assertEquals("u1", logs.getJSONObject(i).getString("userId"))
    }
    val get = new JSONObject().put("datetime", "2026-12-14 10:44:19").put("forwardedIp", "").put("remoteIp", "10.0.0.9")
    new LogFlatteningProcessor().process(event("GET", get))
    assertEquals("10.0.0.9", get.getString("realIP"))
  }

  @Test def aFaultStopsTheChainAndSendsTheLogToTheProductsFaultTopic(): Unit = {
    start
    // This videoName makes the decoder report a fault, so the log goes to medusa-logDecoderFault
    // and the chain stops.
    val faulty = event("GET", getLog("medusa", "videoName" -> "5% a%"))
    // The topic header starts as the normal output, so the test shows the fault replaces it.
    faulty.setHeader("topic", "medusa-processed-log")
    ProcessingFrameSet.medusaGetProcessingFrame.execute(faulty)
    assertFalse(faulty.getDoNextLink)
    assertTrue(read("medusa-logDecoderFault")(_.nonEmpty).head.contains("5% a%"))
    // Nothing reaches the normal output within 3 seconds.
    assertTrue(read("medusa-processed-log", 3000)(_.nonEmpty).isEmpty)
  }

  @Test def nginxLineOutOfFormatOrWithoutJsonBodyGivesNull(): Unit = {
    // A line that doesn't match the regex gives null; so does a POST body that is a JSON array,
    // since the JSONObject constructor throws and the catch returns null.
    assertNull(LogUtils.decodeNginxLog("not an access-log line", "medusa"))
    assertNull(LogUtils.decodeNginxLog(nginxLine("POST", "/log", "[1,2]"), "medusa"))
    // An empty object body is enough to decode.
    assertNotNull(LogUtils.decodeNginxLog(nginxLine("POST", "/log", "{}"), "medusa"))
  }
}
