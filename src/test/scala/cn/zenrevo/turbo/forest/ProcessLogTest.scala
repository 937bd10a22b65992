/*
 * Unit tests of ProcessLog's static steps, with no broker started: main on its built-in sample,
 * processing of whole helios GET and POST logs, the validity check of processInfoRevise,
 * flattening of a POST log, and the launcher field rename. From KafkaTestHelper only the output
 * capture and the log builders are used.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.core.ProcessLog
import org.json.{JSONArray, JSONObject}
import org.junit.Assert._
import org.junit.Test

class ProcessLogTest {

  @Test def mainFlattensItsSampleAndFindsTwoLogs(): Unit = {
    stdout
    ProcessLog.main(Array())
    // Two "OK"s in the captured output are taken as main's two logs.
    assertEquals(2, "OK".r.findAllIn(stdout.toString("UTF-8")).size)
  }

  @Test def processingRunsHeliosGetAndPostLogsThroughTheChains(): Unit = {
    val get = ProcessLog.processing(getLog("helios", "logType" -> "pageview", "from" -> "home").toString)
    assertEquals("home", new JSONObject(get.head).getString("source"))

    val logs = new JSONArray().put(new JSONObject().put("logType", "play").put("params", new JSONObject().put("k", "v")))
      .put(new JSONObject().put("logType", "pageview").put("from", "home"))
    val post = ProcessLog.processing(postLog("helios", new JSONObject().put("userId", "u1"), logs).toString)
      .map(new JSONObject(_))
    // The POST result has pageview first, though the logs array lists play first.
    assertEquals(Seq("pageview", "play"), post.map(_.getString("logType")))
    // The nested params object of the play entry is lifted, so k is a field of it.
    assertEquals("v", post(1).getString("k"))
    assertTrue(post.forall(_.getString("userId") == "u1"))
  }

  @Test def processInfoReviseTellsInvalidLogs(): Unit = {
    // null marks a valid log and "{}" one to drop: here for a space in contentType, or a dash in
    // accessArea or accessLocation.
    assertNull(ProcessLog.processInfoRevise(new JSONObject("""{"logType":"pageview","contentType":"movie"}""")))
    assertEquals("{}", ProcessLog.processInfoRevise(new JSONObject("""{"logType":"pageview","contentType":"mo vie"}""")))
    assertEquals("{}", ProcessLog.processInfoRevise(new JSONObject("""{"logType":"launcher","accessArea":"a-b"}""")))
    assertEquals("{}", ProcessLog.processInfoRevise(new JSONObject("""{"logType":"launcher","accessArea":"home","accessLocation":"a-b"}""")))
  }

  @Test def logFlatteningCopiesBaseInfoAndParamsIntoEachLog(): Unit = {
    val log = new JSONObject().put("datetime", "2026-12-14 10:44:19")
      .put("baseInfo", """{"userId":"u1","happenTime":1}""")
      .put("logs", """[{"logType":"play","params":"a=1,b=2"},{"logType":"play","params":{"k":"v"}}]""")
    // Both forms of params are lifted: the "a=1,b=2" text and a nested object.
    val result = ProcessLog.logFlattening(log)
    assertEquals(2, result.size)
    assertEquals("1", result.head.getString("a"))
    assertEquals("v", result(1).getString("k"))
    // userId from baseInfo is copied into each entry, but happenTime is not.
    assertTrue(result.forall(l => l.getString("userId") == "u1" && !l.has("happenTime")))
    assertEquals("2026-12-14 10:44:19", result.head.getString("datetime"))
  }

  @Test def processFieldRenameRenamesLauncherAccessArea(): Unit = {
    val renamed = new JSONObject(ProcessLog.processFieldRename("""{"logType":"launcher","accessArea":"home"}"""))
    // The value moves to the key accessAera, and accessArea is gone.
    assertEquals("home", renamed.getString("accessAera"))
    assertFalse(renamed.has("accessArea"))
  }
}
