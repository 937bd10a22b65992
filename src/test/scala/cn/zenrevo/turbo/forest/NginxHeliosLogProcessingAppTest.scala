/*
 * Checks that NginxHeliosLogProcessingApp turns a wrapped nginx GET line into a processed helios
 * log. Query fields become log fields, URL escapes are decoded, numbers are typed, and realIP is
 * the first forwarded address.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.main.NginxHeliosLogProcessingApp
import org.junit.Assert._
import org.junit.Test

class NginxHeliosLogProcessingAppTest {

  @Test def getLineComesOutProcessed(): Unit = {
    start
    NginxHeliosLogProcessingApp.main(Array())
    // videoName is URL-escaped here, so the decoding step is exercised.
    val line = nginxLine("GET", "/log?logType=pageview&from=home&duration=12&videoName=%E7%8C%AB")
    val out = feedUntilOut("nginx-helios-log", message(line), "nginx-helios-processed-log")
    assertEquals("home", out.getString("source"))
    assertEquals(12, out.get("duration"))
    assertEquals("猫", out.getString("videoName"))
    // nginxLine sends a two-address forwarded list; the first address wins over the remote
    // address.
    assertEquals("1.2.3.4", out.getString("realIP"))
    // The nginx time field is rewritten in yyyy-MM-dd HH:mm:ss form.
    assertEquals("2026-12-14 10:44:19", out.getString("datetime"))
    produce("nginx-helios-log", "not json")
    produce("nginx-helios-log", message(nginxLine("GET", "/log?logType=pageview&from=next")))
    assertTrue(read("nginx-helios-processed-log")(_.exists(_.contains("next"))).exists(_.contains("next")))
  }
}
