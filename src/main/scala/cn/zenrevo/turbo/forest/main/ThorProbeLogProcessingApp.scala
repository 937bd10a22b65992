package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.conf.Context
import cn.zenrevo.turbo.forest.core.ThorProbeConsumerAPI
import cn.zenrevo.turbo.forest.global.GlobalKeys

object ThorProbeLogProcessingApp {

  def main(args: Array[String]): Unit = {
    // Starts the old-API ThorProbeConsumerAPI on the same THOR_PROBE topic keys as
    // ThorProbeLogProcessingApp2.
    ThorProbeConsumerAPI.execute(
      Context.getString(GlobalKeys.THOR_PROBE_CONSUMER_INPUT_TOPICS),
      Context.getString(GlobalKeys.THOR_PROBE_OUT_TOPIC)
    )
  }

}
