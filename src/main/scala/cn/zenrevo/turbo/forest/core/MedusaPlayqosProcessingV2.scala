/*
 * Consumes JSON log records from one or more comma-separated Kafka topics in an endless loop and
 * keeps those whose logType is playqos or liveqos. For each source case inside their jsonLog whose
 * playCode qualifies, it forwards a flattened JSON event to
 * ProcessingFrameSet.medusaPlayqosProcessingFrame. run polls and passes each record to process,
 * which checks the required keys, then processEvent picks the tag and jsonLongProcess unpacks and
 * emits. The consumer belongs to this instance and is closed when run ends.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.atomic.AtomicBoolean

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.{TimeUtils, KafkaConfig}
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.logging.log4j.LogManager
import org.json.JSONObject

class MedusaPlayqosProcessingV2(topic: String, outputTopic: String) extends Runnable {
  private val logger = LogManager.getLogger(this.getClass)
  import collection.JavaConversions._
  /**
   * Checked at the top of every loop pass; once true, run returns and the finally block closes the
   * consumer.
   */
  private val closed: AtomicBoolean = new AtomicBoolean(false)
  private val consumer = new KafkaConsumer[String, String](KafkaConfig.medusaPlayqosConsumerProps)

  /**
   * Poll timeout in milliseconds, kept as a string and converted with toLong on each poll, so a
   * non-numeric setting throws at the first poll and ends run.
   */
  private val pollTime = Context.getString(GlobalKeys.ETL_CONSUMER_HELIOS_POLL_TIME_MS)

  override def run(): Unit = {
    logger.info("------------------thread name:" + Thread.currentThread().getName)
    try {
      while (true) {
        if (closed.get) {
          //closed
          return
        }

        // The topic list is split and subscribed again on every pass; for example "a,b" subscribes
        // to List(a, b).
        val moreTopic = topic.split(",").toList
        consumer.subscribe(moreTopic)
        val records = consumer.poll(pollTime.toLong)
        // The try wraps each record, so bad JSON or a failure in processing skips only that record
        // and polling continues.
        for (record <- records) try {
          val message = record.value()
          if (message != null && message != "") {
            val messageObj: JSONObject = new JSONObject(message)
            val event = new JsonEvent(messageObj)
            process(event,outputTopic)
          } else {
            logger.info("The logs is null! ")
          }
        } catch { case e: Exception => logger.error("The record is skipped, it failed: {}", e) }
      }
    } catch {
      // Any other error ends the thread, and finally still closes the consumer.
      case e: Exception =>
        e.printStackTrace()
        return
      case _: Throwable => println("unknown exception")
    } finally {
      consumer.close()
    }
  }

  // input Event
  def process(event: Event,outputTopic: String) = {
    val jsonObj = event.getBody
    // Events missing any of the three keys are dropped without a log.
    if (jsonObj.has("logType") && jsonObj.has("datetime") && jsonObj.has("jsonLog")) {
      processEvent( jsonObj,outputTopic)
    }
  }

  def processEvent( jsonObj: JSONObject,outputTopic: String) = {
    val logType = jsonObj.getString("logType")
    val datetime = jsonObj.getString("datetime")

    // Only these two log types go on, and the logType string is also used as the array key inside
    // jsonLog.
    if ("playqos" == logType) {
      logger.info("playqos--------------jsonObj:" + jsonObj)
      val jsonlog = jsonObj.getString("jsonLog")
      jsonLongProcess(jsonlog,outputTopic, "playqos", datetime)

    }else if("liveqos" == logType){
      logger.info("liveqos--------------jsonObj:" + jsonObj)
      val jsonlog = jsonObj.getString("jsonLog")
      jsonLongProcess(jsonlog,outputTopic, "liveqos", datetime)
    }
  }

  def jsonLongProcess(jsonLong: String,outputTopic: String, tag: String, datetime: String) = {
    try {
      val jsObj = new JSONObject(jsonLong)
      val resultJson: JSONObject = new JSONObject()

      // The helper must return exactly three elements; any other length throws MatchError, which
      // the catch below turns into a skipped message.
      val Array(logTimestamp, dateMinute, day) = TimeUtils.datetime2DateMinuteAndLogTimestamp(datetime)
      resultJson.put("dateMinute", dateMinute)
      resultJson.put("logTimestamp", logTimestamp)

      resultJson.put("tag", tag)

      val playqosArr = jsObj.optJSONArray(tag)
      if (playqosArr != null && playqosArr.length() > 0) {
        // One resultJson is reused for every entry: videoSource, topic and playCode are
        // overwritten before each emission, while dateMinute, logTimestamp and tag stay the same.
        for (i <- 0 until playqosArr.length()) {
          val playqos = playqosArr.optJSONObject(i)
          // optJSONObject gives null for a non-object entry, so this get throws and the rest of
          // the message is abandoned.
          val videoSource = playqos.get("videoSource")
          resultJson.put("videoSource", videoSource)

          val sourcecases = playqos.optJSONArray("sourcecases")
          if (sourcecases != null && sourcecases.length() > 0) {
            for (w <- 0 until sourcecases.length()) {
              val sourcecase = sourcecases.optJSONObject(w)
              if (sourcecase.has("playCode")) {
                val playCode = sourcecase.get("playCode")
                // get returns a boxed value, so equals(200) matches an Integer 200 but not 200.0
                // or the string "200".
                if(playCode.equals(200) || playCode.equals(-2) || playCode.equals(-3)){
                  resultJson.put("topic",outputTopic)
                  resultJson.put("playCode", playCode)

                  logger.info("----------------resultJson:" + resultJson)
                  val eventResult: Event = new JsonEvent(resultJson)
                  ProcessingFrameSet.medusaPlayqosProcessingFrame.execute(eventResult)
                }
              }

            }
          }
        }
      }
    } catch {
      // Errors here are only printed, and the caller's poll loop keeps running.
      case e: Exception =>
        e.printStackTrace()
        println("jsonLongProcess exception")

    }
  }
}
