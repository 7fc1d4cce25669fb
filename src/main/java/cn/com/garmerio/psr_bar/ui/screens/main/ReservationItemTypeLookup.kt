/*
 * Turns an element content-type function into a per-index lookup. It may yield null, and an index
 * outside items throws.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import cn.com.garmerio.psr_bar.data.Reservation

internal class ReservationItemTypeLookup(
  private val contentType: Function1<Reservation, Any?>,
  private val items: List<Reservation>
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}
