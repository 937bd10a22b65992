package cn.zenrevo.turbo.forest.utils

import java.io.FileInputStream

import org.apache.logging.log4j.LogManager

object ConfigUtil {
  private val logger = LogManager.getLogger(this.getClass)

  /**
   * Resolved against the working directory.
   */
  private val CONFIG_FILENAME: String = "../conf/forest.properties"

  def getConf: Map[String, String] = {
    val in = new FileInputStream(CONFIG_FILENAME)
    val lines = scala.io.Source.fromInputStream(in).getLines()
    var lineNum = 0
    // Comment, blank and empty-valued lines are logged and dropped; a repeated key keeps its last
    // value.
    lines.map {
      line =>
        lineNum = lineNum + 1
        if (validate(line)) {
          // A value containing "=" splits into more than two parts and throws MatchError.
          val kv = line.toString.split("=") match {
            case Array(key, value) => (key.trim, value.trim)
          }
          kv
        }
        else {
          logger.info("invalid conf line [{}] as {}", lineNum, line)
          null
        }
    }.filter(_ != null).toMap
  }

  def validate(line: String): Boolean = {
    !line.startsWith("#") && line.contains("=") && !line.endsWith("=")
  }

}
