/*
 * Runs one KafkaConsumer per instance on a Runnable: it subscribes to the input topic, polls with
 * a configured timeout, and routes each non-empty string record through process to processEvent.
 * The playqos handling matches ThorProbeProcessing, emitting one record per entry with a non-200
 * playCode to ProcessingFrameSet.thorProbeProcessingFrame, but failures are caught per record and
 * per event so polling continues. The consumer is built in the constructor, and KafkaConsumer is
 * not thread-safe, so each instance should be run by a single thread; the consumer is closed when
 * run exits.
 */
package cn.zenrevo.turbo.forest.core

import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.{KafkaConfig, TimeUtils}
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

class ThorProbeProcessing2(topic: String, outputTopic: String) extends Runnable  {

  private val logger = LogManager.getLogger(this.getClass)

  /**
   * Checked before each poll; once true, run returns and the finally block closes the consumer.
   */
  private val closed = new AtomicBoolean(false)

  private val consumer = new KafkaConsumer[String, String](KafkaConfig.thorProbeConsumerProps)

  private val pollTime : String = Context.getString(GlobalKeys.ETL_CONSUMER_HELIOS_POLL_TIME_MS)

  override def run(): Unit = {
    try{
      while (true){
        if (closed.get()) {
          return
        }
        // Runs on every loop pass with the same single topic, replacing the subscription with an
        // identical one.
        consumer.subscribe(Arrays.asList(topic))
        // pollTime is a millisecond value read from config as text; a non-numeric value throws
        // here, ending the loop and closing the consumer.
        val records = consumer.poll(pollTime.toLong)
        import scala.collection.JavaConversions._
        // The try wraps each record on its own, so one failing record is logged and the rest of
        // the batch is still processed.
        for (record <- records) try {
          val message = record.value()
          if (message != null && message != "") {
            // A JSON parse failure here is outside the try in process; the catch below skips
            // only this record.
            val messageObj = new JSONObject(message)
            val event = new JsonEvent(messageObj)
            process(event, outputTopic)
          }else {
            logger.info("The logs is null! ")
          }
        } catch { case e: Exception => logger.error("The record is skipped, it failed: {}", e) }
      }
    }catch {
      case e : Exception => {
        e.printStackTrace()
      }
      // Reached only for Throwables that are not Exceptions, such as Errors; finally still closes
      // the consumer.
      case _ =>{
        println("unknown exception")
      }
    }finally {
      consumer.close()
    }
  }

  def process(event: Event, outputTopic: String): Unit = {
    val jsonObj = event.getBody
    if(jsonObj.has("logType")) {
      try {
        processEvent(jsonObj, outputTopic)
      }catch {
        // Missing fields, an unparsable nested jsonlog, or a MatchError from the time split are
        // logged here, and the event is dropped.
        case e: Exception => logger.info("数据解析异常 ......, {}" ,e)
      }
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
        // getFormatTime must yield exactly three parts, bound to timestamp, datetime and day in
        // that order.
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
