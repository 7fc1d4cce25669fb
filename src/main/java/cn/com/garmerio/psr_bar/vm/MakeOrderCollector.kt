/*
 * Collects the single Result of placing an order and winds the screen down on either outcome. Both
 * branches first clear the view model's isSubmitting flag and set isLoading to false in the Orbit
 * state. On success the returned order id is stored in DataHolder and the app moves to the main
 * screen. On failure a ShowError side effect carries the exception to the UI.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

class MakeOrderCollector(private val model: OrderFoodViewModel,
                                    private val syntax: Syntax<OrderFoodContract.State, OrderFoodContract.SideEffect>
): FlowCollector<Result<Int>> {
                        override suspend fun emit(value: Result<Int>) {
                            value.onSuccess { orderId ->
                                model.isSubmitting = false
                                syntax.reduce {
                                    state.copy(
                                        isLoading = false
                                    )
                                }
                                // The id is stored before navigation starts, so it is already set
                                // by the time MainNav.main runs.
                                DataHolder.orderId = orderId
                                // Only the navigation call is switched to Dispatchers.Main, and
                                // the emit waits for it to finish.
                                withContext(Dispatchers.Main) {
                                    MainNav.backToStart()
                                }
                            }.onFailure { e ->
                                model.isSubmitting = false
                                syntax.reduce {
                                    state.copy(
                                        isLoading = false
                                    )
                                }
                                // The error is posted after the reduce, so it arrives when the
                                // state is no longer loading.
                                syntax.postSideEffect(OrderFoodContract.SideEffect.ShowError(e))
                            }
                        }}
