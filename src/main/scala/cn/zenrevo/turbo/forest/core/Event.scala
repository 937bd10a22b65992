/*
 * Defines a log event as mutable headers plus a JSON body, with a reserved header that lets one
 * processor stop the rest of a chain.
 */
package cn.zenrevo.turbo.forest.core

import cn.zenrevo.turbo.forest.global.GlobalKeys
import org.json.JSONObject

import scala.collection.mutable

/**
  * kafka中的一个消息对应一个事件event
  *
  * event是log在kafka的逻辑形式,
  * 物理形式是header的map和body的jsonObject
  */
trait Event{

  def getHeaders: mutable.HashMap[String,Any]

  def setHeaders(headers: Map[String,Any])

  def getHeader(key:String):Any

  def setHeader(key:String, value:Any)

  def getBody:JSONObject

  def setBody(json: JSONObject,replaceable: Boolean)
  /**
    * 设置执行下一个链接的标志,
    * header 的 GlobalKeys.DO_NEXT_LINK 认为是保留字段，
    * 用户不能使用此header
    */
  def setDoNextLink(doNextLink:Boolean): Unit ={
    setHeader(GlobalKeys.DO_NEXT_LINK,doNextLink)
  }

  /**
    * 获取是否需要执行下一个环节的标志
    * header 的 GlobalKeys.DO_NEXT_LINK 认为是保留字段，
    * 用户不能使用此header
    */
  def getDoNextLink:Boolean = {
    // An absent flag reads as None and defaults to true, so processing goes on unless some
    // processor has set it to false.
    val header: Option[Boolean] = getHeader(GlobalKeys.DO_NEXT_LINK).asInstanceOf[Option[Boolean]]
    header match {
      case Some(b) => b
      case None => true
    }
  }
}
