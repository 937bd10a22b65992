package cn.zenrevo.turbo.forest.utils

import cn.zenrevo.turbo.forest.core.Event

object EventHeadersUtil {

  /**
   * getHeader returns an Option; this gives the header's value as text, or "" when it is absent.
   */
  def getHeaderContent(event: Event, key: String): String = {
    event.getHeader(key) match {
      case Some(value) if value != null => value.toString
      case _ => ""
    }
  }
}
