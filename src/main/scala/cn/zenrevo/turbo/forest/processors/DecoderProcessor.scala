package cn.zenrevo.turbo.forest.processors

import java.net.URLDecoder

import cn.zenrevo.turbo.forest.core.{Event, Processor}
import cn.zenrevo.turbo.forest.global.{GlobalVariable, LogKeys}
import cn.zenrevo.turbo.forest.utils.{EventHeadersUtil, ExceptionUtil}
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

class DecoderProcessor extends Processor {
  private val logger = LogManager.getLogger(this.getClass)
  /**
   * Matches a run of digits directly followed by a '%' that starts no escape, such as "50%" in
   * "up 50%" (but not "7%8C" in "%E7%8C%AB").
   */
  private val re = "([0-9]+)(%)(?![0-9A-Fa-f]{2})".r

  override def init(): Unit = {}

  override def process(event: Event): Unit = {
    logger.info("Begin process decoder processor:{}", System.currentTimeMillis())
    val logBody = event.getBody
    val requestMethod = EventHeadersUtil.getHeaderContent(event, "method")
    if (logBody == null) {
      logger.error("The logs is null! ")
      ExceptionUtil.dealException(event, GlobalVariable.NULL_LOG, GlobalVariable.LOG_DECODER_PROCESSOR, GlobalVariable.NULL_LOG, false)
    } else {
      try {
        if (requestMethod == GlobalVariable.GET) {
          decoderUrl(logBody)
        } else if (requestMethod == GlobalVariable.POST) {
          val logs = logBody.optJSONArray(LogKeys.LOG_POST_LOGS)
          if (logs != null) {
            for (i <- 0 until logs.length()) {
              val log = logs.optJSONObject(i)
              decoderUrl(log)
            }
          }
        }
      } catch {
        // A failure on one POST entry stops the loop, and earlier entries keep their decoded
        // values.
        case e: Exception =>
          logger.error("Decode Processor is failed, {}", e)
          logger.error(logBody)
          ExceptionUtil.dealException(event, GlobalVariable.LOG_DECODER_FAULT, GlobalVariable.LOG_DECODER_PROCESSOR, GlobalVariable.LOG_DECODER_FAULT)
      }
    }
  }

  override def destroy(): Unit = {

  }

  def decoderUrl(json: JSONObject): Unit = {
    import scala.collection.JavaConversions._
    for (key <- json.keys()) {
      // optString turns numbers and booleans into their text form, so every value is written back
      // as a String after decoding.
      var value = json.optString(key)
      if (value.contains("%")) {
        re.findFirstMatchIn(value) match {
          case Some(_) => {
            // URLDecoder throws on a '%' not followed by two hex digits, so "50%" is rewritten as
            // "百分之50" (each number keeps its own digits) before decoding.
            value = re.replaceAllIn(value, "百分之$1")
            var decodeValue = URLDecoder.decode(value, "utf-8");
            json.put(key, decodeValue)
          }
          case None =>
            // With no digit before such a '%', every '%' that starts no escape is dropped, so
            // "a%b" decodes to "ab" and "a%20b" to "a b".
            value = value.replaceAll("(%)(?![0-9A-Fa-f]{2})", "")
            var decodeValue = URLDecoder.decode(value, "utf-8");
            json.put(key, decodeValue)
        }
      } else {
        var decodeValue = URLDecoder.decode(value, "utf-8");
        json.put(key, decodeValue)
      }
    }
  }
}
