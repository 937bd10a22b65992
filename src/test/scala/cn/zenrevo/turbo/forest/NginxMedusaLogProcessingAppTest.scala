/*
 * Checks NginxMedusaLogProcessingApp on nginx POST lines. A crash log is kept only when its MD5
 * matches one built from CRASH_KEY and the log's key, date, MAC and product code, and then it
 * gains STACK_TRACE_MD5. A client POST log in a body is flattened into one record per entry. The
 * bodies hold quotes and non-ASCII text, which nginxLine escapes as \xHH, so the unescaping path
 * is covered too.
 */
package cn.zenrevo.turbo.forest

import cn.zenrevo.turbo.forest.KafkaTestHelper._
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.main.NginxMedusaLogProcessingApp
import org.apache.commons.codec.digest.DigestUtils
import org.json.{JSONArray, JSONObject}
import org.junit.Assert._
import org.junit.Test

class NginxMedusaLogProcessingAppTest {

  /**
   * A crash log as JSON text; only the stack trace and MD5 change between the two sent.
   */
  private def crashLog(stackTrace: String, md5: String) = new JSONObject().put("logType", "crashlog")
    .put("CRASH_KEY", "k1").put("USER_CRASH_DATE", "2026-12-14").put("MAC", "aa:bb").put("PRODUCT_CODE", "p1")
    .put("STACK_TRACE", stackTrace).put("MD5", md5).toString

  @Test def postLinesComeOutFlattenedAndOnlyCheckedCrashLogs(): Unit = {
    start
    NginxMedusaLogProcessingApp.main(Array())
    // A warm-up GET line; once it comes out, the program has joined.
    feedUntilOut("nginx-medusa-log", message(nginxLine("GET", "/log?logType=warm")), "nginx-medusa-processed-log")

    produce("nginx-medusa-log", "not json")
    // The expected MD5 of the concatenated fields; reversed, it serves as a wrong one.
    val right = DigestUtils.md5Hex(GlobalKeys.CRASH_KEY + "k1" + "2026-12-14" + "aa:bb" + "p1")
    produce("nginx-medusa-log", message(nginxLine("POST", "/crashlog", crashLog("wrongTrace", right.reverse))))
    produce("nginx-medusa-log", message(nginxLine("POST", "/crashlog", crashLog("NullPointerException \"猫\"", right))))
    val logs = new JSONArray().put(new JSONObject().put("logType", "play").put("videoName", "新版猫和老鼠"))
      .put(new JSONObject().put("logType", "pageview").put("from", "home"))
    val body = postLog("medusa", new JSONObject().put("userId", "u9"), logs)
    produce("nginx-medusa-log", message(nginxLine("POST", "/medusalog", body.toString)))

    // Waits for both u9 entries, which were produced after the crash logs.
    val out = read("nginx-medusa-processed-log")(_.count(_.contains("u9")) == 2)
    val crash = new JSONObject(out.find(_.contains("STACK_TRACE_MD5")).get)
    assertEquals("NullPointerException \"猫\"", crash.getString("STACK_TRACE"))
    // STACK_TRACE_MD5 is the MD5 hex of the unescaped stack trace.
    assertEquals(DigestUtils.md5Hex("NullPointerException \"猫\""), crash.getString("STACK_TRACE_MD5"))
    // The crash log with the reversed MD5 never comes out.
    assertFalse(out.exists(_.contains("wrongTrace")))
    val flattened = out.filter(_.contains("u9")).map(new JSONObject(_))
    // Entries keep the order of the logs array, and the Chinese name survives the \xHH escaping
    // and decoding.
    assertEquals("新版猫和老鼠", flattened.head.getString("videoName"))
    assertEquals("home", flattened(1).getString("source"))
  }
}
