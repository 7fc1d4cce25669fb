/*
 * Creates StaffStatisticViewModel instances in the Koin definition shape, a function of a scope
 * and lookup parameters.
 */
package cn.com.garmerio.psr_bar.di

import androidx.lifecycle.ViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.StaffStatisticViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StaffStatisticViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {

    /**
     * Both arguments go unused, and each call constructs a new instance through the no-argument
     * constructor.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        return StaffStatisticViewModel()
    }
}
