/*
 * Checks that LogToKuduApp prints each data-storage-log record after "Name: ", including a record
 * sent after a null one.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.LogToKuduApp
import org.junit.Test

class LogToKuduAppTest {
  @Test def recordShowsUpInTheNameLine(): Unit = {
    // Taken before the program starts, so its console output is captured.
    stdout
    start
    LogToKuduApp.main(Array())
    feedUntil("data-storage-log", """{"mark":"ds1"}""")(stdout.toString("UTF-8").contains("""Name: {"mark":"ds1"}"""))
    produce("data-storage-log", null)
    feedUntil("data-storage-log", """{"mark":"ds2"}""")(stdout.toString("UTF-8").contains("""Name: {"mark":"ds2"}"""))
  }
}
