/*
 * Applies the key function to the element at index. Null elements are passed through to it
 * unchanged.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

internal class TablePickerItemKeyLookup(
  private val key: Function1<Any?, Any>,
  private val items: List<Any?>
) : Function1<Int, Any> {
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
