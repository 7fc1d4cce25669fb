/*
 * Stores every argument of the batch order screen so the screen can be run again later as a
 * Function2 taking a Composer and an Int.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.runtime.Composer
import cn.com.garmerio.psr_bar.vm.BatchOrderContract

class BatchOrderScreenLambda(
    val state: BatchOrderContract.State,
    val loading: Boolean,
    val onDismiss: () -> Unit,
    val onConfirm: () -> Unit,
    val onSelect: (Int) -> Unit,
    val onRemove: (Int) -> Unit,
    val onQuantityChange: (Int) -> Unit,
    val onCheckout: () -> Unit,
    val onBack: () -> Unit,
    val changed: Int
) : Function2<Composer, Int, Unit> {
    // Recomposition entry point: forwards the captured arguments to the screen body.
    override fun invoke(composer: Composer, flags: Int) {
        // Argument order must match recomposeBatchOrderContent's parameters; changed is fixed at
        // construction while composer and flags come from each call.
        recomposeBatchOrderContent(
            state,
            loading,
            onDismiss,
            onConfirm,
            onSelect,
            onRemove,
            onQuantityChange,
            onCheckout,
            onBack,
            changed,
            composer,
            flags
        )
    }
}
