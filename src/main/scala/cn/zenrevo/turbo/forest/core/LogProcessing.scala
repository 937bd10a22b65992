/*
 * Runnable that drains one old-API Kafka stream and routes each message, parsed as JSON, by the
 * product and method in its tags object to one of four processing frames in ProcessingFrameSet,
 * tagging the event with method, product and the output topic as headers. Bad JSON and other
 * failures are logged and only that message is dropped.
 */
package cn.zenrevo.turbo.forest.core

import cn.zenrevo.turbo.forest.global.GlobalVariable
import kafka.consumer.KafkaStream
import org.apache.logging.log4j.LogManager
import org.json.{JSONException, JSONObject}

class LogProcessing(stream: KafkaStream[Array[Byte], Array[Byte]], threadInfo: Int, outputTopic: String) extends Runnable {
  private val logger = LogManager.getLogger(this.getClass)

  override def run(): Unit = {
    println("==================================")
    println(Thread.currentThread().getName)
    println("**********************************")
    val it = stream.iterator()
    while (it.hasNext()) {
      // A null payload becomes null here and takes the logged empty branch below.
      val message = Option(it.next().message()).map(new String(_)).orNull
      // The stop flag is read only after a message arrives, and then the whole JVM exits.
      if (GlobalVariable.stop == true) {
        System.exit(-1)
      }else {
        try {
              if (message != null && message != "") {
                val messageObj = new JSONObject(message)
                // A message without a tags object throws JSONException here, which is caught
                // below.
                val tagsObj = messageObj.getJSONObject("tags")
                val method = tagsObj.optString("method")
                val product = tagsObj.optString("product")
                val event = new JsonEvent(messageObj)
                event.setHeader("method", method)
                event.setHeader("product", product)
                event.setHeader("topic", this.outputTopic)
                // Other pairs, such as product medusa with method PUT, match no branch and are
                // dropped without a log line.
                if (product == "medusa") {
                  if (method == "GET") {
                    ProcessingFrameSet.medusaGetProcessingFrame.execute(event)
                  }
                  else if (method == "POST") {
                    ProcessingFrameSet.medusaPostProcessingFrame.execute(event)
                  }
                }
                else if (product == "helios") {
                  if (method == "GET") {
                    ProcessingFrameSet.heliosGetProcessingFrame.execute(event)
                  }
                  else if (method == "POST") {
                    ProcessingFrameSet.heliosPostProcessingFrame.execute(event)
                  }
                }
              } else {
                logger.info("The logs is null! ")
              }
        } catch {
          case e1: JSONException =>
            logger.info("JSONException: " + e1)
          case e: Exception =>
            logger.info("Unknown Exception: " + e);

        }
      }
    }
  }
}
