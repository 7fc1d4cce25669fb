/*
 * Keeps the state for a panel where the user toggles order descriptions on and off, then confirms
 * or dismisses the choice. Each intent is dispatched by handleIntents to a handler that runs in
 * intent and changes state only through reduce. Preselected ids should be stored with
 * LoadActiveDescriptionIds before descriptions arrive, because marking happens only as each list
 * is collected.
 */
package cn.com.garmerio.psr_bar.vm.comp.order_description_panel

import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.network.repo.DescriptionRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch

class OrderDescriptionPanelViewModel : BaseViewModel<OrderDescriptionPanelContract.State, OrderDescriptionPanelContract.Intent, OrderDescriptionPanelContract.SideEffect>() {

    override fun initialState(): OrderDescriptionPanelContract.State {
        return OrderDescriptionPanelContract.State.initial()
    }

    override fun handleIntents(intent: OrderDescriptionPanelContract.Intent): Job {
        return when (intent) {
            is OrderDescriptionPanelContract.Intent.LoadOrderDescriptions -> loadOrderDescriptions()
            is OrderDescriptionPanelContract.Intent.LoadActiveDescriptionIds -> loadActiveDescriptionIds(intent.ids)
            is OrderDescriptionPanelContract.Intent.OnDescriptionClick -> onDescriptionClick(intent.index)
            is OrderDescriptionPanelContract.Intent.OnDismiss -> onDismiss()
            is OrderDescriptionPanelContract.Intent.OnConfirm -> onConfirm()
        }
    }

    /**
     * Every emitted result replaces the whole list, so a later emission overwrites the user's
     * toggles with the preselection again.
     */
    private fun loadOrderDescriptions() = intent {
        DescriptionRepo.getOrderDescriptions()
            .catch { throwable ->
                postSideEffect(OrderDescriptionPanelContract.SideEffect.ShowError(throwable))
            }
            .collect { result ->
                if (result.isSuccess) {
                    val descriptionList = mutableListOf<Description>()
                    result.getOrThrow().forEach { description ->
                        // Mark the descriptions whose ids were preselected as active
                        description.is_active = state.activeDescriptionIds.contains(description.id)
                        descriptionList.add(description)
                    }
                    reduce { state.copy(descriptions = descriptionList) }
                }
                // A failed result keeps the previous list and raises the error as a side effect,
                // the same way as an exception thrown by the flow.
                result.exceptionOrNull()?.let { throwable ->
                    postSideEffect(OrderDescriptionPanelContract.SideEffect.ShowError(throwable))
                }
            }
    }

    /**
     * Only the ids are stored here; descriptions already in state keep their flags until the flow
     * emits again.
     */
    private fun loadActiveDescriptionIds(activeDescriptionIds: List<Int>) = intent {
        reduce { state.copy(activeDescriptionIds = activeDescriptionIds) }
    }

    private fun onDescriptionClick(index: Int) = intent {
        // The index must be within state.descriptions, or set throws; the item is replaced by a
        // copy, so other items are left untouched.
        val descriptionList = state.descriptions.toMutableList().apply {
            this[index] = this[index].copy(is_active = !this[index].is_active)
        }
        reduce { state.copy(descriptions = descriptionList) }
    }

    private fun onDismiss() = intent {
        resetDescriptions()
        postSideEffect(OrderDescriptionPanelContract.SideEffect.OnDismiss)
    }

    private fun onConfirm() = intent {
        // The selection is captured before the reset below runs, so confirming three active items
        // sends those three.
        val newOrderDescriptions = state.descriptions
            .filter { it.is_active }
            .map { SimpleData(id = it.id, name_zh = it.name_zh, name_ug = it.name_ug) }
        postSideEffect(OrderDescriptionPanelContract.SideEffect.OnConfirm(newOrderDescriptions))
        resetDescriptions()
    }

    /**
     * activeDescriptionIds is not cleared, so the next emission from the flow restores the
     * preselection.
     */
    private fun resetDescriptions() = intent {
        val descriptionList = state.descriptions
            .map { it.copy(is_active = false) }
            .toMutableList()
        reduce { state.copy(descriptions = descriptionList) }
    }
}
