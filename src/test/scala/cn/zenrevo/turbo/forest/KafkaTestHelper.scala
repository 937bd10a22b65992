package cn.zenrevo.turbo.forest

import java.io.{ByteArrayOutputStream, File, FileInputStream, PrintStream}
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.{Arrays, Properties, UUID}

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import kafka.server.{KafkaServer, KafkaConfig => BrokerConfig}
import org.apache.commons.codec.digest.DigestUtils
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.zookeeper.server.{ServerCnxnFactory, ZooKeeperServer}
import org.json.{JSONArray, JSONObject}

import scala.collection.JavaConversions._

/**
 * Starts ZooKeeper and one Kafka broker in this JVM on the ports conf/forest.properties names,
 * and feeds and reads topics for the tests.
 */
object KafkaTestHelper {

  private val bootstrap = Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER)

  /** Everything written to System.out after the first use (the console log follows System.out). */
  lazy val stdout: ByteArrayOutputStream = {
    val buffer = new ByteArrayOutputStream()
    System.setOut(new PrintStream(buffer, true))
    Console.setOut(System.out)
    buffer
  }

  lazy val start: Unit = {
    val dir = Files.createTempDirectory("forest-test").toFile
    val zkConnect = Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_CONNECT)
    val zkPort = zkConnect.split(":")(1).toInt
    val zookeeper = new ZooKeeperServer(new File(dir, "zookeeper"), new File(dir, "zookeeper"), 2000)
    ServerCnxnFactory.createFactory(new InetSocketAddress("localhost", zkPort), 100).startup(zookeeper)
    val props = new Properties()
    props.load(new FileInputStream("../conf/server.properties"))
    props.put("zookeeper.connect", zkConnect)
    props.put("listeners", "PLAINTEXT://" + bootstrap)
    props.put("log.dirs", new File(dir, "kafka").getPath)
    new KafkaServer(BrokerConfig.fromProps(props)).startup()
  }

  private lazy val producer = {
    start
    val props = new Properties()
    props.put("bootstrap.servers", bootstrap)
    props.put("key.serializer", Context.getString(GlobalKeys.FOREST_KEY_SERIALIZER))
    props.put("value.serializer", Context.getString(GlobalKeys.FOREST_VALUE_SERIALIZER))
    new KafkaProducer[String, String](props)
  }

  def produce(topic: String, value: String, key: String = null): Unit =
    producer.send(new ProducerRecord[String, String](topic, key, value)).get()

  /** The values on the topic from its beginning, read until done holds or timeoutMs passes. */
  def read(topic: String, timeoutMs: Long = 30000)(done: Seq[String] => Boolean): Seq[String] = {
    start
    val props = new Properties()
    props.put("bootstrap.servers", bootstrap)
    props.put("group.id", "test-" + UUID.randomUUID())
    props.put("auto.offset.reset", "earliest")
    props.put("key.deserializer", Context.getString(GlobalKeys.FOREST_KEY_DESERIALIZER))
    props.put("value.deserializer", Context.getString(GlobalKeys.FOREST_VALUE_DESERIALIZER))
    val consumer = new KafkaConsumer[String, String](props)
    consumer.subscribe(Arrays.asList(topic))
    var values = Vector[String]()
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done(values) && System.currentTimeMillis() < deadline) {
      values ++= consumer.poll(500).map(_.value())
    }
    consumer.close()
    values
  }

  /** Feeds record until seen holds: the program has joined and processes what comes next. */
  def feedUntil(inputTopic: String, record: String, key: String = null)(seen: => Boolean): Unit = {
    val deadline = System.currentTimeMillis() + 90000
    while (!seen) {
      assert(System.currentTimeMillis() < deadline, "the program never processed " + record)
      produce(inputTopic, record, key)
      Thread.sleep(2000)
    }
  }

  /** Feeds record until something reaches outputTopic (the program has joined), and gives what came out first. */
  def feedUntilOut(inputTopic: String, record: String, outputTopic: String): JSONObject = {
    var out = Seq[String]()
    feedUntil(inputTopic, record) { out = read(outputTopic, 1000)(_.nonEmpty); out.nonEmpty }
    new JSONObject(out.head)
  }

  /** A client POST log whose md5 checks against the key in LogVerificationProcessor. */
  def postLog(product: String, baseInfo: JSONObject, logs: JSONArray, md5: String = null): JSONObject = {
    val ts = 1765708000000L
    val verification = DigestUtils.md5Hex(s"$ts$baseInfo$logs" + "YOUR_VERIFICATION_KEY")
    new JSONObject().put("tags", new JSONObject().put("product", product).put("method", "POST"))
      .put("datetime", "2026-12-14 10:44:19").put("remoteIp", "127.0.0.1").put("forwardedIp", "")
      .put("md5", if (md5 == null) verification else md5).put("ts", ts).put("version", "01")
      .put("baseInfo", baseInfo.toString).put("logs", logs.toString)
  }

  /** A GET log as the clients send it. */
  def getLog(product: String, fields: (String, Any)*): JSONObject = {
    val log = new JSONObject().put("tags", new JSONObject().put("product", product).put("method", "GET"))
      .put("datetime", "2026-12-14 10:44:19").put("remoteIp", "127.0.0.1").put("forwardedIp", "")
    fields.foreach(f => log.put(f._1, f._2))
    log
  }

  /** A line of the nginx log_format forest; the body escaped as nginx writes it. */
  def nginxLine(method: String, uri: String, body: String = "-"): String = {
    val escaped = body.getBytes("UTF-8").map(b =>
      if (b == '"' || b == '\\' || b < 32 || b > 126) f"\\x${b & 0xff}%02X" else b.toChar.toString).mkString
    s"""10.0.0.9 - - [14/Dec/2026:10:44:19 +0800] "$method $uri HTTP/1.1" 200 2 "-" "okhttp/3.4" "1.2.3.4, 10.0.0.1" "$escaped""""
  }

  def message(log: Any): String = new JSONObject().put("message", log.toString).toString
}
