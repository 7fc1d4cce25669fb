/*
 * Declares the dine screen's contract: an immutable State snapshot, the Intents that may be sent,
 * and the one-shot SideEffects that may be emitted. Every type is nested under one holder class
 * and implements the matching BaseContract interface. Changes are made by producing a new State,
 * typically with copy(), since all fields are val.
 */
package cn.com.garmerio.psr_bar.vm.main

import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.data.Table

/**
 * Abstract holder that only groups the nested types, so it is never instantiated directly.
 */
abstract class DineContract {
    /**
     * The batch fields have defaults, so callers can build a State without them. activeAreaIndex
     * and activeFilterIndex index areas and statusFilters, but nothing here checks that they are
     * in range.
     */
    data class State(
        val isLoading: Boolean,
        val isError: Boolean,
        val isTablesShown: Boolean,
        val isRefreshing: Boolean,
        val areas: List<SimpleData>,
        val activeAreaIndex: Int,
        val statusFilters: List<SimpleData>,
        val activeFilterIndex: Int,
        val tables: List<Table>,
        val isBatchMode: Boolean = false,
        val selectedBatchTables: List<Table> = emptyList(),
        val isBatchCheckoutMode: Boolean = false,
        val selectedBatchCheckoutTables: List<Table> = emptyList(),
        val batchCheckoutAmounts: Map<Int, Double> = emptyMap(),
        val isBatchCheckoutConfirmShown: Boolean = false,
        val isBatchCheckingOut: Boolean = false,
    ) : BaseContract.UiState {
        companion object {
            /**
             * Passes every field explicitly, including the defaulted ones, so changing a
             * constructor default does not change the initial state.
             */
            fun initial() = State(
                isLoading = false,
                isError = false,
                isTablesShown = false,
                isRefreshing = false,
                areas = emptyList(),
                activeAreaIndex = 0,
                statusFilters = emptyList(),
                activeFilterIndex = 0,
                tables = emptyList(),
                isBatchMode = false,
                selectedBatchTables = emptyList(),
                isBatchCheckoutMode = false,
                selectedBatchCheckoutTables = emptyList(),
                batchCheckoutAmounts = emptyMap(),
                isBatchCheckoutConfirmShown = false,
                isBatchCheckingOut = false,
            )
        }
    }

    /**
     * Sealed, so a when over Intent can be exhaustive, and adding a subtype makes such code fail
     * to compile until the new subtype is handled.
     */
    sealed class Intent : BaseContract.Intent {
        data object LoadAreas : Intent()
        /**
         * areaIndex is a position in State.areas.
         */
        data class ToggleArea(val areaIndex: Int) : Intent()
        data object LoadFilters : Intent()
        data class ToggleFilter(val filterIndex: Int) : Intent()
        data object LoadTables : Intent()
        data object Refresh : Intent()
        data object LoadTablesStatus : Intent()
        data object ShowTables : Intent()
        data object HideTables : Intent()
        data class OnTableClick(val table: Table) : Intent()
        data object EnterBatchMode : Intent()
        data object ExitBatchMode : Intent()
        data class ToggleBatchTable(val table: Table) : Intent()
        data object ConfirmBatchTables : Intent()
        data object EnterBatchCheckoutMode : Intent()
        data object ExitBatchCheckoutMode : Intent()
        data class ToggleBatchCheckoutTable(val table: Table) : Intent()
        data object ConfirmBatchCheckout : Intent()
        data object DismissBatchCheckoutConfirm : Intent()
        data object OnBatchCheckoutConfirmed : Intent()
        data object OnScreenResumed : Intent()
    }

    sealed class SideEffect : BaseContract.SideEffect {
        /**
         * type defaults to 1 when omitted.
         */
        data class ShowToast(val msg: String, val type: Int = 1) : SideEffect()
        data class PrintBitmap(val bitmap: Bitmap) : SideEffect()
        data class ShowError(val error: Throwable) : SideEffect()
    }
}
