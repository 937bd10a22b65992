package cn.zenrevo.turbo.forest.utils

object StringParser {

  /**
   * A comma-separated setting as its trimmed, non-empty items: " a, b,,c" gives Array(a, b, c).
   */
  def splitString(str: String): Array[String] = {
    str.split(",").map(_.trim).filter(_ != "")
  }
}
