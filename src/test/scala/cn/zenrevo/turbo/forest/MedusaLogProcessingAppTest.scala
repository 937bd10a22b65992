/*
 * Tests MedusaLogProcessingApp end to end through the embedded broker. A client POST log comes out
 * on medusa-processed-log as one record per log entry, carrying the baseInfo fields and the lifted
 * params. A log with a wrong md5 goes only to medusa-logVerificationFault. Play entries with
 * contentType mv are also written to medusa-mv. The program starts once for the class, and reads
 * begin at the start of each topic, so each test filters by its own user or video ids.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.MedusaLogProcessingApp
import org.json.{JSONArray, JSONObject}
import org.junit.Assert._
import org.junit.{BeforeClass, Test}

object MedusaLogProcessingAppTest {
  @BeforeClass def startProgram(): Unit = {
    start
    MedusaLogProcessingApp.main(Array())
    // Blocks until a warm-up GET log reaches the output, so the program's consumer has joined
    // before either test produces.
    feedUntilOut("medusa-pre-log", getLog("medusa", "logType" -> "warm").toString, "medusa-processed-log")
  }
}

class MedusaLogProcessingAppTest {

  @Test def postLogComesOutFlattenedAndAWrongMd5GoesToTheFaultTopic(): Unit = {
    val logs = new JSONArray()
      .put(new JSONObject().put("logType", "pageview").put("from", "home").put("params", new JSONObject().put("videoSid", "s1")))
      .put(new JSONObject().put("logType", "play").put("params", "a=1,b=2"))
    val baseInfo = new JSONObject().put("userId", "u1")
    // The copy with the wrong md5 goes first; it should give no processed record and one fault
    // record.
    produce("medusa-pre-log", postLog("medusa", baseInfo, logs, md5 = "wrong").toString)
    produce("medusa-pre-log", postLog("medusa", baseInfo, logs).toString)

    // Waits for both entries of the valid log; the userId filter drops the warm-up and the other
    // test's records. Entries keep the order of the logs array: pageview, then play.
    val out = read("medusa-processed-log")(_.count(_.contains("u1")) >= 2).map(new JSONObject(_)).filter(_.optString("userId") == "u1")
    assertEquals(2, out.size)
    assertEquals("home", out.head.getString("source"))
    assertEquals("s1", out.head.getString("videoSid"))
    // The params text "a=1,b=2" is split on commas and equals signs into the fields a and b.
    assertEquals("1", out(1).getString("a"))
    assertTrue(out.forall(!_.has("params")))

    val faults = read("medusa-logVerificationFault")(_.nonEmpty)
    // Exactly one fault record, and it still holds the md5 it was sent with.
    assertEquals(1, faults.size)
    assertEquals("wrong", new JSONObject(faults.head).getString("md5"))
  }

  @Test def mvLogIsAlsoStoredOnTheProductsMvTopic(): Unit = {
    val logs = new JSONArray()
      .put(new JSONObject().put("logType", "play").put("contentType", "mv").put("videoSid", "mv1"))
      .put(new JSONObject().put("logType", "play").put("contentType", "movie").put("videoSid", "movie1"))
      .put(new JSONObject().put("logType", "play").put("contentType", "mv").put("videoSid", "mv2"))
    produce("medusa-pre-log", postLog("medusa", new JSONObject().put("userId", "u2"), logs).toString)
    // Produced after the POST log; reading stops once this "end" entry is seen.
    produce("medusa-pre-log", getLog("medusa", "contentType" -> "mv", "videoSid" -> "end").toString)

    val stored = read("medusa-mv")(_.exists(_.contains("end")))
    // mv1 and mv2 are each stored once, and the movie entry never is.
    assertEquals(1, stored.count(_.contains("mv1")))
    assertEquals(1, stored.count(_.contains("mv2")))
    assertTrue(stored.forall(!_.contains("movie1")))
  }
}
