/*
 * Returns null for every element, so all reservation items share one content type.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

// Default content type of the reservation list items: none.
internal object ReservationItemDefaultKey : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
