/*
 * Drives a fast-food ordering screen: each incoming intent is routed to a handler that reads the
 * current state, builds a new menu and order, and commits them in one reduce step, while many
 * handlers only forward to helper functions. Food quantities live in three places that must stay
 * in step: state.foods, category 0's foods list, and the food's own category list. allFoodsIndexes
 * links a position in category 0 to that own-category position. The order list, total and item
 * count are rebuilt from category 0 after every change, and DataHolder carries the finished order
 * to checkout.
 */
package cn.com.garmerio.psr_bar.vm.main

import android.graphics.Point
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.data.CheckoutOrder
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.network.repo.FoodRepo
import cn.com.garmerio.psr_bar.ui.nav.MainDestination
import cn.com.garmerio.psr_bar.ui.nav.MainNav
import cn.com.garmerio.psr_bar.utils.DataHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

class FastFoodViewModel : BaseViewModel<FastFoodContract.State, FastFoodContract.Intent, FastFoodContract.SideEffect>() {

    // For each food of category 0: x = index of its own category, y = its position in that category
    var allFoodsIndexes = emptyList<Point>()
    /**
     * Swallows once, in onFoodClick, an ordinary click that follows a long click. The menu grid's
     * combinedClickable sends no click after a long click, so onFoodLongClick leaves it unset:
     * set, it would swallow the user's next real tap.
     */
    private var longClickLock = false

    override fun initialState() = FastFoodContract.State.initial()

    /**
     * Written as an exhaustive when expression, so every new Intent subtype needs a branch here
     * before the code compiles.
     */
    override fun handleIntents(intent: FastFoodContract.Intent) = when (intent) {
        is FastFoodContract.Intent.IsRtl -> updateRtl(intent.isRTL)
        is FastFoodContract.Intent.LoadFoodsWithCategory -> loadCategoriesWithFoods()
        is FastFoodContract.Intent.ShowFoods -> toggleFoodsShowingStatus(true)
        is FastFoodContract.Intent.HideFoods -> toggleFoodsShowingStatus(false)
        is FastFoodContract.Intent.ToggleFoodCategory -> toggleFoodCategory(intent.index)
        is FastFoodContract.Intent.OnFoodClick -> onFoodClick(intent.index)
        is FastFoodContract.Intent.OnFoodLongClick -> onFoodLongClick(intent.index)
        is FastFoodContract.Intent.ClearOrder -> clearOrder()
        is FastFoodContract.Intent.OnFoodQuantityPanelConfirm -> onFoodQuantityPanelConfirm(intent.food)
        is FastFoodContract.Intent.OnFoodQuantityPanelSendGift -> onFoodQuantityPanelSendGift(intent.food)
        is FastFoodContract.Intent.OnEditOrderFood -> onEditOrderFood(intent.index)
        is FastFoodContract.Intent.OnDeleteOrderFood -> onDeleteOrderFood(intent.index)
        is FastFoodContract.Intent.OnDeleteOrderGiftFood -> onDeleteOrderGiftFood(intent.index)
        is FastFoodContract.Intent.OnOrderDescriptionBtnClick -> onOrderDescriptionBtnClick()
        is FastFoodContract.Intent.OnOrderDescriptionPanelConfirm -> onOrderDescriptionPanelConfirm(intent.simpleDescriptions)
        is FastFoodContract.Intent.OnCheckoutBtnClick -> onCheckoutBtnClick()
        is FastFoodContract.Intent.CheckDataHolder -> checkDataHolder()
    }

    private fun updateRtl(isRtl: Boolean) = intent {
        this.updateRtl(isRtl)
    }

    private fun checkDataHolder() = intent {
        // Clears leftover order items only when no checkout order is waiting in DataHolder, so an
        // order handed to checkout is kept until that hand-off is gone.
        if ((state.orderFoods.isNotEmpty() || state.orderGiftFoods.isNotEmpty())
            && DataHolder.checkoutOrder == null
        ) {
            clearOrder()
        }
    }

    private fun onCheckoutBtnClick() = intent {
        // Hands a snapshot of the current order lists and descriptions to checkout, which makes
        // the order and takes its payment in one call (order/fast-food-make-cash-order); the
        // trailing 0 is the table id, as a fast-food order has no table.
        DataHolder.checkoutOrder = CheckoutOrder(
            state.orderFoods, state.orderGiftFoods,
            state.orderDescriptions,
            0
        )
        withContext(Dispatchers.Main) {
            MainNav.navigate(route = MainDestination.Checkout.route)
        }
    }

    private fun onOrderDescriptionPanelConfirm(simpleDescriptions: List<SimpleData>) = intent {
        this.onOrderDescriptionPanelConfirm(simpleDescriptions)
    }

    private fun onOrderDescriptionBtnClick() = intent {
        this.onOrderDescriptionBtnClick()
    }

    private fun onEditOrderFood(index: Int) = intent {
        // Finds where the ordered food sits in category 0 by matching ids; if several match the
        // last one wins, and if none match the position stays 0.
        var primaryDisplayFoodIndex = 0
        state.categories[0].foods.forEachIndexed { indexFood, food ->
            if (food.id == state.orderFoods[index].id) {
                primaryDisplayFoodIndex = indexFood
            }
        }
        val pInside = allFoodsIndexes[primaryDisplayFoodIndex]
        val innerIndex = pInside.x
        val foodIndexInside = pInside.y
        // Picks the index the quantity panel needs for the visible list: the category 0 position
        // when "All Foods" is shown, the own-category position when that category is active, and
        // otherwise the Food itself because it is not on screen. Because 0 is tested first, a food
        // whose own category is 0 always takes the first branch.
        when (state.activeCategoryIndex) {
            0 -> showQuantityPanel(primaryDisplayFoodIndex)
            innerIndex -> showQuantityPanel(foodIndexInside)
            else -> showQuantityPanel(state.orderFoods[index])
        }
    }

    private fun onDeleteOrderGiftFood(index: Int) = intent {
       this.onDeleteOrderGiftFood(index)
    }

    private fun onDeleteOrderFood(index: Int) = intent {
        //Create copies of categories and foods
        val tempCategories = state.categories.toMutableList()
        val tempFoods = state.foods.toMutableList()
        //Update menu data
        var primaryDisplayFoodIndex = 0
        tempCategories[0].foods = tempCategories[0].foods.toMutableList().apply {
            state.categories[0].foods.forEachIndexed { indexFood, food ->
                if (food.id == state.orderFoods[index].id) {
                    primaryDisplayFoodIndex = indexFood
                }
            }
            // Deleting resets quantity, weight and ingredients rather than removing the food, so
            // it stays on the menu with nothing ordered.
            val updatedFood = this[primaryDisplayFoodIndex].copy(
                quantity = 0, weight = 0f,
                descriptions = arrayListOf()
            )
            this[primaryDisplayFoodIndex] = updatedFood
        }
        tempCategories[allFoodsIndexes[primaryDisplayFoodIndex].x].foods =
            tempCategories[allFoodsIndexes[primaryDisplayFoodIndex].x]
                .foods.toMutableList().apply {
                    val updatedFood = this[allFoodsIndexes[primaryDisplayFoodIndex].y].copy(
                        quantity = 0, weight = 0f,
                        descriptions = arrayListOf()
                    )
                    this[allFoodsIndexes[primaryDisplayFoodIndex].y] = updatedFood
                }
        // Update foods data
        tempFoods.forEachIndexed { foodIndex, food ->
            if (food.id == state.orderFoods[index].id) {
                tempFoods[foodIndex] =
                    tempFoods[foodIndex].copy(quantity = 0, weight = 0f, descriptions = arrayListOf())
            }
        }

        //Update order food list
        var updatedOrderFoods = arrayListOf<Food>()
        state.categories[0].foods.forEach { food ->
            if (food.quantity > 0 || food.weight > 0) {
                updatedOrderFoods.add(food)
            }
        }
        var updatedOrderTotal = 0.0
        updatedOrderFoods.forEach { food ->
            updatedOrderTotal += food.price.toDouble() * (food.quantity + food.weight)
        }
        //Update order foods count
        var updatedOrderItemCount = 0
        updatedOrderFoods.forEach { food ->
            updatedOrderItemCount += if (food.is_particlable) 1 else food.quantity
        }
        //Update order descriptions
        val updatedOrderDescriptions =
            if (updatedOrderFoods.isEmpty()) emptyList<SimpleData>() else state.orderDescriptions
        //Update state
        reduce {
            state.copy(
                categories = tempCategories, foods = tempFoods,
                orderFoods = updatedOrderFoods, orderFoodCount = updatedOrderItemCount,
                orderPrice = updatedOrderTotal.toFloat(),
                pendingFoodIndex = -1,
                orderDescriptions = updatedOrderDescriptions
            )
        }
    }

    private fun onFoodQuantityPanelSendGift(food: Food) = intent {
        this.onFoodQuantityPanelSendGift(food)
    }

    private fun onFoodQuantityPanelConfirm(food: Food) = intent {
        // Unlike the other forwarding handlers, this one also passes the view model instance to
        // its helper.
        this.onFoodQuantityPanelConfirm(food, this@FastFoodViewModel)
    }

    private fun onFoodClick(index: Int) = intent {
        // The click that comes right after a long click is consumed here and releases the lock, so
        // a long press never also adds a unit.
        if (longClickLock) {
            longClickLock = false
            return@intent
        }
        // is_particlable foods are not incremented by one per tap; they always open the quantity
        // panel instead.
        if (state.foods[index].is_particlable) {
            showQuantityPanel(index)
            return@intent
        }
        //Create copies of categories and foods
        val tempCategories = state.categories.toMutableList()
        val tempFoods = state.foods.toMutableList()
        // In both branches, index is treated as a position in state.foods and in the list of the
        // active category.
        if (state.activeCategoryIndex == 0) { //If current category is "All Foods"
            //Update menu data
            tempFoods[index] =
                tempFoods[index].copy(quantity = tempFoods[index].quantity + 1)
            tempCategories[0].foods =
                tempCategories[0].foods.toMutableList().apply {
                    val updatedFood = this[index].copy(quantity = this[index].quantity + 1)
                    this[index] = updatedFood
                }
            // The same unit is also added in the food's own category, found through
            // allFoodsIndexes, so both lists show the same quantity.
            tempCategories[allFoodsIndexes[index].x].foods = tempCategories[allFoodsIndexes[index].x]
                .foods.toMutableList().apply {
                    val updatedFood =
                        this[allFoodsIndexes[index].y].copy(quantity = this[allFoodsIndexes[index].y].quantity + 1)
                    this[allFoodsIndexes[index].y] = updatedFood
                }
        } else {
            //Update menu data
            tempFoods[index] =
                tempFoods[index].copy(quantity = tempFoods[index].quantity + 1)
            var primaryDisplayFoodIndex = 0
            tempCategories[0].foods =
                tempCategories[0].foods.toMutableList().apply {
                    // Outside "All Foods", the food's position in category 0 is found by id, and
                    // that copy is incremented as well.
                    state.categories[0].foods.forEachIndexed { indexFood, food ->
                        if (food.id == tempFoods[index].id) {
                            primaryDisplayFoodIndex = indexFood
                        }
                    }
                    val updatedFood = this[primaryDisplayFoodIndex].copy(quantity = this[primaryDisplayFoodIndex].quantity + 1)
                    this[primaryDisplayFoodIndex] = updatedFood
                }
            tempCategories[state.activeCategoryIndex].foods =
                tempCategories[state.activeCategoryIndex].foods.toMutableList().apply {
                    val updatedFood = this[index].copy(quantity = this[index].quantity + 1)
                    this[index] = updatedFood
                }
        }
        //Update order food list
        val updatedOrderFoods = arrayListOf<Food>()
        // The order is rebuilt from category 0 because that list holds every food once, which
        // keeps each food from appearing twice in the order.
        state.categories[0].foods.forEach { food ->
            if (food.quantity > 0 || food.weight > 0) {
                updatedOrderFoods.add(food)
            }
        }
        var updatedOrderTotal = 0.0
        updatedOrderFoods.forEach { food ->
            updatedOrderTotal += food.price.toDouble() * (food.quantity + food.weight)
        }
        //Update order foods count
        var updatedOrderItemCount = 0
        updatedOrderFoods.forEach { food ->
            updatedOrderItemCount += if (food.is_particlable) 1 else food.quantity
        }

        //Update state
        reduce {
            state.copy(
                categories = tempCategories, foods = tempFoods,
                orderFoods = updatedOrderFoods, orderFoodCount = updatedOrderItemCount,
                orderPrice = updatedOrderTotal.toFloat()
            )
        }
    }

    private fun onFoodLongClick(index: Int) = intent {
        showQuantityPanel(index)
    }

    private fun showQuantityPanel(index: Int) = intent {
        this.showQuantityPanel(index)
    }


    private fun showQuantityPanel(food: Food) = intent {
        this.showQuantityPanel(food)
    }

    private fun toggleFoodCategory(index: Int) = intent {
        this.toggleFoodCategory(index)
    }

    private fun toggleFoodsShowingStatus(isShown: Boolean) = intent {
        this.toggleFoodsShowingStatus(isShown)
    }

    private fun loadCategoriesWithFoods() = intent {
        // Categories are fetched only once; if they are already in state, repeated load intents do
        // nothing.
        if (state.categories.isNotEmpty()) {
            return@intent
        }
        // The start, error and each emitted result of the repository flow are each handed to their
        // own helper, and the error is caught so that a failed load does not end the intent with
        // an exception.
        FoodRepo.getCategoriesWithFoods().onStart {
            startLoadingCategories()
        }.catch { error ->
            handleLoadCategoriesError(error)
        }.collect(LoadCategoriesCollector(this@FastFoodViewModel, this))
    }

    private fun clearOrder() = intent {
        this.clearOrder()
    }

}
