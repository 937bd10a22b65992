/*
 * Starts NginxMedusaETLConsumerAPI with the Nginx Medusa consumer topics and output topic read
 * through Context; main's arguments go unused.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.NginxMedusaETLConsumerAPI
import cn.zenrevo.turbo.forest.global.GlobalKeys

object NginxMedusaLogProcessingApp {

  def main(args: Array[String]): Unit = {
    NginxMedusaETLConsumerAPI.execute(
      Context.getString(GlobalKeys.NGINX_MEDUSA_ETL_CONSUMER_TOPICS),
      Context.getString(GlobalKeys.NGINX_MEDUSA_ETL_OUT_TOPIC)
    )
  }

}
