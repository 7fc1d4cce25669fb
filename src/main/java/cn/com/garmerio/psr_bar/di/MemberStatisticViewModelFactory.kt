/*
 * Creates MemberStatisticViewModel instances in the Koin definition shape, a function of a scope
 * and lookup parameters.
 */
package cn.com.garmerio.psr_bar.di

import androidx.lifecycle.ViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MemberStatisticViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MemberStatisticViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {

    /**
     * Neither the scope nor the parameters are read, so each call returns a new, independent
     * instance built with its no-argument constructor.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        return MemberStatisticViewModel()
    }
}
