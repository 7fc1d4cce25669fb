/*
 * Turns each collected day-statistics Result into either a print request or an error toast, posted
 * as Orbit side effects through the given intent syntax. On success it renders the statistics into
 * a bitmap with one of two image utilities, picked by the local paper width, and labels it with
 * the model's currentDay. On failure it posts a toast that names failLabel. It keeps no state of
 * its own, so one instance can collect many emissions.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import android.graphics.Typeface

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.LocalPrinterSetting
import cn.com.garmerio.psr_bar.data.StatisticsForDay
import cn.com.garmerio.psr_bar.utils.CashSummaryImage80Utils
import cn.com.garmerio.psr_bar.utils.CashSummaryImageUtils

import kotlinx.coroutines.flow.FlowCollector

import org.orbitmvi.orbit.syntax.Syntax

/** 打印单个金额统计。*/
internal class PrintOneCollector(
    private val localPrinterSetting: LocalPrinterSetting,
    private val typefaceZh: Typeface?,
    private val typefaceUg: Typeface?,
    private val typefaceNum: Typeface?,
    private val scopeZh: String,
    private val scopeUg: String,
    private val model: CashRegisterSummaryViewModel,
    private val intent: Syntax<CashSummaryContract.State, CashSummaryContract.SideEffect>,
    private val failLabel: String,
) : FlowCollector<Result<StatisticsForDay>> {
    override suspend fun emit(value: Result<StatisticsForDay>) {
        if (value.isSuccess) {
            val day = value.getOrThrow()
            val date = model.currentDay
            // A paperWidth of exactly 576 selects CashSummaryImage80Utils and any other value
            // selects CashSummaryImageUtils. Both calls need all three typefaces to be non-null,
            // or the !! operators throw NullPointerException.
            val bitmap =
                if (localPrinterSetting.paperWidth == 576)
                    CashSummaryImage80Utils.getBimap(
                        day,
                        "ug_zh",
                        typefaceZh!!,
                        typefaceUg!!,
                        typefaceNum!!,
                        scopeZh,
                        scopeUg,
                        date
                    )
                else
                    CashSummaryImageUtils.getBimap(
                        day,
                        "ug_zh",
                        typefaceZh!!,
                        typefaceUg!!,
                        typefaceNum!!,
                        scopeZh,
                        scopeUg,
                        date
                    )
            intent.postSideEffect(CashSummaryContract.SideEffect.PrintBitmap(bitmap))
        }
        // A failure is reported here and not rethrown, so collection goes on with later values.
        if (value.exceptionOrNull() != null) {
            intent.postSideEffect(
                CashSummaryContract.SideEffect.ShowToast(
                    "$failLabel 统计获取失败，已跳过",
                    ToastType.ERROR
                )
            )
        }
    }
}
