/*
 * Pairs an editable name with an Int resource value, and equality compares both.
 */
package com.taldevio.ccghn.llloop.nmnmkj

data class NamedResource(var name: String, var resource: Int)
