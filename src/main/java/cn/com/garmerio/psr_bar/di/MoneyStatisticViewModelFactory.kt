/*
 * Creates MoneyStatisticViewModel instances in the Koin definition shape, a function of a scope
 * and lookup parameters.
 */
package cn.com.garmerio.psr_bar.di

import androidx.lifecycle.ViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MoneyStatisticViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MoneyStatisticViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {

    /**
     * Both arguments are ignored, so a caller's parameters cannot affect the result, and every
     * call builds a new instance.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        return MoneyStatisticViewModel()
    }
}
