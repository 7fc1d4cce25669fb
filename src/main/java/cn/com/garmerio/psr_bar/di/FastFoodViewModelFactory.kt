/*
 * Creates FastFoodViewModel instances in the Koin definition shape, a function of a scope and
 * lookup parameters.
 */
package cn.com.garmerio.psr_bar.di

import androidx.lifecycle.ViewModel
import cn.com.garmerio.psr_bar.vm.main.FastFoodViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FastFoodViewModelFactory : Function2<Scope, ParametersHolder, ViewModel> {

    /**
     * Both arguments go unused, and every call returns a new instance rather than a shared one.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ViewModel {
        return FastFoodViewModel()
    }
}
