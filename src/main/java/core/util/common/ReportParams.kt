package core.util.common

/**
 * Parameters sent along with every analytics report.
 */
object ReportParams {
    val params = HashMap<String, String>()

    @JvmStatic
    fun put(key: String, value: String) {
        params[key] = value
    }
}
