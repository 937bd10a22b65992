/*
 * Reads key=value lines from a properties file, found by a path relative to the working directory,
 * into an immutable map, and logs and drops each line that validate rejects.
 */
package cn.zenrevo.turbo.forest.utils

import java.io.FileInputStream

import org.apache.logging.log4j.LogManager

object ConfigUtil {
  private val logger = LogManager.getLogger(this.getClass)

  private val CONFIG_FILENAME: String = "../conf/forest.properties"

  def getConf: Map[String, String] = {
    val in = new FileInputStream(CONFIG_FILENAME)
    val lines = scala.io.Source.fromInputStream(in).getLines()
    var lineNum = 0
    val conf = lines.map {
      line =>
        lineNum = lineNum + 1
        if (validate(line)) {
          // Split at the first "=" only, so a value may itself contain "=".
          line.split("=", 2) match {
            case Array(key, value) => (key.trim, value.trim)
          }
        }
        else {
          logger.info("invalid conf line [{}] as {}", lineNum, line)
          null
        }
    }.filter(_ != null).toMap
    // The line iterator is lazy, so the map has to be built before the stream is closed.
    in.close()
    conf
  }

  def validate(line: String): Boolean = {
    // Rejects lines that start with "#", blank lines, lines with no "=", and lines like "a=". The
    // split above therefore always gives two parts.
    !line.startsWith("#") && line.contains("=") && !line.endsWith("=")
  }

}
