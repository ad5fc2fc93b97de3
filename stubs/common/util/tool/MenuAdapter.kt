// Stand-in for the set-up that the user centre runs before it shows its data
// (common.util.tool.MenuAdapter.setup()): no file of the app tells what it sets up, so, like the
// other third-party SDK start-ups here, it does nothing.
package common.util.tool

object MenuAdapter {
    @JvmStatic
    fun setup() {}
}
