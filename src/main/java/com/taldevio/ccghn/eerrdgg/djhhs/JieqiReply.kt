package com.taldevio.ccghn.eerrdgg.djhhs

/**
 * A reply of the solar-term service: "ok" or the reason of the failure, and the result.
 */
class JieqiReply<T>(val msg: String, val result: T)

/**
 * The year's 24 solar terms, in date order.
 */
class JieqiResult(val list: List<SolarTerm>)

/**
 * One solar term in detail: its name, its date ("MM.dd"), and its introduction, origin and customs.
 */
class SolarTermDetail(val name: String?, val date: String?, val jianjie: String?, val youlai: String?, val xisu: String?)
