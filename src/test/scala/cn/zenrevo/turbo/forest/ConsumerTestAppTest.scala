/*
 * Checks that ConsumerTest prints the key of each record it reads from medusa-processed-log, and
 * that it still prints after a null and an empty-object record.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.ConsumerTest
import org.junit.Test

class ConsumerTestAppTest {
  @Test def processedLogKeyIsPrinted(): Unit = {
    // Forced before the program starts, so the threads it starts print into the captured buffer.
    stdout
    start
    ConsumerTest.main(Array())
    feedUntil("medusa-processed-log", "{}", "k42")(stdout.toString("UTF-8").contains("k42"))
    produce("medusa-processed-log", null)
    produce("medusa-processed-log", "{}")
    feedUntil("medusa-processed-log", "{}", "k43")(stdout.toString("UTF-8").contains("k43"))
  }
}
