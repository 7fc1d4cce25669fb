/*
 * Binds one table's id and name into a no-argument click handler that forwards that pair to
 * onSelect.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

internal class TablePickerSelectAction(
  private val onSelect: Function2<Long, String, Unit>,
  private val tid: Long,
  private val tname: String
) : Function0<Unit> {
  override fun invoke() {
    onSelect.invoke(tid, tname)
  }
}
