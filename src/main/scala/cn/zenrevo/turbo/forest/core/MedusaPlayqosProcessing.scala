/*
 * Consumes comma-separated Kafka topics in a polling loop and parses each non-empty record as
 * JSON. For playqos or liveqos logs, it flattens the nested jsonLog into one event per qualifying
 * sourcecase and hands each to the playqos processing frame. run drives the loop and calls
 * process, which checks the required keys; processEvent picks the tag and jsonLongProcess builds
 * the output. The loop runs while closed is false, and run closes the consumer when it ends.
 */
package cn.zenrevo.turbo.forest.core

import java.util.concurrent.atomic.AtomicBoolean
import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import cn.zenrevo.turbo.forest.utils.{KafkaConfig, TimeUtils}
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.logging.log4j.LogManager
import org.json.JSONObject
import scala.collection.JavaConverters._

/**
  * class MedusaPlayqosProcessing
  * 从KAFKA消费playqos/liveqos日志，解析后交给处理链
  */
class MedusaPlayqosProcessing (topic : String, outputTopic : String) extends Runnable {
  private val logger = LogManager.getLogger(this.getClass)
  private val closed: AtomicBoolean = new AtomicBoolean(false)
  private val consumer: KafkaConsumer[String, String] = new KafkaConsumer(KafkaConfig.medusaPlayqosConsumerProps)
  /**
   * The poll timeout is read as a string and converted with toLong on each poll, so a non-numeric
   * value throws and ends run.
   */
  private val pollTime = Context.getString(GlobalKeys.ETL_CONSUMER_HELIOS_POLL_TIME_MS)

  override def run(): Unit = {
    logger.info("------------------thread name:" + Thread.currentThread().getName)
    try {
      while (!(closed.get())) {
        val more_topic = topic.split(",").toList
        // The topic list is rebuilt and subscribed on every pass; for example, "a,b" yields
        // List(a, b).
        consumer.subscribe(more_topic.asJava)
        val records = consumer.poll(pollTime.toLong)
        for (record <- records.asScala) try {
          val message = record.value()
          if(message != null && !("".equals(message))){
              // A message that is not valid JSON throws, and only this record is skipped.
              val messageObj = new JSONObject(message)
              val event = new JsonEvent(messageObj)
              process(event, outputTopic)
          } else{
              logger.info("The logs is null! ")
          }
        } catch { case e: Exception => logger.error("The record is skipped, it failed: {}", e) }
      }
    }catch {
      case e: Exception =>
        e.printStackTrace()
      // Catches any other Throwable so that the finally block still closes the consumer.
      case _ =>
        println("unknown exception")
    } finally {
      consumer.close()
    }
  }

  def process(event:Event, outputTopic : String) = {
    val jsonObj = event.getBody
    // Records lacking any of the three keys are dropped without logging.
    if (jsonObj.has("logType") &&  jsonObj.has("datetime") &&  jsonObj.has("jsonLog")) {
      processEvent(jsonObj, outputTopic)
    }
  }

  def processEvent(jsonObj: JSONObject, outputTopic : String) = {
    val logType = jsonObj.getString("logType")
    val datetime = jsonObj.getString("datetime")
    if("playqos".equals(logType)){
      logger.info("playqos--------------jsonObj:" + jsonObj)
      val jsonlog = jsonObj.getString("jsonLog")
      jsonLongProcess(jsonlog, outputTopic, "playqos", datetime)
    } else if ("liveqos".equals(logType)){
        logger.info("liveqos--------------jsonObj:" + jsonObj)
        val jsonlog = jsonObj.getString("jsonLog")
        jsonLongProcess(jsonlog, outputTopic, "liveqos", datetime)
    }
  }

  def jsonLongProcess(jsonLong: String, outputTopic:String, tag:String, datetime:String)={
    val resultJson = new JSONObject()
    try{
      val jsObj = new JSONObject(jsonLong)
      // The pattern needs exactly three elements; any other length throws MatchError, which the
      // catch below handles.
      val Array(logTimestamp, dateMinute,dayPart) = TimeUtils.datetime2DateMinuteAndLogTimestamp(datetime)
      resultJson.put("dateMinute", dateMinute)
      resultJson.put("logTimestamp", logTimestamp)
      resultJson.put("tag", tag)
      // The tag doubles as the array key, so liveqos logs read the liveqos array.
      val playqosArr = jsObj.optJSONArray(tag)
      if(playqosArr != null && playqosArr.length() > 0){ //playqos
        for(i <- 0 until playqosArr.length()){
          val playqos = playqosArr.optJSONObject(i)
          // optJSONObject yields null for non-object entries, and get throws on a missing
          // videoSource; either case skips the remaining entries via the catch.
          val videoSource = playqos.get("videoSource")
          resultJson.put("videoSource", videoSource)
          val sourcecases = playqos.optJSONArray("sourcecases")
          if(sourcecases != null && sourcecases.length() > 0){ //sourcecases
            for(w <- 0 until sourcecases.length()) {
              val sourcecase = sourcecases.optJSONObject(w)
              if(sourcecase.has("playCode")){
                val playCode = sourcecase.get("playCode")
                // get returns a boxed value, so only Integer 200, -2 or -3 match; a string "200"
                // does not.
                if(playCode.equals(200) || playCode.equals(-2) || playCode.equals(-3)){
                  // One resultJson is mutated for every match, with videoSource and playCode
                  // overwritten before each execute call.
                  resultJson.put("topic",outputTopic)
                  resultJson.put("playCode",playCode)
                  logger.info("----------------resultJson:" + resultJson)
                  val eventResult = new JsonEvent(resultJson)
                  ProcessingFrameSet.medusaPlayqosProcessingFrame.execute(eventResult)
                }
              }
            }
          }
        }
      }
    }catch {
      case e: Exception =>
        e.printStackTrace()
        println("jsonLongProcess exception")
    }
  }

}
