/*
 * Drives a cash-register summary screen: it loads the floor list and the day's sales statistics,
 * lets the user select floors, and prints one summary slip for each selected floor. Each intent
 * runs as its own job and writes shared state through reduce. The private currentDay field holds
 * the day that clearing floors and printing use, so a day must first be set by a load or select
 * intent. Floor options come from grouping areas by Chinese floor name, and a selection becomes a
 * comma-joined area-id string, where null means the whole shop.
 */
package cn.com.garmerio.psr_bar.vm.main.statisticviewmodel

import android.graphics.Typeface
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.network.repo.AreaRepo
import cn.com.garmerio.psr_bar.network.repo.StatisticRepo
import cn.com.garmerio.psr_bar.utils.LocalSettingUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

class CashRegisterSummaryViewModel :
    BaseViewModel<CashSummaryContract.State, CashSummaryContract.Intent, CashSummaryContract.SideEffect>() {

        companion object {
            /**
             * Pause before every slip except the first, so slips come out five seconds apart.
             */
            private const val PRINT_INTERVAL_MS = 5_000L
        }

        // 跟踪当前天
        internal var currentDay: String = ""


        override fun initialState(): CashSummaryContract.State = CashSummaryContract.State.initial()

    /**
     * Every intent but PrintCashSummaryByFloors fetches the statistics for its day and floors.
     */
    override fun handleIntents(intent: CashSummaryContract.Intent): Job {
        return when (intent) {
            is CashSummaryContract.Intent.LoadStatisticForDay -> loadStatisticForDay(intent.day)

            is CashSummaryContract.Intent.LoadFloorsAndStatistic -> loadFloorsAndStatistic(intent.day)

            is CashSummaryContract.Intent.ToggleFloor -> toggleFloor(intent.key)

            CashSummaryContract.Intent.ClearFloors -> clearFloors()

            CashSummaryContract.Intent.PrintCashSummaryByFloors -> printCashSummaryByFloors()

            is CashSummaryContract.Intent.SelectDay -> selectDay(intent.day)
        }
    }

    /**
     * The area collect runs to its end before statistics are requested, and each emission resets
     * selectedFloors to empty, so once a floor list has arrived the request below goes out with
     * null, for the whole shop. Area errors are swallowed and the previous floors stay.
     */
    private fun loadFloorsAndStatistic(day: String) = intent {
        currentDay = day
        reduce { state.copy(selectedDay = day) }

        // 楼层列表获取失败时忽略
        AreaRepo.getAreas().map { it.getOrThrow() }.catch { }.collect { list ->
            reduce {
                state.copy(
                    floors = buildFloors(list.orEmpty()),
                    selectedFloors = emptySet()
                )
            }
        }
        val areaIds = areaIdsOf(state.selectedFloors, state.floors)
        StatisticRepo.getStatisticsForDay(day, if (state.selectedFloors.isEmpty()) null else areaIds)
            .map { it.getOrThrow() }
            .onStart { reduce { state.copy(isLoading = true, isError = false) } }
            .catch { e ->
                reduce { state.copy(isLoading = false, isError = true) }
                // A cancelled job is rethrown so that cancellation is not shown as a network
                // toast.
                if (e is CancellationException) throw e
                // Without a message the toast falls back to a fixed network-error text.
                postSideEffect(CashSummaryContract.SideEffect.ShowToast(e.message ?: "网络连接错误", ToastType.ERROR))
            }
            .collect { st -> reduce { state.copy(isLoading = false, statisticsForDay = st) } }
    }

    /**
     * Keeps the current floor selection and, unlike loadFloorsAndStatistic, does not write the day
     * into state.
     */
    private fun loadStatisticForDay(day: String) = intent {
        currentDay = day
        StatisticRepo.getStatisticsForDay(day, areaIdsOf(state.selectedFloors, state.floors))
            .map { it.getOrThrow() }
            .onStart { reduce { state.copy(isLoading = true, isError = false) } }
            .catch { e ->
                reduce { state.copy(isLoading = false, isError = true) }
                // A failure with a message is raised again as an IllegalStateException through
                // Kotlin's error(); a failure without a message is dropped.
                e.message?.let { error(it) }

            }
            .collect { st -> reduce { state.copy(isLoading = false, statisticsForDay = st) } }
    }

    private fun toggleFloor(key: String) = intent { toggleFloorIntent(key, this@CashRegisterSummaryViewModel) }

    private fun clearFloors() = intent {
        // With nothing selected the data already shown is kept and no request is made.
        if (state.selectedFloors.isEmpty()) return@intent
        reduce { state.copy(selectedFloors = emptySet()) }

        // Refetches for currentDay with null area ids, which is the whole-shop request.
        StatisticRepo.getStatisticsForDay(currentDay, null)
            .map { it.getOrThrow() }
            .onStart { reduce { state.copy(isLoading = true, isError = false) } }
            .catch { e ->
                reduce { state.copy(isLoading = false, isError = true) }
                if (e is CancellationException) throw e
                postSideEffect(CashSummaryContract.SideEffect.ShowToast(e.message ?: "网络连接错误", ToastType.ERROR))
            }
            .collect { st -> reduce { state.copy(isLoading = false, statisticsForDay = st) } }
    }

    private fun selectDay(day: String) = intent { SelectDay(day, this@CashRegisterSummaryViewModel)(this) }

    /**
     * Keeps records with a positive id and a usable name, taking floor_zh when it is not blank and
     * name_zh otherwise; the !! below cannot throw because this filter drops every record whose
     * chosen name is null or blank. For areas {1,"一楼"}, {2, floor "", name "VIP"} and {3,"一楼"},
     * the options are "一楼" with ids [1,3] and "VIP" with [2], in order of first appearance.
     */
    internal fun buildFloors(areas: List<SimpleData>): List<CashSummaryContract.FloorOption> {
        // 过滤无效以及无楼层名的记录（楼层名为空时退回区域名）
        val valid = areas.filter {
            (it.id ?: 0) > 0 &&
                !(it.floor_zh?.takeIf { s -> s.isNotBlank() } ?: it.name_zh).isNullOrBlank()
        }
        // 按中文楼层聚合
        val grouped = valid.groupBy { it.floor_zh?.takeIf { s -> s.isNotBlank() } ?: it.name_zh!! }
        // The Uyghur label is the first non-blank floor_ug in the group, else the first non-blank
        // name_ug, and may be null.
        return grouped.map { (nameZh, items) ->
            val nameUg = items.firstNotNullOfOrNull { it.floor_ug?.takeIf { s -> s.isNotBlank() } }
                ?: items.firstNotNullOfOrNull { it.name_ug?.takeIf { s -> s.isNotBlank() } }
            CashSummaryContract.FloorOption(
                key = nameZh,
                nameZh = nameZh,
                nameUg = nameUg,
                areaIds = items.mapNotNull { it.id }.distinct()
            )
        }
    }

    /**
     * With "一楼"→[1,3] and "VIP"→[2] both selected, this returns "1,3,2". Null comes back when
     * nothing is selected or when the selected keys match no floor that has ids.
     */
    internal fun areaIdsOf(selected: Set<String>, floors: List<CashSummaryContract.FloorOption>): String? {
        if (selected.isEmpty()) return null
        val ids = floors.filter { it.key in selected }.flatMap { it.areaIds }.distinct()
        return ids.takeIf { it.isNotEmpty() }?.joinToString(",")
    }

    // ================= 逐楼层打印 =================

    private fun printCashSummaryByFloors() = intent {
        // Falls back to today's date in yyyy-MM-dd when no day has been set.
        val date = if (currentDay.isNotBlank()) {
            currentDay
        } else {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        }

        // 依据当前选择的楼层（支持多选）构建打印列表；若无选择则打印“全店”
        val selectedFloors = state.floors.filter { it.key in state.selectedFloors }

        // Each triple holds the Chinese name, the Uyghur name and the comma-joined area ids; a
        // single all-null triple stands for one whole-shop slip, because null ids request
        // unfiltered statistics.
        val printItems: List<Triple<String?, String?, String?>> =
            if (selectedFloors.isEmpty()) {
                listOf(Triple(null, null, null)) // 全店
            } else {
                selectedFloors.map { Triple(it.nameZh, it.nameUg, it.areaIds.joinToString(",")) }
            }

        // Announces the slip count and the floor names joined with "、" before printing; for the
        // whole shop the name string is empty.
        postSideEffect(
            CashSummaryContract.SideEffect.StartMultiPrint(
                printItems.size,
                selectedFloors.joinToString("、") { it.nameZh }))
        // 通用资源
        val am = LocalSettingUtils.assetManager
        // Typefaces and printer settings are loaded once and shared by every slip.
        val aliPuhuiTypeface  =
            Typeface.createFromAsset(am, "fonts/ali_puhui.ttf")
        val alkatipTypeface  : Typeface =
            Typeface.createFromAsset(am, "fonts/alkatip.ttf")
        val dinTypeface  : Typeface =
            Typeface.createFromAsset(am, "fonts/din.otf")
        val printerSetting = LocalSettingUtils.getLocalPrinterSetting()

        for ((idx, item) in printItems.withIndex()) {
            val (nameZh, nameUg, areaIdsStr) = item
            val floorZhForFail = nameZh ?: "全店"

            if (idx > 0) {
                delay(PRINT_INTERVAL_MS) // 间隔 5 秒
            }

            // Catching per floor keeps one failing floor from stopping the slips after it; the
            // exception is posted as ShowError.
            try {
                // Flow errors only post a toast and skip this floor, so they never reach the try.
                StatisticRepo.getStatisticsForDay(date, areaIdsStr)
                    .catch {
                        postSideEffect(CashSummaryContract.SideEffect.ShowToast(
                            "$floorZhForFail 统计获取失败，已跳过", ToastType.ERROR))
                    }
                    // Each floor's statistics become one slip bitmap, posted as PrintBitmap.
                    .collect(
                        PrintOneCollector(
                            printerSetting,
                            aliPuhuiTypeface,
                            alkatipTypeface,
                            dinTypeface,
                            nameZh ?: "",
                            nameUg ?: "",
                            this@CashRegisterSummaryViewModel,
                            this,
                            floorZhForFail
                        )
                    )
            } catch (e: Exception) {
                postSideEffect(CashSummaryContract.SideEffect.ShowError(e))
            }
        }
    }

    }
