/*
 * Defines the fixed set of main-menu entries, each pairing a display label with one drawable for
 * its normal state and one for its active state; because the class is sealed, code can match
 * exhaustively over all ten entries.
 */
package cn.com.garmerio.psr_bar.ui.nav

import cn.com.garmerio.psr_bar.R

/**
 * text is a var on singleton objects, so reassigning it changes that entry's label everywhere it
 * is used.
 */
sealed class MainMenuDestination(var text: String, val iconNormal: Int, val iconActive: Int) {

    data object Dine : MainMenuDestination("Dine", R.drawable.ic_dine, R.drawable.ic_dine_color)

    data object TakeOut : MainMenuDestination("Take Out", R.drawable.ic_take_out, R.drawable.ic_take_out_color)

    data object FastFood : MainMenuDestination("Fast Food", R.drawable.ic_fast_food, R.drawable.ic_fast_food_color)

    data object Order : MainMenuDestination("Order", R.drawable.ic_order, R.drawable.ic_order_color)

    data object Statistic : MainMenuDestination("Statistic", R.drawable.ic_statistic, R.drawable.ic_statistic_color)

    data object Setting : MainMenuDestination("Settings", R.drawable.ic_setting, R.drawable.ic_setting_color)

    data object Member : MainMenuDestination("Member", R.drawable.ic_member, R.drawable.ic_member_color)

    data object Mine : MainMenuDestination("Mine", R.drawable.ic_launcher_foreground, R.drawable.ic_launcher_foreground)

    data object Reserve : MainMenuDestination("Reserve", R.drawable.ic_reserve, R.drawable.ic_reserve_color)

    data object CustomerGift : MainMenuDestination("customer_gift", R.drawable.ic_wallet, R.drawable.ic_wallet_color)
}
