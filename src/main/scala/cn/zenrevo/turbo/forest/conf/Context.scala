/*
 * Reads keys from the configuration that ConfigUtil loads once, and returns an empty string when a
 * key is missing; the typed getters build on that fallback.
 */
package cn.zenrevo.turbo.forest.conf

import cn.zenrevo.turbo.forest.utils.ConfigUtil
import org.apache.logging.log4j.LogManager

object Context {

  private val logger = LogManager.getLogger(this.getClass)
  private val config = ConfigUtil.getConf

  def get(key:String): String ={
    var result: String = ""
    config.get(key) match {
      case Some(s) => result = s
      case  _ => logger.info("There was no this key({}) in the cong file",key)
    }
    return result
  }

  def getString = get _

  def getAs[T](key:String): Any = {
    val result: String = get(key)
    result match {
      // A missing key yields 0 instead of the empty string.
      case "" => 0.asInstanceOf[T]
      case s => s.asInstanceOf[T]
    }
  }

  def getInt = getAs[Int] _
  def getLong = getAs[Long] _
  def getDouble = getAs[Double] _
  def getBoolean = getAs[Boolean] _

}
