/*
 * Starts the older-API Helios consumer, passing it the configured consumer topics and output
 * topic; command-line arguments are never read.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.HeliosETLConsumerOlderAPI
import cn.zenrevo.turbo.forest.global.GlobalKeys

object HeliosLogProcessingApp {

  def main(args: Array[String]): Unit = {
    HeliosETLConsumerOlderAPI.execute(
      Context.getString(GlobalKeys.HELIOS_ETL_CONSUMER_TOPICS),
      Context.getString(GlobalKeys.HELIOS_ETL_OUT_TOPIC)
    )
  }

}
