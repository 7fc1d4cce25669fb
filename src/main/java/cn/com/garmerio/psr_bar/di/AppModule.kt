/*
 * Declares the Koin dependency graph for the app's screens and panels: each ViewModel class is
 * registered by constructor reference, and one HotSpot instance is registered as an app-wide
 * singleton. Koin builds each ViewModel on request by resolving every constructor parameter from
 * this graph, so all of them draw on the same HotSpot.
 */
package cn.com.garmerio.psr_bar.di

import cn.com.garmerio.psr_bar.utils.HotSpot
import cn.com.garmerio.psr_bar.vm.BatchOrderViewModel
import cn.com.garmerio.psr_bar.vm.ChangingTableViewModel
import cn.com.garmerio.psr_bar.vm.CheckoutViewModel
import cn.com.garmerio.psr_bar.vm.LoginViewModel
import cn.com.garmerio.psr_bar.vm.MainViewModel
import cn.com.garmerio.psr_bar.vm.OrderFoodViewModel
import cn.com.garmerio.psr_bar.vm.OrderViewModel
import cn.com.garmerio.psr_bar.vm.SplashViewModel
import cn.com.garmerio.psr_bar.vm.comp.food_quantity_panel.FoodQuantityPanelViewModel
import cn.com.garmerio.psr_bar.vm.comp.order_description_panel.OrderDescriptionPanelViewModel
import cn.com.garmerio.psr_bar.vm.comp.return_food_quantity_panel.ReturnFoodQuantityPanelViewModel
import cn.com.garmerio.psr_bar.vm.main.CustomerGiftViewModel
import cn.com.garmerio.psr_bar.vm.main.DineViewModel
import cn.com.garmerio.psr_bar.vm.main.FastFoodViewModel
import cn.com.garmerio.psr_bar.vm.main.MemberViewModel
import cn.com.garmerio.psr_bar.vm.main.ReservationViewModel
import cn.com.garmerio.psr_bar.vm.main.SettingsViewModel
import cn.com.garmerio.psr_bar.vm.main.ShiftViewModel
import cn.com.garmerio.psr_bar.vm.main.StatisticViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.CashRegisterSummaryViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.CategoryRankingViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MemberStatisticViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.MoneyStatisticViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SalesRankingViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.ShiftHistoryViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.StaffStatisticViewModel
import cn.com.garmerio.psr_bar.vm.main.statisticviewmodel.SummaryDetailsViewModel

import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/**
 * The definitions take effect only once this module is loaded into a Koin application. Their order
 * here does not matter, because Koin resolves dependencies when an instance is requested, not when
 * the module is declared.
 */
val appModule = module {
    // With viewModelOf, Koin hands out Android ViewModel instances tied to the requesting owner's
    // ViewModelStore, so the instance survives configuration changes. If a constructor parameter
    // has no matching definition, Koin fails only when that ViewModel is first requested.
    viewModelOf(::SplashViewModel)
    viewModelOf(::LoginViewModel)
    viewModelOf(::MainViewModel)
    viewModelOf(::DineViewModel)
    viewModelOf(::FastFoodViewModel)
    viewModelOf(::StatisticViewModel)
    viewModelOf(::MoneyStatisticViewModel)
    viewModelOf(::MemberStatisticViewModel)
    viewModelOf(::StaffStatisticViewModel)
    viewModelOf(::SalesRankingViewModel)
    viewModelOf(::CategoryRankingViewModel)
    // Panel ViewModels get the same treatment: each owner that requests one receives its own
    // instance, and siblings do not share it.
    viewModelOf(::FoodQuantityPanelViewModel)
    viewModelOf(::OrderDescriptionPanelViewModel)
    viewModelOf(::ReturnFoodQuantityPanelViewModel)
    viewModelOf(::ChangingTableViewModel)
    viewModelOf(::CheckoutViewModel)
    viewModelOf(::CustomerGiftViewModel)
    viewModelOf(::OrderFoodViewModel)
    viewModelOf(::OrderViewModel)
    viewModelOf(::BatchOrderViewModel)
    viewModelOf(::SettingsViewModel)
    viewModelOf(::ShiftViewModel)
    viewModelOf(::ShiftHistoryViewModel)
    viewModelOf(::MemberViewModel)
    viewModelOf(::ReservationViewModel)
    viewModelOf(::CashRegisterSummaryViewModel)
    viewModelOf(::SummaryDetailsViewModel)

    // With singleOf, Koin creates a single HotSpot lazily on its first request and reuses it for
    // the whole Koin context.
    singleOf(::HotSpot)
}
