/*
 * Loads one day's order summary details into screen state, switches the selected day, and renders
 * the loaded details into a bitmap for printing. Each intent is routed to a handler that runs
 * inside intent, changes the immutable State only through reduce with copy, and sends errors,
 * toasts or the bitmap out as side effects. Printing reads detailForDay and selectedDay, so it
 * needs a load to have filled detailForDay first.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import android.graphics.Typeface
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import cn.com.garmerio.psr_bar.utils.SummaryDetailsImage80Utils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class SummaryDetailsViewModel : BaseViewModel<
    SummaryDetailsContract.State,
    SummaryDetailsContract.Intent,
    SummaryDetailsContract.SideEffect
>() {

    override fun initialState(): SummaryDetailsContract.State = SummaryDetailsContract.State.initial()

    // The when is used as an expression with no else branch, so every Intent subtype must be
    // handled here, and each branch returns the Job that intent starts.
    override fun handleIntents(intent: SummaryDetailsContract.Intent): Job = when (intent) {
        is SummaryDetailsContract.Intent.LoadOrderDetailForDay -> loadOrderDetailForDay(intent.day)
        is SummaryDetailsContract.Intent.SelectDay -> selectDay(intent.day)
        is SummaryDetailsContract.Intent.PrintSummaryDetails -> printSummaryDetails(intent.isRTL)
    }

    // --- Handlers ---

    private fun loadOrderDetailForDay(day: String) = intent {
        // Errors come by two paths: exceptions thrown by the flow reach catch, while failures
        // emitted as Result values reach collect. Both paths clear isLoading and post ShowError.
        OrderRepo.getDetailsByDay(day)
            .onStart {
                reduce { state.copy(isLoading = true) }
            }
            .catch { e ->
                reduce { state.copy(isLoading = false) }
                postSideEffect(SummaryDetailsContract.SideEffect.ShowError(e))
            }
            .collect { result ->
                result.getOrNull()?.let { details ->
                    reduce {
                        state.copy(
                            isLoading = false,
                            detailForDay = details
                        )
                    }
                }
                // A Result is either a success or a failure, so for each emitted item only one of
                // these two blocks runs.
                result.exceptionOrNull()?.let { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(SummaryDetailsContract.SideEffect.ShowError(e))
                }
            }
    }

    private fun selectDay(day: String) = intent {
        // Choosing the day that is already selected does nothing, with no reload. The new day is
        // stored before the fetch, so it stays selected even if the fetch fails.
        if (day != state.selectedDay) {
            reduce {
                state.copy(
                    selectedDay = day,
                    detailForDay = SummaryDetailsContract.State.initial().detailForDay
                )
            }
            // This is the same load pipeline as in loadOrderDetailForDay, started only after
            // selectedDay has changed.
            OrderRepo.getDetailsByDay(day)
                .onStart {
                    reduce { state.copy(isLoading = true) }
                }
                .catch { e ->
                    reduce { state.copy(isLoading = false) }
                    postSideEffect(SummaryDetailsContract.SideEffect.ShowError(e))
                }
                .collect { result ->
                    result.getOrNull()?.let { details ->
                        reduce {
                            state.copy(
                                isLoading = false,
                                detailForDay = details
                            )
                        }
                    }
                    result.exceptionOrNull()?.let { e ->
                        reduce { state.copy(isLoading = false) }
                        postSideEffect(
                            SummaryDetailsContract.SideEffect.ShowError(
                                e
                            )
                        )
                    }
                }
        }
    }

    private fun printSummaryDetails(isRTL: Boolean) = intent {
        // The try covers font loading, bitmap building and posting, so any Exception from these
        // steps becomes a ShowError instead of a print.
        try {
            // orEmpty makes a null detailForDay count as empty, which leads to the warning toast.
            val current = state.detailForDay.orEmpty()
            if (current.isNotEmpty()) {
                val assetManager = LocalSettingUtils.assetManager
                val typefaceRegular = Typeface.createFromAsset(assetManager, "fonts/ali_puhui.ttf")
                val typefaceBold = Typeface.createFromAsset(assetManager, "fonts/alkatip.ttf")
                val monoTypeface = Typeface.createFromAsset(assetManager, "fonts/din.otf")

                val printerCfg = LocalSettingUtils.getLocalPrinterSetting()
                val bitmap = SummaryDetailsImage80Utils.getBitmap(
                    current,
                    isRTL,
                    typefaceRegular,
                    typefaceBold,
                    monoTypeface,
                    printerCfg.paperWidth,
                    state.selectedDay.ifBlank { null }
                )

                // The actual printing is left to whoever collects the PrintBitmap side effect.
                postSideEffect(SummaryDetailsContract.SideEffect.PrintBitmap(bitmap))
            } else {
                postSideEffect(
                    SummaryDetailsContract.SideEffect.ShowToast(
                        "暂无数据可打印",
                        ToastType.WARNING
                    )
                )
            }
        } catch (e: Exception) {
            postSideEffect(SummaryDetailsContract.SideEffect.ShowError(e))
        }
    }
}
