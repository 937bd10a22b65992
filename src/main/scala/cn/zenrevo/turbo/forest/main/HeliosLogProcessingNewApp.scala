/*
 * Launches HeliosETLConsumerNewAPI with the same Helios consumer-topic and output-topic settings
 * as the older-API app; arguments are ignored.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.HeliosETLConsumerNewAPI
import cn.zenrevo.turbo.forest.global.GlobalKeys

object HeliosLogProcessingNewApp {

  def main(args: Array[String]): Unit = {
    HeliosETLConsumerNewAPI.execute(
      Context.getString(GlobalKeys.HELIOS_ETL_CONSUMER_TOPICS),
      Context.getString(GlobalKeys.HELIOS_ETL_OUT_TOPIC)
    )
  }

}
