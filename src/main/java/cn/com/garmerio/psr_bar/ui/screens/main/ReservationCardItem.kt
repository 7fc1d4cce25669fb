/*
 * Renders the reservation at a lazy-list index as a ReservationCard. A click on the card sends
 * OnReservationClick to the view model.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.com.garmerio.psr_bar.data.Reservation
import cn.com.garmerio.psr_bar.vm.main.ReservationContract
import cn.com.garmerio.psr_bar.vm.main.ReservationViewModel

internal class ReservationCardItem(
  private val items: List<Reservation>,
  private val viewModel: ReservationViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // The click lambda captures this element, not the index, so it always sends the same
    // reservation the card shows.
    val reservation = items[index]
    ReservationCard(
      reservation = reservation,
      onClick = { viewModel.setIntent(ReservationContract.Intent.OnReservationClick(reservation)) },
    )
  }
}
