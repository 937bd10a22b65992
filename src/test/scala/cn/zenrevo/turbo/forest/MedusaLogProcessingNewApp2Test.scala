package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.MedusaLogProcessingNewApp2
import org.junit.Assert._
import org.junit.Test

class MedusaLogProcessingNewApp2Test {

  @Test def messageRecordComesOutProcessed(): Unit = {
    start
    MedusaLogProcessingNewApp2.main(Array())
    val log = getLog("medusa", "logType" -> "pageview", "from" -> "home")
    val out = feedUntilOut("medusa-pre-log", message(log), "medusa-processed-log")
    assertEquals("home", out.getString("source"))
    assertEquals("127.0.0.1", out.getString("realIP"))
  }
}
