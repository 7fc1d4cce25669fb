/*
 * Turns an element key function into a per-index lookup by applying it to items at that index.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import cn.com.garmerio.psr_bar.data.Reservation

internal class ReservationItemKeyLookup(
  private val key: Function1<Reservation, Any>,
  private val items: List<Reservation>
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
