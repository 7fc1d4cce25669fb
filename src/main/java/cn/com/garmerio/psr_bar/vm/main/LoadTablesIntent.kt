/*
 * Streams TableRepo's table list into state via ReservationLoadTablesCollector and sends upstream exceptions
 * to ReservationLoadTablesErrorHandler.
 */
package cn.com.garmerio.psr_bar.vm.main

import kotlinx.coroutines.flow.catch
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 加载桌位表
 */
internal class LoadTablesIntent {
    suspend operator fun invoke(syntax: Syntax<ReservationContract.State, ReservationContract.SideEffect>) {
            cn.com.garmerio.psr_bar.network.repo.TableRepo.tables
                .catch {
                    // The handler emits nothing, so a failure ends the flow with the tables left
                    // unchanged.
                    ReservationLoadTablesErrorHandler().handle(this, it)
                }
                .collect(cn.com.garmerio.psr_bar.vm.main.ReservationLoadTablesCollector(syntax))
    }
}
