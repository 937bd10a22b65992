/*
 * Declares an empty object with no members or behaviour.
 */
package cn.zenrevo.turbo.forest.core

object InfoSave {

}
