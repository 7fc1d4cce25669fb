/*
 * Renders the statistics screen as a white tab strip on top with one of eight sub-pages below it,
 * chosen by the active tab index in StatisticViewModel's state. Tapping a tab sends a ToggleTab
 * intent to that view model, and the new state recomposes both the strip and the body. Each
 * sub-page has its own view model, which Koin supplies by default, so callers can pass their own.
 * Print taps in the strip go to the sub-page view model that owns that tab's data, while
 * ToggleButtons requests from the ranking and staff pages go back to the shared
 * StatisticViewModel.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState

import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.screens.main.statistic.CashRegisterSummaryPage
import cn.com.garmerio.psr_bar.ui.screens.main.statistic.CategoryRankingPage
import cn.com.garmerio.psr_bar.ui.screens.main.statistic.MemberStatisticPage
import cn.com.garmerio.psr_bar.ui.screens.main.statistic.MoneyStatisticPage
import cn.com.garmerio.psr_bar.ui.screens.main.statistic.SalesRankingPage
import cn.com.garmerio.psr_bar.ui.screens.main.statistic.ShiftHistoryPage
import cn.com.garmerio.psr_bar.ui.screens.main.statistic.StaffStatisticPage
import cn.com.garmerio.psr_bar.ui.screens.main.statistic.SummaryDetailsPage
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.vm.main.StatisticContract
import cn.com.garmerio.psr_bar.vm.main.StatisticViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.CashRegisterSummaryViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.CashSummaryContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.CategoryRankingViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MemberStatisticViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MoneyStatisticContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MoneyStatisticViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SalesRankingViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.ShiftHistoryViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.StaffStatisticViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SummaryDetailsContract
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SummaryDetailsViewModel

import com.blankj.utilcode.util.LogUtils

import org.koin.compose.viewmodel.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * Every view model parameter defaults to koinViewModel(), so the page needs no arguments in normal
 * use. Tests or previews can pass other instances for any of them.
 */
@Composable
fun StatisticPage(
  viewModel: StatisticViewModel = koinViewModel(),
  cashRegisterViewModel: CashRegisterSummaryViewModel = koinViewModel(),
  moneyStatisticViewModel: MoneyStatisticViewModel = koinViewModel(),
  salesRankingViewModel: SalesRankingViewModel = koinViewModel(),
  categoryRankingViewModel: CategoryRankingViewModel = koinViewModel(),
  memberStatisticViewModel: MemberStatisticViewModel = koinViewModel(),
  staffStatisticViewModel: StaffStatisticViewModel = koinViewModel(),
  summaryDetailsViewModel: SummaryDetailsViewModel = koinViewModel(),
  shiftHistoryViewModel: ShiftHistoryViewModel = koinViewModel()
) {
  // The lifecycle's current state is read as Compose state and passed as the minimum state for
  // collection. The trailing value unwraps one State snapshot, which the rest of this composition
  // uses.
  val state = viewModel.collectAsState(
    LocalLifecycleOwner.current.lifecycle.currentStateAsState().value
  ).value
  // Read once per composition and passed both to SummaryDetailsPage and into the
  // PrintSummaryDetails intent. This way the printed details follow the same text direction as the
  // layout on screen.
  val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
  // ShowError is the only side effect handled here. Its message is only written to the debug log
  // and nothing is shown to the user.
  viewModel.collectSideEffect { sideEffect: StatisticContract.SideEffect ->
    when (sideEffect) {
      is StatisticContract.SideEffect.ShowError -> {
        LogUtils.d("StatisticPageError: ", sideEffect.error.message)
      }
    }
  }
  Column(
    modifier = Modifier
      .fillMaxSize(),
  ) {
    // The print callbacks close over the sub-page view models, so the strip only needs the shared
    // view model and state. The lambdas are rebuilt on each recomposition and so pick up the
    // current isRtl.
    StatisticPageTop(
      viewModel,
      state,
      onPrintCashSummaryByFloors = {
        cashRegisterViewModel.setIntent(CashSummaryContract.Intent.PrintCashSummaryByFloors)
      },
      onPrintMoneyStatistic = {
        moneyStatisticViewModel.setIntent(MoneyStatisticContract.Intent.PrintMoneyStatistic)
      },
      onPrintSummaryDetails = {
        summaryDetailsViewModel.setIntent(SummaryDetailsContract.Intent.PrintSummaryDetails(isRtl))
      }
    )
    Spacer(modifier = Modifier.height(16.dp))
    // There is no else branch, so an activeTabIndex outside 0..7 shows only the strip and the
    // spacer. Each page takes Modifier.weight(1f) from the Column scope to fill the height left
    // below the 60 dp strip and the 16 dp spacer.
    when(state.activeTabIndex){
      0-> {
        CashRegisterSummaryPage(
          modifier = Modifier.weight(1f),
          model = cashRegisterViewModel
        )
      }
      1->{
        SummaryDetailsPage(
          Modifier.weight(1f),
          isRtl,
          summaryDetailsViewModel
        )
      }
      // Unlike tabs 0 and 1, this page also receives the shared StatisticContract state alongside
      // its own view model.
      2 -> MoneyStatisticPage(
        modifier = Modifier.weight(1f),
        viewModel = moneyStatisticViewModel,
        sharedState = state,
      )

      // The index from the page is sent as ToggleButtons to the shared viewModel, not to
      // salesRankingViewModel. Tabs 3, 4 and 6 use this same intent, so whatever it changes in the
      // shared state is visible to all three pages.
      3 -> {
        SalesRankingPage(
          modifier = Modifier.weight(1f),
          model = salesRankingViewModel,
          sharedState = state,
          onClick = { index ->
            viewModel.setIntent(StatisticContract.Intent.ToggleButtons(index))
          }
        )
      }

      4 -> {
        CategoryRankingPage(
          modifier = Modifier.weight(1f),
          model = categoryRankingViewModel,
          sharedState = state,
          onSelect = { index ->
            viewModel.setIntent(StatisticContract.Intent.ToggleButtons(index))
          }
        )
      }

      // The member page, like shift history in tab 7, gets neither the shared state nor a callback
      // and depends only on its own view model.
      5 -> {
        MemberStatisticPage(
          modifier = Modifier.weight(1f),
          model = memberStatisticViewModel,
        )
      }

      6-> {
        StaffStatisticPage(
          modifier = Modifier.weight(1f),
          model = staffStatisticViewModel,
          sharedState = state,
          function = { index ->
            viewModel.setIntent(StatisticContract.Intent.ToggleButtons(index))
          }
        )
      }

      7-> {
        ShiftHistoryPage(
          modifier = Modifier.weight(1f),
          model = shiftHistoryViewModel,
        )
      }
    }
  }
}

/**
 * Draws the tab strip and, for tabs 0 to 2, a print button. The state is only read here: tab
 * changes go through viewModel, and printing goes through the callbacks, which default to doing
 * nothing.
 */
@Composable
fun StatisticPageTop(
  viewModel: StatisticViewModel,
  state: StatisticContract.State,
  onPrintCashSummaryByFloors: () -> Unit = {},
  onPrintMoneyStatistic: () -> Unit = {},
  onPrintSummaryDetails: () -> Unit = {},
) {
  Row(
    modifier = Modifier.height(60.dp).fillMaxWidth().clip(RoundedCornerShape(16.dp))
      .background(OkColor.white)
  ) {
    // Each button's index must match the branch with the same number in StatisticPage's when
    // block. Adding a tab therefore needs both a button here and a branch there.
    TopButton(
      text = stringResource(R.string.summary),
      selected = state.activeTabIndex == 0,
      onClick = { viewModel.setIntent(StatisticContract.Intent.ToggleTab(0)) }
    )
    TopButton(
      text = stringResource(R.string.summary_details),
      selected = state.activeTabIndex == 1,
      onClick = { viewModel.setIntent(StatisticContract.Intent.ToggleTab(1)) }
    )
    TopButton(
      text = stringResource(R.string.receipt_statistics),
      selected = state.activeTabIndex == 2,
      onClick = { viewModel.setIntent(StatisticContract.Intent.ToggleTab(2)) }
    )

    TopButton(
      text = stringResource(R.string.sales_ranking),
      selected = state.activeTabIndex == 3,
      onClick = { viewModel.setIntent(StatisticContract.Intent.ToggleTab(3)) }
    )
    TopButton(
      text = stringResource(R.string.category_ranking),
      selected = state.activeTabIndex == 4,
      onClick = { viewModel.setIntent(StatisticContract.Intent.ToggleTab(4)) }
    )
    TopButton(
      text = stringResource(R.string.member_statistic),
      selected = state.activeTabIndex == 5,
      onClick = { viewModel.setIntent(StatisticContract.Intent.ToggleTab(5)) }
    )

    TopButton(
      text = stringResource(R.string.staff_statistic),
      selected = state.activeTabIndex == 6,
      onClick = { viewModel.setIntent(StatisticContract.Intent.ToggleTab(6)) }
    )

    TopButton(
      text = stringResource(R.string.shift_history),
      selected = state.activeTabIndex == 7,
      onClick = { viewModel.setIntent(StatisticContract.Intent.ToggleTab(7)) }
    )
    // Only the first three tabs offer printing
    if (state.activeTabIndex == 0 || state.activeTabIndex == 1 || state.activeTabIndex == 2) {
      // The weighted spacer takes the free width, which pushes the print button to the end of the
      // row: right in LTR, left in RTL.
      Spacer(modifier = Modifier.weight(1f))
      // Modifier order matters here. Clipping before clickable keeps the ripple inside the 8 dp
      // corners. The horizontal padding comes after clickable, so the padded area is still
      // tappable, and the background applied after it covers only the icon and text.
      Row(
        modifier = Modifier
          .padding(8.dp)
          .fillMaxHeight()
          .clip(RoundedCornerShape(8.dp))
          .clickable {
            // This reads the activeTabIndex captured in the current composition. For example, with
            // index 1 a tap calls onPrintSummaryDetails, which sends PrintSummaryDetails(isRtl).
            // No other values reach this block, because the button exists only for tabs 0 to 2.
            when (state.activeTabIndex) {
              0 -> onPrintCashSummaryByFloors()
              1 -> onPrintSummaryDetails()
              2 -> {
                onPrintMoneyStatistic()
              }
            }
          }
          .padding(horizontal = 16.dp)
          .background(OkColor.white),
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The icon has a null content description, so it adds no label of its own; the print text
        // beside it labels the button.
        Icon(
          imageVector = Icons.Default.Print,
          contentDescription = null,
          modifier = Modifier.size(24.dp),
          tint = OkColor.grayDark3
        )

        // A start padding keeps the gap between icon and text on the correct side when the layout
        // is mirrored for RTL.
        Text(
          modifier = Modifier.padding(
            start = 8.dp
          ),
          text = stringResource(R.string.print),
          color = OkColor.grayDark3
        )
      }
    }
  }
}
