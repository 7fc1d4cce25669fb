/*
 * Creates StatisticViewModel instances in the Koin definition shape, a function of a scope and
 * lookup parameters.
 */
package cn.com.garmerio.psr_bar.di

import androidx.lifecycle.ViewModel
import cn.com.garmerio.psr_bar.vm.main.StatisticViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StatisticViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {

    /**
     * Nothing is resolved from the scope or parameters, so each call returns a new instance with
     * no dependencies.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        return StatisticViewModel()
    }
}
