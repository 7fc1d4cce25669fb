/*
 * Handles a failed add-food request by clearing the view model's isSubmitting flag and setting
 * isLoading to false. It then posts a ShowError side effect with the throwable so the UI can
 * report it.
 */
package cn.com.garmerio.psr_bar.vm

import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class AddFoodShowError(private val model: OrderFoodViewModel,
                                             private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>
) {
                        suspend fun invoke(collector: FlowCollector<Result<Int>>, e: Throwable){
                            model.isSubmitting = false
                            syntax.reduce {
                                state.copy(
                                    isLoading = false
                                )
                            }
                            // This is posted after the reduce, so the error appears against a
                            // state that has already stopped loading.
                            syntax.postSideEffect(
                                OrderFoodContract.SideEffect.ShowError(e))
                        }}
