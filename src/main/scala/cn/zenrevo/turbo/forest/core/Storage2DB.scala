/*
 * Reads messages from an old high-level consumer stream, decodes each message as text and tries to
 * parse it as JSON. It logs the text, or the parse failure. When the global stop flag is set, the
 * whole JVM exits.
 */
package cn.zenrevo.turbo.forest.core

import kafka.consumer.KafkaStream
import cn.zenrevo.turbo.forest.global.GlobalVariable
import org.apache.logging.log4j.LogManager
import org.json.{JSONException, JSONObject}

class Storage2DB(stream: KafkaStream[Array[Byte], Array[Byte]], threadInfo: Int) extends Runnable {

  private val logger = LogManager.getLogger(this.getClass)

  override def run(): Unit = {
    val it = stream.iterator()
    val kudu = null
    while (it.hasNext()){
      val messageAndMetadata = it.next()
      // A null payload stays null, so the JSONObject constructor then fails and is logged by the
      // generic catch. Bytes are decoded with the platform default charset.
      val value: String = Option(messageAndMetadata.message()).map(new String(_)).orNull
      val topics: String = new String(messageAndMetadata.topic)
      val headers = Map(
        "topic" -> topics,
        "isDecryption" -> true
      )
      // The flag is checked only after a message arrives, so the stop takes effect on the next
      // message, with exit code -1.
      if(GlobalVariable.stop){
        System.exit(-1)
      }else{
        try {
          val jsonObject = new JSONObject(value)
          logger.info("Name: {}", value)
        }catch {
          case e: JSONException=> logger.info("JSONException: " + e)
          case e: Exception => logger.info("Unknown Exception: " + e)
        }
      }
    }
  }

}
