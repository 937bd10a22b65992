/*
 * Entry point that passes control to DataStorageConsumerOlderAPI.dataStorage, ignoring its
 * arguments.
 */
package cn.zenrevo.turbo.forest.main

import cn.zenrevo.turbo.forest.core.DataStorageConsumerOlderAPI

object LogToKuduApp {
  def main(args: Array[String]): Unit = {
    DataStorageConsumerOlderAPI.dataStorage()
  }

}
