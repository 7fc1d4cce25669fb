/*
 * Returns null for every element, so all table-picker items share one content type.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

// Default content type of the table picker items: none.
internal object TablePickerDefaultKey : Function1<Any?, Nothing?> {
  override fun invoke(p1: Any?): Nothing? {
    return null
  }
}
