/*
 * Runs one check on three programs that read records wrapped as {"message": log text}: two for
 * helios and one for medusa. Each must unwrap the message, process the GET log and write it to
 * <product>-processed-log, and must keep going after a record that is not JSON.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.{HeliosLogProcessingNewApp, HeliosLogProcessingNewApp2, MedusaLogProcessingNewApp2}
import org.junit.Assert._
import org.junit.Test

object NewConsumerAppsTest {

  /** A {"message": ...} record comes out processed on the program's output topic. */
  def checkMessageRecord(product: String, program: => Unit): Unit = {
    start
    // program is passed by name, so it is started only here, after the broker is up.
    program
    val log = getLog(product, "logType" -> "pageview", "from" -> "home")
    val out = feedUntilOut(product + "-pre-log", message(log), product + "-processed-log")
    assertEquals("home", out.getString("source"))
    // realIP equals getLog's remoteIp, because its forwardedIp is empty.
    assertEquals("127.0.0.1", out.getString("realIP"))
    // A non-JSON record, then a log marked "next"; seeing "next" on the output shows the bad
    // record didn't stop the program.
    produce(product + "-pre-log", "not json")
    produce(product + "-pre-log", message(getLog(product, "logType" -> "pageview", "from" -> "next")))
    assertTrue(read(product + "-processed-log")(_.exists(_.contains("next"))).exists(_.contains("next")))
  }
}

class HeliosLogProcessingNewAppTest {
  @Test def messageRecordComesOutProcessed(): Unit =
    NewConsumerAppsTest.checkMessageRecord("helios", HeliosLogProcessingNewApp.main(Array()))
}

class HeliosLogProcessingNewApp2Test {
  @Test def messageRecordComesOutProcessed(): Unit =
    NewConsumerAppsTest.checkMessageRecord("helios", HeliosLogProcessingNewApp2.main(Array()))
}

class MedusaLogProcessingNewApp2Test {
  @Test def messageRecordComesOutProcessed(): Unit =
    NewConsumerAppsTest.checkMessageRecord("medusa", MedusaLogProcessingNewApp2.main(Array()))
}
