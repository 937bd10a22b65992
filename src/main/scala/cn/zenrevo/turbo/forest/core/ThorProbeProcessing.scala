/*
 * Drains one old-style Kafka stream on a Runnable, parsing each non-empty message as JSON and
 * passing it as a JsonEvent through process to processEvent. For playqos logs, each playqos entry
 * whose trimmed playCode is not 200 becomes a flat JSON record with the video sid, content type,
 * source, output topic and three time fields derived from uploadTime, sent to
 * ProcessingFrameSet.thorProbeProcessingFrame. The shared GlobalVariable.stop flag is read for
 * every received message and exits the process when set.
 */
package cn.zenrevo.turbo.forest.core

import cn.zenrevo.turbo.forest.global.GlobalVariable
import cn.zenrevo.turbo.forest.utils.TimeUtils
import kafka.consumer.KafkaStream
import org.apache.logging.log4j.LogManager
import org.json.{JSONException, JSONObject}

class ThorProbeProcessing(stream: KafkaStream[Array[Byte], Array[Byte]],
                          threadInfo: Int, outputTopic: String) extends Runnable  {

  private val logger = LogManager.getLogger(this.getClass)

  override def run(): Unit = {
    val it = stream.iterator()
    while (it.hasNext()) {
      // A null payload maps to null and is skipped below; bytes are decoded with the platform
      // default charset.
      val message = Option(it.next().message()).map(new String(_)).orNull
      // The stop flag is read once per received message; when set, the JVM exits with status -1
      // and the rest of the stream is not read.
      if (GlobalVariable.stop) {
        System.exit(-1)
      } else {
        try {
          if (message != null && message != "") {
            val messageObj = new JSONObject(message)
            val event = new JsonEvent(messageObj)
            process(event, outputTopic)
          }
        } catch {
          case e: JSONException =>
            logger.info("JSONException: " + e)
          case e: Exception =>
            logger.info("Unknown Exception: " + e)
        }
      }
    }
  }

  def process(event: Event, outputTopic: String): Unit = {
    val jsonObj = event.getBody
    if(jsonObj.has("logType")) {
      processEvent(jsonObj, outputTopic)
    }
  }

  def processEvent(jsonObj: JSONObject, outputTopic: String): Unit = {
    /**
      * 通过jsonObj获得 logType字段,解析出 playqos
      */
    val logType = jsonObj.getString("logType")
    logType match {
      case "playqos" => {
        val jsonlog = jsonObj.getString("jsonlog")
        val logJson = new JSONObject(jsonlog)
        val uploadTime = logJson.getString("uploadTime")
        val formatTime = TimeUtils.getFormatTime(uploadTime)
        // getFormatTime must return exactly three elements; any other length throws MatchError,
        // which the generic Exception catch in run logs before moving to the next message.
        val (logTimestamp,datetime,day) = formatTime match {
          case Array(logTimestamp,datetime,day) => (logTimestamp,datetime,day)
        }
        logger.info("uploadTime : " + uploadTime + " logTimestamp : " + logTimestamp + " datetime : " + datetime + " day : " + day)
        val sid = logJson.getString("videoSid")
        val contentType = logJson.getString("contentType")
        val playqosArray = logJson.getJSONArray("playqos")
        for (i <- 0 until playqosArray.length()) {
          val body = playqosArray.getJSONObject(i)
          val source = body.getString("videoSource")
          val playCode = body.getString("playCode").trim
          // playCode is trimmed first, so " 200 " counts as success; for example, entries with
          // codes 200 and 404 emit one record, carrying the 404 entry's source.
          if (playCode != "200") {
            val resultJson = new JSONObject()
            resultJson.put("sid", sid)
            resultJson.put("contentType", contentType)
            resultJson.put("source", source)
            resultJson.put("topic", outputTopic)
            resultJson.put("logTimestamp", logTimestamp)
            resultJson.put("datetime", datetime)
            resultJson.put("day", day)
            val eventResult = new JsonEvent(resultJson)
            ProcessingFrameSet.thorProbeProcessingFrame.execute(eventResult)
          }
        }
      }
      case _ =>
    }
  }
}
