/*
 * Loads food descriptions from the repository and puts them into state only if the whole flow
 * completes without error. A failure is logged and leaves state untouched.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.data.Description
import cn.com.garmerio.psr_bar.network.repo.DescriptionRepo
import com.blankj.utilcode.util.LogUtils
import kotlin.jvm.internal.Ref
import org.orbitmvi.orbit.syntax.Syntax

internal class LoadFoodDescriptionsIntent {

    suspend fun Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>.run() {
        val descriptions = Ref.ObjectRef<List<Description>>()
        // Starting empty means a flow that emits nothing still stores an empty list.
        descriptions.element = emptyList()

        runCatching {
            DescriptionRepo.getFoodDescriptions().collect(
                LoadFoodDescriptionsCollector(descriptions)
            )
        }
            .onFailure {
                LogUtils.w("loadFoodDescriptions failed: ${it.message}")
            }
            .onSuccess {
                reduce { state.copy(foodDescriptions = descriptions.element) }
            }
    }
}
