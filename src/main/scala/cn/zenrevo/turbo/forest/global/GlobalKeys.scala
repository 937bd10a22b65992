/*
 * Holds the pipeline's shared constants. Most are dotted name strings shaped like configuration
 * keys, grouped by concern: processor chains per product line, Kafka consumer and producer
 * settings, topic names and consumer group IDs. A few, such as ETL_RUNNING, ETL_POLL_TIME and the
 * product-line names, are plain values rather than names. Any code that reads a setting by one of
 * these strings depends on the exact text, so editing a string changes which entry is read.
 */
package cn.zenrevo.turbo.forest.global

object GlobalKeys {

  val DO_NEXT_LINK="forest.do_next_link"

  val DO_NEXT_PROCESSOR = "forest.do_next_processor"
  /**
   * CHAIN_KEY is the generic chain name. The keys below add a product line plus "get" or "post" to
   * the string, giving one chain name per combination.
   */
  val CHAIN_KEY = "forest.processor.chain"

  val CHAIN_KEY_MEDUSA_GET = "medusa.get.processor.chain"
  val CHAIN_KEY_MEDUSA_POST="medusa.post.processor.chain"
  val CHAIN_KEY_HELIOS_GET = "helios.get.processor.chain"
  val CHAIN_KEY_HELIOS_POST="helios.post.processor.chain"

  /**
   * These constants hold only the names under which a verification version and key are stored, not
   * the values themselves.
   */
  val LOG_VERIFICATION_VERSION ="log.verification.version"
  val LOV_VERIFICATION_KEY = "log.verification.key"

  val FOREST_NONEED_PROCESS_LOG = "forest.noneed.process.log"

  val FORMATTING_PROCESSOR_LONGTYPE_KEY = "formattingprocessor.longtype.key"

  /**
   * These four are camelCase labels, not dotted keys, and the constant name can differ from its
   * text: NULL_LOG holds "emptyLog", so searching for one will not find the other.
   */
  val NULL_LOG = "emptyLog"

  val ACTIVITY_LOG = "activityLog"

  val PROCESS_FAULT = "processFault"

  val LOG_VERIFICATION_FAULT="logVerificationFault"

  /**
   * These names use a "forest." prefix in front of Kafka client setting names, which keeps them
   * apart from unprefixed keys with the same suffix.
   */
  val FOREST_BOOTSTRAP_SERVER = "forest.bootstrap.servers"
  val FOREST_ENABLE_AUTO_COMMIT = "forest.enable.auto.commit"
  val FOREST_KEY_DESERIALIZER = "forest.key.deserializer"
  val FOREST_VALUE_DESERIALIZER = "forest.value.deserializer"

  val FOREST_KEY_SERIALIZER = "forest.key.serializer"
  val FOREST_VALUE_SERIALIZER = "forest.value.serializer"

  val ETL_CONSUMER_AUTO_COMMIT_INTERVAL_MS = "etl.consumer.auto.commit.interval.ms"
  val ETL_CONSUMER_SESSION_TIMEOUT_MS = "etl.consumer.session.timeout.ms"

  val ETL_CONSUMER_GROUP_ID = "etl.consumer.group.id"
  val ETL_MEDUSA_CONSUMER_GROUP_ID = "etl.consumer.medusa.group.id"

  val ETL_CONSUMER_MAX_POLL_RECORDS = "etl.consumer.max.poll.records"
  val ETL_CONSUMER_HELIOS_POLL_TIME_MS = "etl.consumer.helios.poll.time.ms"

  /**
   * These are fixed values, a Boolean and an Int, not key names. Because they are vals in an
   * object, a check against ETL_RUNNING always sees true.
   */
  val ETL_RUNNING = true
  val ETL_POLL_TIME = 100

  val DATA_STORAGE_CONSUMER_AUTO_COMMIT_INTERVAL_MS = "data.storage.consumer.auto.commit.interval.ms"
  val DATA_STORAGE_CONSUMER_GROUP_ID = "data.storage.consumer.group.id"
  val DATA_STORAGE_CONSUMER_SESSION_TIMEOUT_MS = "data.storage.consumer.session.timeout.ms"

  /**
   * This producer group uses the "write2kafka." prefix, while the group further down uses
   * "w2kafka.". As a result, WRITE2KAFKA_ACKS and WRITE2KAFKA_REQUEST_ACKS name different strings.
   */
  val WRITE2KAFKA_ACKS = "write2kafka.acks"
  val WRITE2KAFKA_RETRIES = "write2kafka.retries"
  val WRITE2KAFKA_BATCH_SIZE = "write2kafka.batch.size"
  val WRITE2KAFKA_LINGER_MS = "write2kafka.linger.ms"
  val WRITE2KAFKA_BUFFER_MEMORY = "write2kafka.buffer.memory"

  val KAFKA_ZOOKEEPER_CONNECT="kafka.zookeeper.connect"
  val KAFKA_METADATA_BROKER_LIST="kafka.metadata.broker.list"
  val KAFKA_ZOOKEEPER_SESSION_TIMEOUT_MS="kafka.zookeeper.seesion.timeout.ms"
  val KAFKA_ZOOKEEPER_SYNC_TIME_MS="kafka.zookeeper.sync.time.ms"
  val KAFKA_ZOOKEEPER_REBALANCE_MAX_RETRIES="kafka.zookeeper.rebalance.max.retries"
  val KAFKA_ZOOKEEPER_REBLANCE_BACKOFF_MS="kafka.zookeeper.rebalance.backoff.ms"

  val ETL_CONSUMER_THREAD_NUM="etl.consumer.thread.num"

  /**
   * Each product line has a production key and a test key for its input and output topics, told
   * apart only by ".test." in the string.
   */
  val MEDUSA_ETL_CONSUMER_TOPICS="medusa.etl.consumer.topic"
  val MEDUSA_TEST_ETL_CONSUMER_TOPICS="medusa.test.etl.consumer.topic"
  val HELIOS_ETL_CONSUMER_TOPICS="helios.etl.consumer.topic"
  val HELIOS_TEST_ETL_CONSUMER_TOPICS="helios.test.etl.consumer.topic"

  val MEDUSA_ETL_OUT_TOPIC="medusa.etl.out.topic"
  val MEDUSA_TEST_ETL_OUT_TOPIC="medusa.test.etl.out.topic"
  val HELIOS_ETL_OUT_TOPIC="helios.etl.out.topic"
  val HELIOS_TEST_ETL_OUT_TOPIC="helios.test.etl.out.topic"

  val CHAIN_KEY_THOR_PROBE = "thor.probe.processor.chain"

  val THOR_PROBE_CONSUMER_INPUT_TOPICS="thor.probe.consumer.input.topic"
  val THOR_PROBE_OUT_TOPIC="thor.probe.out.topic"
  val THOR_PROBE_CONSUMER_GROUP_ID="thor.probe.consumer.group.id"

  /**
   * This broker-list name is the plain KAFKA_METADATA_BROKER_LIST string with ".kylin" appended,
   * so the two are looked up separately.
   */
  val KAFKA_METADATA_BROKER_LIST_KYLIN ="kafka.metadata.broker.list.kylin"
  //ds consumer
  val DS_CONSMER_THREAD_NUM="ds.consumer.thread.num"
  val DS_CONSUMER_FOREST_TOPIC="ds.consumer.topics"

  //write to kafka config
  val WRITE2KAFKA_SERIALIZER_CLASS = "w2kafka.producer.serializer.class"
  val WRITE2KAFKA_PARTITIONER_CLASS= "w2kafka.producer.partitioner.class"
  val WRITE2KAFKA_REQUEST_ACKS= "w2kafka.request.acks"

  //medusa playqos consumer
  val MEDUSA_PLAYQOS_CONSUMER_INPUT_TOPICS="medusa.playqos.consumer.input.topic"
  val MEDUSA_PLAYQOS_OUT_TOPIC="medusa.playqos.out.topic"
  val MEDUSA_PLAYQOS_CONSUMER_GROUP_ID="medusa.playqos.consumer.group.id"

  val CHAIN_KEY_MEDUSA_PLAYQOS="medusa.playqos.processor.chain"

  //nginx medusa_log
  val NGINX_MEDUSA_ETL_CONSUMER_TOPICS="nginx.medusa.etl.consumer.topic"
  val NGINX_MEDUSA_ETL_OUT_TOPIC="nginx.medusa.etl.out.topic"
  val NGINX_MEDUSA_ETL_CONSUMER_THREAD_NUM="nginx.medusa.etl.consumer.thread.num"
  val NGINX_ETL_CONSUMER_MEDUSA_POLL_TIME_MS = "nginx.etl.consumer.medusa.poll.time.ms"
  val NGINX_ETL_MEDUSA_CONSUMER_GROUP_ID = "nginx.etl.consumer.medusa.group.id"
  /**
   * This is a plain value, and it equals the first segment of the medusa-prefixed keys, for
   * example "medusa" in "medusa.get.processor.chain".
   */
  val MEDUSA_PRODUCT_LINE="medusa"
  val CRASH_KEY="CRASH_KEY_PLACEHOLDER"

  //nginx helios_log
  val NGINX_HELIOS_ETL_CONSUMER_TOPICS="nginx.helios.etl.consumer.topic"
  val NGINX_HELIOS_ETL_OUT_TOPIC="nginx.helios.etl.out.topic"
  val NGINX_HELIOS_ETL_CONSUMER_THREAD_NUM="nginx.helios.etl.consumer.thread.num"
  val NGINX_ETL_CONSUMER_HELIOS_POLL_TIME_MS = "nginx.etl.consumer.helios.poll.time.ms"
  val NGINX_ETL_HELIOS_CONSUMER_GROUP_ID = "nginx.etl.consumer.helios.group.id"
  val HELIOS_PRODUCT_LINE="helios"

  //medusa playqos consumer v2
  val MEDUSA_PLAYQOS_CONSUMER_INPUT_TOPICS_V2="medusa.playqos.consumer.input.topic.v2"
  val MEDUSA_PLAYQOS_OUT_TOPIC_V2="medusa.playqos.out.topic.v2"
  val MEDUSA_PLAYQOS_CONSUMER_GROUP_ID_V2="medusa.playqos.consumer.group.id.v2"

}
