/*
 * Pairs a fixed id with an editable title and URI string; equality compares all three.
 */
package com.taldevio.ccghn.llloop.nmnmkj

data class LinkItem(val id: Int, var title: String, var uri: String)
