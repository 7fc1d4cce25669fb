/*
 * Answers permission questions for the logged-in staff from the BarPermissions stored with the
 * staff info. A staff whose info carries no permissions has no menus.
 */
package cn.com.garmerio.psr_bar.utils

object PermissionUtils {
    /**
     * True when the staff's menu keys hold menu, for example "pos" or "setting".
     */
    fun hasMenu(menu: String): Boolean {
        val menus = LocalSettingUtils.getStaffInfo().bar_permissions?.menus ?: return false
        return menus.contains(menu)
    }
}
