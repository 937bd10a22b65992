/*
 * Builds the Kafka client settings used elsewhere, as Properties objects that are filled once and
 * then shared. Almost every value is read through Context.getString under a GlobalKeys key, and
 * only a few settings are written in as literals here. Three shapes recur: new-API consumer
 * settings that differ only in group.id, new-API producer settings that are identical across
 * fields, and ZooKeeper-style consumer and broker-list producer settings that use the older key
 * names. Each val holds one mutable Properties instance, so a caller that edits it changes it for
 * every later reader of that field.
 */
package cn.zenrevo.turbo.forest.utils

import java.util.Properties

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.apache.logging.log4j.LogManager

/**
 * Scala evaluates every val below in declaration order the first time this object is referenced.
 * Every key any field reads must therefore already be in Context at that moment, even for fields
 * the caller never uses.
 */
object KafkaConfig {

  private val logger = LogManager.getLogger(this.getClass)

  /**
   * Consumer settings for the bootstrap-server client. Consumers sharing the group.id read from
   * ETL_CONSUMER_GROUP_ID split a topic's partitions among themselves.
   */
  val etlConsumerNewProps: Properties = {
    val props = new Properties()
    props.put("bootstrap.servers", Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER))
    // This is passed as a string, and Kafka parses it as a boolean. The auto.commit.interval.ms on
    // the following lines only has an effect when this resolves to true.
    props.put("enable.auto.commit", Context.getString(GlobalKeys.FOREST_ENABLE_AUTO_COMMIT))
    props.put("key.deserializer", Context.getString(GlobalKeys.FOREST_KEY_DESERIALIZER))
    props.put("value.deserializer", Context.getString(GlobalKeys.FOREST_VALUE_DESERIALIZER))
    props.put("auto.commit.interval.ms", Context.getString(GlobalKeys.ETL_CONSUMER_AUTO_COMMIT_INTERVAL_MS))
    props.put("session.timeout.ms", Context.getString(GlobalKeys.ETL_CONSUMER_SESSION_TIMEOUT_MS))
    props.put("group.id", Context.getString(GlobalKeys.ETL_CONSUMER_GROUP_ID))
    // Caps how many records one poll call returns. The rest stay fetched or pending for the next
    // poll.
    props.put("max.poll.records", Context.getString(GlobalKeys.ETL_CONSUMER_MAX_POLL_RECORDS))
    // The strategy is fixed here rather than configured. RangeAssignor gives each consumer a
    // contiguous block per topic: with 5 partitions and 2 consumers, the first gets 0–2 and the
    // second gets 3–4.
    props.put("partition.assignment.strategy", "org.apache.kafka.clients.consumer.RangeAssignor")
    props
  }

  /**
   * This matches etlConsumerNewProps except for the group.id key. A different group keeps its own
   * committed offsets, so it receives every message independently of the ETL group.
   */
  val etlMedusaConsumerNewProps: Properties = {
    val props = new Properties()
    props.put("bootstrap.servers", Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER))
    props.put("enable.auto.commit", Context.getString(GlobalKeys.FOREST_ENABLE_AUTO_COMMIT))
    props.put("key.deserializer", Context.getString(GlobalKeys.FOREST_KEY_DESERIALIZER))
    props.put("value.deserializer", Context.getString(GlobalKeys.FOREST_VALUE_DESERIALIZER))
    props.put("auto.commit.interval.ms", Context.getString(GlobalKeys.ETL_CONSUMER_AUTO_COMMIT_INTERVAL_MS))
    props.put("session.timeout.ms", Context.getString(GlobalKeys.ETL_CONSUMER_SESSION_TIMEOUT_MS))
    props.put("group.id", Context.getString(GlobalKeys.ETL_MEDUSA_CONSUMER_GROUP_ID))
    props.put("max.poll.records", Context.getString(GlobalKeys.ETL_CONSUMER_MAX_POLL_RECORDS))
    props.put("partition.assignment.strategy", "org.apache.kafka.clients.consumer.RangeAssignor")
    props
  }

  /**
   * Producer settings for the bootstrap-server client. batch.size bounds the bytes per partition
   * batch, and linger.ms is how long a send may wait to fill one. buffer.memory caps the total
   * unsent bytes held by the producer.
   */
  val write2KafkaNewProps: Properties = {
    val props = new Properties()
    props.put("bootstrap.servers", Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER))
    // acks is read as a string. Kafka accepts values such as 0, 1 or all here, which set how many
    // broker acknowledgements a send waits for.
    props.put("acks", Context.getString(GlobalKeys.WRITE2KAFKA_ACKS))
    props.put("retries", Context.getString(GlobalKeys.WRITE2KAFKA_RETRIES))
    props.put("batch.size", Context.getString(GlobalKeys.WRITE2KAFKA_BATCH_SIZE))
    props.put("linger.ms", Context.getString(GlobalKeys.WRITE2KAFKA_LINGER_MS))
    props.put("buffer.memory", Context.getString(GlobalKeys.WRITE2KAFKA_BUFFER_MEMORY))
    props.put("key.serializer", Context.getString(GlobalKeys.FOREST_KEY_SERIALIZER))
    props.put("value.serializer", Context.getString(GlobalKeys.FOREST_VALUE_SERIALIZER))
    props
  }

  // producer settings in the broker-list style of the old producer API
  val write2KafkaProps: Properties = {
    val props = new Properties()
    props.put("metadata.broker.list", Context.getString(GlobalKeys.KAFKA_METADATA_BROKER_LIST))
    props.put("serializer.class", Context.getString(GlobalKeys.WRITE2KAFKA_SERIALIZER_CLASS))
    props.put("partitioner.class", Context.getString(GlobalKeys.WRITE2KAFKA_PARTITIONER_CLASS))
    props.put("request.required.acks", Context.getString(GlobalKeys.WRITE2KAFKA_REQUEST_ACKS))
    // Unlike the configured keys above, these four settings are fixed. The producer queues
    // messages and sends them in batches of up to 2000, compresses them with snappy, and refreshes
    // topic metadata every 60000 ms, which is one minute.
    props.put("producer.type", "async")
    props.put("batch.num.messages", "2000")
    props.put("compression.codec", "snappy")
    props.put("topic.metadata.refresh.interval.ms", "60000")
    props
  }

  // zookeeper-based consumer settings
  val etlConsumerProps: Properties = {
    // ZooKeeper-connected consumer settings. The group.id comes from the same
    // ETL_CONSUMER_GROUP_ID key that etlConsumerNewProps uses.
    val props = new Properties()
    props.put("zookeeper.connect", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_CONNECT))
    props.put("zookeeper.session.timeout.ms", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_SESSION_TIMEOUT_MS))
    props.put("zookeeper.sync.time.ms", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_SYNC_TIME_MS))
    // rebalance.max.retries and rebalance.backoff.ms together bound how long a rebalance keeps
    // retrying. For example, 4 retries with a 2000 ms backoff allow about 8 seconds.
    props.put("rebalance.max.retries", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_REBALANCE_MAX_RETRIES))
    props.put("rebalance.backoff.ms", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_REBLANCE_BACKOFF_MS))
    props.put("auto.commit.interval.ms", Context.getString(GlobalKeys.ETL_CONSUMER_AUTO_COMMIT_INTERVAL_MS))
    props.put("group.id", Context.getString(GlobalKeys.ETL_CONSUMER_GROUP_ID))
    props
  }


  /**
   * The keys are identical to write2KafkaNewProps, but this is a separate Properties instance.
   * Editing one therefore does not affect the other.
   */
  val thorProbewrite2KafkaProps: Properties = {
    val props = new Properties()
    props.put("bootstrap.servers", Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER))
    props.put("acks", Context.getString(GlobalKeys.WRITE2KAFKA_ACKS))
    props.put("retries", Context.getString(GlobalKeys.WRITE2KAFKA_RETRIES))
    props.put("batch.size", Context.getString(GlobalKeys.WRITE2KAFKA_BATCH_SIZE))
    props.put("linger.ms", Context.getString(GlobalKeys.WRITE2KAFKA_LINGER_MS))
    props.put("buffer.memory", Context.getString(GlobalKeys.WRITE2KAFKA_BUFFER_MEMORY))
    props.put("key.serializer", Context.getString(GlobalKeys.FOREST_KEY_SERIALIZER))
    props.put("value.serializer", Context.getString(GlobalKeys.FOREST_VALUE_SERIALIZER))
    props
  }


  /**
   * This is another copy of the write2KafkaNewProps keys with its own instance, so its users share
   * no mutable state with the other producer fields.
   */
  val medusaPlayqoswrite2KafkaProps: Properties = {
    val props = new Properties()
    props.put("bootstrap.servers", Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER))
    props.put("acks", Context.getString(GlobalKeys.WRITE2KAFKA_ACKS))
    props.put("retries", Context.getString(GlobalKeys.WRITE2KAFKA_RETRIES))
    props.put("batch.size", Context.getString(GlobalKeys.WRITE2KAFKA_BATCH_SIZE))
    props.put("linger.ms", Context.getString(GlobalKeys.WRITE2KAFKA_LINGER_MS))
    props.put("buffer.memory", Context.getString(GlobalKeys.WRITE2KAFKA_BUFFER_MEMORY))
    props.put("key.serializer", Context.getString(GlobalKeys.FOREST_KEY_SERIALIZER))
    props.put("value.serializer", Context.getString(GlobalKeys.FOREST_VALUE_SERIALIZER))
    props
  }

  /**
   * This is the shared bootstrap consumer layout with THOR_PROBE_CONSUMER_GROUP_ID as the group.
   * The range assignment and poll cap are the same as for the ETL consumers.
   */
  val thorProbeConsumerProps: Properties = {
    val props = new Properties()
    props.put("bootstrap.servers", Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER))
    props.put("enable.auto.commit", Context.getString(GlobalKeys.FOREST_ENABLE_AUTO_COMMIT))
    props.put("key.deserializer", Context.getString(GlobalKeys.FOREST_KEY_DESERIALIZER))
    props.put("value.deserializer", Context.getString(GlobalKeys.FOREST_VALUE_DESERIALIZER))
    props.put("auto.commit.interval.ms", Context.getString(GlobalKeys.ETL_CONSUMER_AUTO_COMMIT_INTERVAL_MS))
    props.put("session.timeout.ms", Context.getString(GlobalKeys.ETL_CONSUMER_SESSION_TIMEOUT_MS))
    props.put("group.id", Context.getString(GlobalKeys.THOR_PROBE_CONSUMER_GROUP_ID))
    props.put("max.poll.records", Context.getString(GlobalKeys.ETL_CONSUMER_MAX_POLL_RECORDS))
    props.put("partition.assignment.strategy", "org.apache.kafka.clients.consumer.RangeAssignor")
    props
  }

  /**
   * This repeats the bootstrap consumer layout, with the group taken from
   * MEDUSA_PLAYQOS_CONSUMER_GROUP_ID, so its offsets are tracked apart from every other group
   * here.
   */
  val medusaPlayqosConsumerProps: Properties = {
    val props = new Properties()
    props.put("bootstrap.servers", Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER))
    props.put("enable.auto.commit", Context.getString(GlobalKeys.FOREST_ENABLE_AUTO_COMMIT))
    props.put("key.deserializer", Context.getString(GlobalKeys.FOREST_KEY_DESERIALIZER))
    props.put("value.deserializer", Context.getString(GlobalKeys.FOREST_VALUE_DESERIALIZER))
    props.put("auto.commit.interval.ms", Context.getString(GlobalKeys.ETL_CONSUMER_AUTO_COMMIT_INTERVAL_MS))
    props.put("session.timeout.ms", Context.getString(GlobalKeys.ETL_CONSUMER_SESSION_TIMEOUT_MS))
    props.put("group.id", Context.getString(GlobalKeys.MEDUSA_PLAYQOS_CONSUMER_GROUP_ID))
    props.put("max.poll.records", Context.getString(GlobalKeys.ETL_CONSUMER_MAX_POLL_RECORDS))
    props.put("partition.assignment.strategy", "org.apache.kafka.clients.consumer.RangeAssignor")
    props
  }

  /**
   * This follows the ZooKeeper layout of etlConsumerProps. Its commit interval and group come from
   * DATA_STORAGE keys, while the connection and rebalance values are shared.
   */
  val dataStorageConsumerProps: Properties = {
    val props = new Properties()
    props.put("zookeeper.connect", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_CONNECT))
    props.put("zookeeper.session.timeout.ms", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_SESSION_TIMEOUT_MS))
    props.put("zookeeper.sync.time.ms", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_SYNC_TIME_MS))
    props.put("rebalance.max.retries", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_REBALANCE_MAX_RETRIES))
    props.put("rebalance.backoff.ms", Context.getString(GlobalKeys.KAFKA_ZOOKEEPER_REBLANCE_BACKOFF_MS))
    props.put("auto.commit.interval.ms", Context.getString(GlobalKeys.DATA_STORAGE_CONSUMER_AUTO_COMMIT_INTERVAL_MS))
    props.put("group.id", Context.getString(GlobalKeys.DATA_STORAGE_CONSUMER_GROUP_ID))
    props
  }

  /**
   * This is the bootstrap consumer layout with NGINX_ETL_MEDUSA_CONSUMER_GROUP_ID as its group.
   */
  val nginxEtlMedusaConsumerNewProps: Properties ={
    val props = new Properties()
    props.put("bootstrap.servers", Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER))
    props.put("enable.auto.commit", Context.getString(GlobalKeys.FOREST_ENABLE_AUTO_COMMIT))
    props.put("key.deserializer", Context.getString(GlobalKeys.FOREST_KEY_DESERIALIZER))
    props.put("value.deserializer", Context.getString(GlobalKeys.FOREST_VALUE_DESERIALIZER))
    props.put("auto.commit.interval.ms", Context.getString(GlobalKeys.ETL_CONSUMER_AUTO_COMMIT_INTERVAL_MS))
    props.put("session.timeout.ms", Context.getString(GlobalKeys.ETL_CONSUMER_SESSION_TIMEOUT_MS))
    props.put("group.id", Context.getString(GlobalKeys.NGINX_ETL_MEDUSA_CONSUMER_GROUP_ID))
    props.put("max.poll.records", Context.getString(GlobalKeys.ETL_CONSUMER_MAX_POLL_RECORDS))
    props.put("partition.assignment.strategy", "org.apache.kafka.clients.consumer.RangeAssignor")
    props
  }

  /**
   * This is the bootstrap consumer layout, and its group.id reads the
   * NGINX_ETL_HELIOS_CONSUMER_GROUP_ID key.
   */
  val nginxEtlConsumerNewProps: Properties = {
    val props = new Properties()
    props.put("bootstrap.servers", Context.getString(GlobalKeys.FOREST_BOOTSTRAP_SERVER))
    props.put("enable.auto.commit", Context.getString(GlobalKeys.FOREST_ENABLE_AUTO_COMMIT))
    props.put("key.deserializer", Context.getString(GlobalKeys.FOREST_KEY_DESERIALIZER))
    props.put("value.deserializer", Context.getString(GlobalKeys.FOREST_VALUE_DESERIALIZER))
    props.put("auto.commit.interval.ms", Context.getString(GlobalKeys.ETL_CONSUMER_AUTO_COMMIT_INTERVAL_MS))
    props.put("session.timeout.ms", Context.getString(GlobalKeys.ETL_CONSUMER_SESSION_TIMEOUT_MS))
    props.put("group.id", Context.getString(GlobalKeys.NGINX_ETL_HELIOS_CONSUMER_GROUP_ID))
    props.put("max.poll.records", Context.getString(GlobalKeys.ETL_CONSUMER_MAX_POLL_RECORDS))
    props.put("partition.assignment.strategy", "org.apache.kafka.clients.consumer.RangeAssignor")
    props
  }

}
