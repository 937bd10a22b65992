/*
 * Event holding a JSON body and a mutable header map, where the body is either replaced or merged
 * key by key.
 */
package cn.zenrevo.turbo.forest.core

import org.json.JSONObject

import scala.collection.mutable

class JsonEvent(var body: JSONObject) extends Event {
  private val headers = new mutable.HashMap[String, Any]()
  override def getHeaders: mutable.HashMap[String, Any] = headers

  override def getBody: JSONObject = body

  /**
   * With replaceable false each key of json is put into the current body, so {a:1} merged with
   * {a:2,b:3} gives {a:2,b:3}.
   */
  override def setBody(json: JSONObject, replaceable: Boolean = true): Unit = {
    if (replaceable) {
      body = json
    } else {
      import scala.collection.JavaConversions._
      for (key <- json.keys()) {
        val value = json.opt(key)
        body.put(key, value)
      }
    }
  }

  override def setHeader(key: String, value: Any): Unit = {
    headers += (key -> value)
  }

  override def setHeaders(headersMap: Map[String, Any]): Unit = {
    for (e <- headersMap) {
      headers += (e._1 -> e._2)
    }
  }

  /**
   * Returns the map's Option, so callers get Some(value) or None rather than the bare value.
   */
  override def getHeader(key: String): Any = {
    headers.get(key)
  }

}
