/*
 * Runs MedusaPlayqosProcessingApp and its V2 through one shared check, each class on its own input
 * and output topics. A playqos log with a list of source cases must come out as one record per
 * kept case, in the order given, with dateMinute rounded to the minute and no topic field.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.{MedusaPlayqosProcessingApp, MedusaPlayqosProcessingAppV2}
import org.json.{JSONArray, JSONObject}
import org.junit.Assert._
import org.junit.Test

object MedusaPlayqosProcessingAppTest {

  /**
   * jsonLog holds, as JSON text, a single playqos entry for source, with one source case per
   * playCode.
   */
  def playqosLog(source: String, playCodes: Int*): String = {
    val cases = new JSONArray()
    playCodes.foreach(code => cases.put(new JSONObject().put("playCode", code)))
    val playqos = new JSONArray().put(new JSONObject().put("videoSource", source).put("sourcecases", cases))
    new JSONObject().put("logType", "playqos").put("datetime", "2026-12-14 10:44:19")
      .put("jsonLog", new JSONObject().put("playqos", playqos).toString).toString
  }

  /** One record per source case with playCode 200, -2 or -3. */
  def checkPlayqos(inputTopic: String, outputTopic: String): Unit = {
    feedUntilOut(inputTopic, playqosLog("warm", 200), outputTopic)
    // A non-JSON record between the warm-up and the real log checks that the program keeps going.
    produce(inputTopic, "not json")
    produce(inputTopic, playqosLog("tx", 200, 500, -2))
    val out = read(outputTopic)(_.count(_.contains("tx")) >= 2).filter(_.contains("tx")).map(new JSONObject(_))
    // Of the cases 200, 500 and -2, 500 is dropped and the order of the other two is kept.
    assertEquals(Seq(200, -2), out.map(_.get("playCode")))
    // datetime 10:44:19 gives dateMinute 10:44:00.
    assertEquals("2026-12-14 10:44:00", out.head.getString("dateMinute"))
    assertFalse(out.head.has("topic"))
  }
}

class MedusaPlayqosProcessingAppTest {
  @Test def playqosCasesComeOutByPlayCode(): Unit = {
    start
    MedusaPlayqosProcessingApp.main(Array())
    MedusaPlayqosProcessingAppTest.checkPlayqos("medusa-playqos-log", "medusa-playqos-processed-log")
  }
}

class MedusaPlayqosProcessingAppV2Test {
  @Test def playqosCasesComeOutByPlayCode(): Unit = {
    start
    MedusaPlayqosProcessingAppV2.main(Array())
    MedusaPlayqosProcessingAppTest.checkPlayqos("medusa-playqos-log-v2", "medusa-playqos-processed-log-v2")
  }
}
