package cn.zenrevo.turbo.forest.core

import kafka.consumer.KafkaStream

class LogProcessingTest(stream: KafkaStream[Array[Byte], Array[Byte]], threadInfo: Int) extends Runnable{
  override def run(): Unit = {
    val it = stream.iterator()
    while (it.hasNext()){
      val messageAndMetadata = it.next()
      // Bytes decode with the platform default charset; only the key is printed, one line per
      // message, and "null" for a message without a key.
      val msg = Option(messageAndMetadata.message()).map(new String(_)).orNull
      val topic = new String(messageAndMetadata.topic)
      val key = Option(messageAndMetadata.key()).map(new String(_)).orNull
      println(key)
    }
  }
}
