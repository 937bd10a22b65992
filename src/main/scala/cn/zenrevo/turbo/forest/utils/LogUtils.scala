package cn.zenrevo.turbo.forest.utils

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

import cn.zenrevo.turbo.forest.global.GlobalVariable
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

import scala.collection.JavaConversions._

object LogUtils {
  private val logger = LogManager.getLogger(this.getClass)

  /**
   * log_format forest '$remote_addr - $remote_user [$time_local] "$request" $status $body_bytes_sent
   * "$http_referer" "$http_user_agent" "$http_x_forwarded_for" "$request_body"';
   */
  private val nginxLogRegex =
    """^(\S+) - \S+ \[(\S+) [^\]]*\] "(\S+) (\S+)[^"]*" \S+ \S+ "[^"]*" "[^"]*" "([^"]*)" "([^"]*)"$""".r

  /**
   * Turns one nginx access-log line into the log JSON text the processors read: tags{method,product},
   * datetime, remoteIp, forwardedIp and the request's fields (the query string for GET, the JSON
   * body for POST). Returns null when the line doesn't fit the format or a POST body is no JSON object.
   */
  def decodeNginxLog(message: String, productLine: String): String = {
    try {
      message match {
        case nginxLogRegex(remoteIp, timeLocal, method, uri, forwardedIp, requestBody) =>
          val log = new JSONObject()
          log.put("tags", new JSONObject().put("method", method).put("product", productLine))
          val time = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss", Locale.ENGLISH).parse(timeLocal)
          log.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time))
          log.put("remoteIp", remoteIp)
          log.put("forwardedIp", if (forwardedIp == "-") "" else forwardedIp)
          if (method == GlobalVariable.GET && uri.contains("?")) {
            for (field <- uri.substring(uri.indexOf("?") + 1).split("&") if field != "") {
              val kv = field.split("=", 2)
              log.put(kv(0), if (kv.length == 2) kv(1) else "")
            }
          } else if (method == GlobalVariable.POST) {
            val body = new JSONObject(unescape(requestBody))
            for (key <- body.keySet()) {
              log.put(key, body.get(key))
            }
          }
          log.toString
        case _ => null
      }
    } catch {
      case e: Exception =>
        logger.info("Decode nginx log failed: {}", e)
        null
    }
  }

  /**
   * nginx writes the request body with '"', '\' and bytes outside printable ASCII as \xHH.
   */
  private def unescape(str: String): String = {
    val bytes = new ByteArrayOutputStream()
    var i = 0
    while (i < str.length) {
      if (str.startsWith("\\x", i) && i + 4 <= str.length) {
        bytes.write(Integer.parseInt(str.substring(i + 2, i + 4), 16))
        i += 4
      } else {
        bytes.write(str.charAt(i))
        i += 1
      }
    }
    new String(bytes.toByteArray, "UTF-8")
  }
}
