/*
 * Starts NginxHeliosETLConsumerAPI, handing it the Nginx Helios consumer topics and output topic
 * that Context holds under GlobalKeys.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.NginxHeliosETLConsumerAPI
import cn.zenrevo.turbo.forest.global.GlobalKeys

object NginxHeliosLogProcessingApp {

  def main(args: Array[String]): Unit = {
    NginxHeliosETLConsumerAPI.execute(
      Context.getString(GlobalKeys.NGINX_HELIOS_ETL_CONSUMER_TOPICS),
      Context.getString(GlobalKeys.NGINX_HELIOS_ETL_OUT_TOPIC)
    )
  }

}
