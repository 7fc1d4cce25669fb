/*
 * Loads a day's or month's bill statistics from StatisticRepo into screen state, then draws the
 * stored result as a bitmap for printing. Each handler runs inside the base class's intent block.
 * There, reduce replaces the state with a copy, and postSideEffect sends one-off events such as
 * errors, toasts and the bitmap. Both loaders write to the same dayBill and selectedDate fields,
 * so a print always uses whichever load succeeded last. Printing needs an earlier successful load;
 * without one it only shows a warning toast.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import android.graphics.Typeface
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.repo.StatisticRepo
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.MoneyStatisticImageUtils
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MoneyStatisticContract.SideEffect
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * 金额统计ViewModel
 */
class MoneyStatisticViewModel :
    BaseViewModel<MoneyStatisticContract.State, MoneyStatisticContract.Intent, MoneyStatisticContract.SideEffect>() {

    /**
     * State starts from the contract's initial factory, before any loader has stored a bill.
     */
    override fun initialState(): MoneyStatisticContract.State = MoneyStatisticContract.State.initial()

    /**
     * The when is used as an expression, so it must cover every intent type; a new intent needs
     * its own branch here.
     */
    override fun handleIntents(intent: MoneyStatisticContract.Intent) = when (intent) {
        is MoneyStatisticContract.Intent.LoadMoneyStatisticForDay -> loadMoneyStatisticForDay(intent.day)
        is MoneyStatisticContract.Intent.LoadMoneyStatisticForMonth -> loadMoneyStatisticForMonth(intent.month)
        is MoneyStatisticContract.Intent.PrintMoneyStatistic -> printMoneyStatistic()
    }

    /**
     * 加载指定日期的金额统计数据
     * @param day 日期字符串
     */
    private fun loadMoneyStatisticForDay(day: String) = intent {
        // The repository gives a flow of Result values, so failures are handled in two places:
        // thrown exceptions in catch and failed Results in onFailure.
        StatisticRepo.getStatisticsDayBill(day)
            .onStart {
                // onStart runs before the first value arrives, so loading shows even if the
                // request fails at once.
                reduce { state.copy(isLoading = true) }
            }
            .catch { throwable ->
                reduce { state.copy(isLoading = false) }
                // catch only sees exceptions thrown upstream of it; it clears loading but leaves
                // isError as it was.
                postSideEffect(SideEffect.ShowError(throwable))
            }
            .collect { result ->
                result.onSuccess { dayBill ->
                    reduce {
                        // A success clears both flags and records the key it was loaded for, which
                        // printMoneyStatistic later passes as the print date.
                        state.copy(
                            isLoading = false,
                            isError = false,
                            dayBill = dayBill,
                            selectedDate = day
                        )
                    }
                }.onFailure { throwable ->
                    reduce { state.copy(isLoading = false, isError = true) }
                    // A failed Result keeps the earlier dayBill and selectedDate, so a later print
                    // still uses the last good data.
                    postSideEffect(SideEffect.ShowError(throwable))
                }
            }
    }

    /**
     * 加载指定月份的金额统计数据
     * @param month 月份字符串
     */
    private fun loadMoneyStatisticForMonth(month: String) = intent {
        // Works like the day loader, but uses the month string as the request key.
        StatisticRepo.getStatisticsMonthBill(month)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { throwable ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(SideEffect.ShowError(throwable))
            }
            .collect { result ->
                result.onSuccess { dayBill ->
                    reduce {
                        // The month result is also stored in dayBill, with the month string as
                        // selectedDate. For example, a month load after a day load makes the next
                        // print use month data.
                        state.copy(
                            isLoading = false,
                            isError = false,
                            dayBill = dayBill,
                            selectedDate = month
                        )
                    }
                }.onFailure { throwable ->
                    reduce { state.copy(isLoading = false, isError = true) }
                    postSideEffect(SideEffect.ShowError(throwable))
                }
            }
    }

    /**
     * 打印金额统计
     */
    private fun printMoneyStatistic() = intent {
        // Both values are read once from the current state, so a load that finishes during
        // printing does not change this print.
        val dayBill = state.dayBill
        val selectedDate = state.selectedDate

        // Stops a print before any successful load: a null bill or an empty date posts a warning
        // and ends the intent.
        if (dayBill == null || selectedDate.isEmpty()) {
            postSideEffect(SideEffect.ShowToast("暂无统计数据", ToastType.WARNING))
            return@intent
        }

        // Font loading and bitmap drawing can throw; any Exception becomes an error side effect
        // instead of ending the intent uncaught.
        try {
            // 创建字体
            val assetManager = LocalSettingUtils.assetManager
            // All three typefaces are loaded from assets on every print and passed to the image
            // builder.
            val aliPuhui = Typeface.createFromAsset(assetManager, "fonts/ali_puhui.ttf")
            val alkatip = Typeface.createFromAsset(assetManager, "fonts/alkatip.ttf")
            val din = Typeface.createFromAsset(assetManager, "fonts/din.otf")

            // 根据打印机纸宽生成对应宽度的图片
            val bitmap = if (LocalSettingUtils.getLocalPrinterSetting().paperWidth == 576) {
                // Only a paperWidth of exactly 576 selects the 80 layout; every other value uses
                // the 58 layout.
                MoneyStatisticImageUtils.getBitmap80(
                    bill = dayBill,
                    date = selectedDate,
                    lang = "ug_zh",
                    typefaceZh = aliPuhui,
                    typefaceUg = alkatip,
                    typefaceNum = din
                )
            } else {
                MoneyStatisticImageUtils.getBitmap58(
                    bill = dayBill,
                    date = selectedDate,
                    lang = "ug_zh",
                    typefaceZh = aliPuhui,
                    typefaceUg = alkatip,
                    typefaceNum = din
                )
            }

            // The bitmap goes to the view as a side effect; this class does not send it to the
            // printer itself.
            postSideEffect(SideEffect.PrintBitmap(bitmap))
        } catch (exception: Exception) {
            postSideEffect(SideEffect.ShowError(exception))
        }
    }
}
