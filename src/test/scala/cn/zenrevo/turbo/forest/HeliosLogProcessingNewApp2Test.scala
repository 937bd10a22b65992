package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.HeliosLogProcessingNewApp2
import org.junit.Assert._
import org.junit.Test

class HeliosLogProcessingNewApp2Test {

  @Test def messageRecordComesOutProcessed(): Unit = {
    start
    HeliosLogProcessingNewApp2.main(Array())
    val log = getLog("helios", "logType" -> "pageview", "from" -> "home")
    val out = feedUntilOut("helios-pre-log", message(log), "helios-processed-log")
    assertEquals("home", out.getString("source"))
    assertEquals("127.0.0.1", out.getString("realIP"))
  }
}
