/*
 * Drives a batch-ordering screen where the user picks dishes and sends one order to several
 * selected tables at once. Every intent enters through handleIntents, which starts one intent
 * block per intent. Most blocks hand off to helper functions in files of their own, and the loaded
 * categories go through CategoriesFlowCollector, while food clicks, editing an ordered row and
 * submitting are worked out here. State keeps the category list (index 0 is treated as the
 * all-foods category), the foods of the active category and the ordered items. The plain fields isSubmitting, longClickLock and allFoodsIndexes
 * live outside state, and allFoodsIndexes must be filled by loadCategoriesWithFoods before any
 * click or edit reads it.
 */
package cn.com.garmerio.psr_bar.vm

import android.graphics.Point
import cn.com.garmerio.psr_bar.base.BaseViewModel
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.MakeBatchOrderRequest
import cn.com.garmerio.psr_bar.data.SimpleData
import cn.com.garmerio.psr_bar.network.repo.FoodRepo
import cn.com.garmerio.psr_bar.network.repo.OrderRepo
import cn.com.garmerio.psr_bar.ui.components.SpecSelectResult
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart

/**
 * State, Intent and SideEffect types come from BatchOrderContract; state is changed only through
 * reduce inside intent blocks, and one-off UI events such as errors or closing go out through
 * postSideEffect.
 */
class BatchOrderViewModel :
    BaseViewModel<BatchOrderContract.State, BatchOrderContract.Intent, BatchOrderContract.SideEffect>() {

    // 是否正在往服务器提交批量下单的订单数据
    internal var isSubmitting = false
    /**
     * When true, the next onFoodClick only clears the flag and returns, so a click arriving after
     * a long press does not also add the food; onFoodClick is the only shown place that resets it.
     */
    internal var longClickLock = false
    /**
     * Holds one Point per food of every loaded category, in category order and then food order,
     * with x as the category index and y as the food's index inside it; categories of 2 and 3
     * foods give (0,0),(0,1),(1,0),(1,1),(1,2). It is read by position in category 0, and stays
     * empty until categories load successfully.
     */
    internal var allFoodsIndexes = emptyList<Point>()

    override fun initialState() = BatchOrderContract.State.initial()

    /**
     * Used as an expression without an else branch, so the compiler requires every Intent subtype
     * to be handled; adding an intent means adding a branch here.
     */
    override fun handleIntents(intent: BatchOrderContract.Intent): Job =
        when (intent) {
            is BatchOrderContract.Intent.Back -> onBack()
            is BatchOrderContract.Intent.LoadFoodsWithCategory -> loadCategoriesWithFoods()
            is BatchOrderContract.Intent.LoadSelectedTables -> loadSelectedTables()
            is BatchOrderContract.Intent.ShowFoods -> toggleFoodsShowingStatus(true)
            is BatchOrderContract.Intent.HideFoods -> toggleFoodsShowingStatus(false)
            is BatchOrderContract.Intent.ToggleFoodCategory -> toggleFoodCategory(intent.index)
            is BatchOrderContract.Intent.OnFoodClick -> onFoodClick(intent.index)
            is BatchOrderContract.Intent.OnFoodLongClick -> onFoodLongClick(intent.index)
            is BatchOrderContract.Intent.ClearOrder -> clearOrder()
            is BatchOrderContract.Intent.OnFoodQuantityPanelSendGift -> onFoodQuantityPanelSendGift(
                intent.food
            )

            is BatchOrderContract.Intent.OnFoodQuantityPanelConfirm -> onFoodQuantityPanelConfirm(
                intent.food
            )

            is BatchOrderContract.Intent.OnEditOrderFood -> onEditOrderFood(intent.index)
            is BatchOrderContract.Intent.OnDeleteOrderFood -> onDeleteOrderFood(intent.index)
            is BatchOrderContract.Intent.OnDeleteOrderGiftFood -> onDeleteOrderGiftFood(intent.index)
            is BatchOrderContract.Intent.OnOrderDescriptionBtnClick -> onOrderDescriptionBtnClick()
            is BatchOrderContract.Intent.OnOrderDescriptionPanelConfirm -> onOrderDescriptionPanelConfirm(
                intent.simpleDescriptions
            )

            is BatchOrderContract.Intent.DismissOrderDescriptionPanel -> dismissOrderDescriptionPanel()
            is BatchOrderContract.Intent.ShowClearDialog -> showClearDialog()
            is BatchOrderContract.Intent.DismissClearOrderDialog -> dismissClearOrderDialog()
            is BatchOrderContract.Intent.DismissFoodQuantityPanel -> dismissFoodQuantityPanel()
            is BatchOrderContract.Intent.OnSubmitBtnClick -> onSubmitBtnClick()
            is BatchOrderContract.Intent.LoadFoodDescriptions -> loadFoodDescriptions()
            is BatchOrderContract.Intent.DismissSpecPanel -> dismissSpecPanel()
            is BatchOrderContract.Intent.OnSpecPanelConfirm -> onSpecPanelConfirm(intent.result, intent.overwrite, intent.originalFood)
            is BatchOrderContract.Intent.OnSpecPanelSendGift -> onSpecPanelSendGift(intent.result, intent.originalFood)
        }

    private fun showClearDialog() = intent {
        ShowClearDialogAction()(this)
    }

    private fun dismissClearOrderDialog() = intent {
        this.dismissClearOrderDialog()
    }

    private fun dismissFoodQuantityPanel() = intent {
        this.dismissFoodQuantityPanel()
    }

    private fun dismissOrderDescriptionPanel() = intent {
        this.dismissOrderDescriptionPanel()
    }

    private fun onBack() = intent {
        this.onBack()
    }

    private fun loadSelectedTables() = intent {
        this.loadSelectedTables()
    }

    /**
     * 当点击提交批量下单按钮时执行
     */
    private fun onSubmitBtnClick() = intent {
        // This plain field, not the UI flag isSubmitting, blocks repeat taps, because it is
        // set before the request flow starts and checked first.
        if (isSubmitting) {
            LogUtils.w("正在批量下单中，请勿重复点击")
            return@intent
        }

        // Validation reports through a ShowError side effect and returns before any request is
        // built or the submit flag is set.
        if (state.selectedTables.isEmpty()) {
            postSideEffect(
                BatchOrderContract.SideEffect.ShowError(
                    Exception("未选择桌台")
                )
            )
            return@intent
        }

        // Either plain ordered foods or gift foods are enough; the order is refused only when both
        // lists are empty.
        if (state.orderFoods.isEmpty() && state.orderGiftFoods.isEmpty()) {
            postSideEffect(
                BatchOrderContract.SideEffect.ShowError(
                    Exception("未选择菜品")
                )
            )
            return@intent
        }

        // 订单备注ID集合
        val orderDescriptionIds = state.orderDescriptions.map { it.id!! }
        // 订单普通菜品集合
        val orderFoods = state.orderFoods.map { x ->
            MakeBatchOrderRequest.OrderRequestFood(
                x.id,
                x.quantity,
                x.weight,
                x.descriptions.map { it.id!! },
                x.selected_spec_zh,
                x.selected_spec_ug,
                if (x.selected_spec_zh.isNotEmpty()) x.price else null,
                x.selected_flavors_zh,
                x.selected_flavors_ug
            )
        }
        // 订单赠菜集合
        val orderGiftFoods = state.orderGiftFoods.map { x ->
            MakeBatchOrderRequest.OrderRequestFood(
                x.id,
                x.quantity,
                x.weight,
                x.descriptions.map { it.id!! },
                x.selected_spec_zh,
                x.selected_spec_ug,
                null,
                x.selected_flavors_zh,
                x.selected_flavors_ug
            )
        }
        // 选中的桌台ID列表
        val tableIds = state.selectedTables.mapNotNull { x -> x.id }

        // Plain foods send their price only when a Chinese spec name is present, and gift foods
        // always send null. Tables without an id are dropped by mapNotNull, and description ids
        // are force-unwrapped.
        val req = MakeBatchOrderRequest(
            tableIds,
            0,
            0,
            orderDescriptionIds,
            orderFoods,
            orderGiftFoods
        )

        // Set before collecting so that a second tap during the request is ignored; both the catch
        // and collect branches clear it again, which lets the user retry after a failure.
        isSubmitting = true

        // onStart turns on isSubmitting for the UI, and a successful result posts
        // OnSubmitSuccess and leaves the screen.
        OrderRepo.makeBatchOrder(req)
            .onStart {
                reduce { state.copy(isSubmitting = true) }
            }
            .catch {
                // On failure both flags are reset and the error is wrapped in a new Exception for
                // ShowError.
                isSubmitting = false
                reduce { state.copy(isSubmitting = false) }

                LogUtils.i("提交批量订单时发生错误", it.stackTraceToString())

                postSideEffect(BatchOrderContract.SideEffect.ShowError(Exception(it)))
            }
            // A failed result shows its error; a success marks the tables for update, clears the
            // batch tables and closes the screen (SubmitResultCollector).
            .collect(SubmitResultCollector(this@BatchOrderViewModel, this))
    }

    private fun onOrderDescriptionPanelConfirm(simpleDescriptions: List<SimpleData>) = intent {
        this.onOrderDescriptionPanelConfirm(simpleDescriptions)
    }

    private fun onOrderDescriptionBtnClick() = intent {
        this.onOrderDescriptionBtnClick()
    }

    /**
     * Opens the quantity panel for an ordered row, choosing an index that matches the list on
     * screen so the panel shows current quantities.
     */
    private fun onEditOrderFood(index: Int) = intent {
        // 下单菜品在“全部”分类下的索引
        var foodIndex = 0

        // Scans category 0 for the ordered food's id, and the last match wins. If nothing matches,
        // foodIndex stays 0 and the first food of category 0 is used.
        state.categories[0].foods.forEachIndexed { i, x ->
            if (x.id == state.orderFoods[index].id) foodIndex = i
        }

        // Turns the position in category 0 into a (category, position) pair; with indexes
        // [(0,0),(0,1),(1,0)], foodIndex 2 gives category 1 and position 0.
        val idx = allFoodsIndexes[foodIndex]

        // 所在分类的索引
        val categoryIndex = idx.x
        val foodIndex1 = idx.y

        // With the all category active, the category 0 index is used. With the owning category
        // active, the in-category index is used. Any other category falls back to the stored order
        // Food, which carries no refreshed quantity.
        if (state.activeCategoryIndex == 0) {
            // 如果是在全部分类下编辑的下单菜品，需要动态刷新数量，否则只会使用阅后即焚的旧数据
            showQuantityPanel(foodIndex)
        } else if (state.activeCategoryIndex == categoryIndex) {
            // 如果在对应的分类下编辑下单菜品，使用菜品在该分类下的索引
            showQuantityPanel(foodIndex1)
        } else {
            // 在不是全部分类又不是下单菜品对应所属分类下编辑的，同样使用阅后即焚的旧数据
            showQuantityPanel(state.orderFoods[index])
        }
    }

    private fun onDeleteOrderGiftFood(index: Int) = intent {
        deleteOrderGiftFood(index)
    }

    private fun onDeleteOrderFood(index: Int) = intent {
        // Passing the view model gives the action access to internal members such as
        // allFoodsIndexes, longClickLock, showSpecPanel and setOrderSpecFoods.
        deleteOrderFood(this@BatchOrderViewModel, index)
    }

    private fun onSpecPanelSendGift(result: SpecSelectResult, original: Food) = intent {
        onSpecPanelSendGift(result, original, this)
    }

    private fun onFoodQuantityPanelSendGift(food: Food) = intent {
        this.onFoodQuantityPanelSendGift(food)
    }

    private fun onFoodQuantityPanelConfirm(food: Food) = intent {
        this.onFoodQuantityPanelConfirm(food, this@BatchOrderViewModel)
    }

    /**
     * 当点击某个菜品时的操作
     *
     * @param index 当前被点击菜品所在当前分类下的顺序
     */
    private fun onFoodClick(index: Int) = intent {
        // Swallows the click that follows a long press.
        if (longClickLock) {
            longClickLock = false
            return@intent
        }

        // Foods with specs go to the spec panel with overwrite false, and weighed foods go to the
        // quantity panel; only plain foods get the one-step increment below.
        if (state.foods[index].hasSpecs) {
            showSpecPanel(index, false)
            return@intent
        }

        if (state.foods[index].is_particlable) {
            showQuantityPanel(index)
            return@intent
        }

        // Only the outer lists are fresh copies. Each category's foods property is reassigned on
        // the category object itself.
        val categories = state.categories.toMutableList()
        val foods = state.foods.toMutableList()

        // With category 0 active, index points into category 0. So foods and category 0 are bumped
        // at the same index, and the matching entry from allFoodsIndexes is bumped as well.
        if (state.activeCategoryIndex == 0) {
            // 如果当前处于全部分类时，需要同时更改“全部”分类和其菜品所在的对应分类的数量
            foods[index] = foods[index].copy(quantity = foods[index].quantity + 1)

            val categoryZeroFoods = categories[0].foods.toMutableList()

            categoryZeroFoods[index] =
                categoryZeroFoods[index].copy(quantity = categoryZeroFoods[index].quantity + 1)

            categories[0].foods = categoryZeroFoods

            val categoryIndex = allFoodsIndexes[index].x
            val foodIndex = allFoodsIndexes[index].y

            val categoryXFoods = categories[categoryIndex].foods.toMutableList()

            categoryXFoods[foodIndex] =
                categoryXFoods[foodIndex].copy(quantity = categoryXFoods[foodIndex].quantity + 1)

            categories[categoryIndex].foods = categoryXFoods
        } else {
            // 否则，同时更改当前分类下和全部分类下相同菜品ID的数量
            foods[index] = foods[index].copy(quantity = foods[index].quantity + 1)

            val categoryZeroFoods = categories[0].foods.toMutableList()

            // Finds the same food in category 0 by id, and the last match wins. It stays 0 when no
            // id matches.
            var categoryZeroIndex = 0
            state.categories[0].foods.forEachIndexed { i, food ->
                if (food.id == foods[index].id) {
                    categoryZeroIndex = i
                }
            }

            categoryZeroFoods[categoryZeroIndex] =
                categoryZeroFoods[categoryZeroIndex].copy(quantity = categoryZeroFoods[categoryZeroIndex].quantity + 1)

            categories[0].foods = categoryZeroFoods

            val categoryXFoods = categories[state.activeCategoryIndex].foods.toMutableList()

            // foods mirrors the active category, so the same index is bumped in that category's
            // list.
            categoryXFoods[index] =
                categoryXFoods[index].copy(quantity = categoryXFoods[index].quantity + 1)

            categories[state.activeCategoryIndex].foods = categoryXFoods
        }

        // The order list is rebuilt from category 0 entries with a quantity or weight, and spec
        // foods are appended from their separate list.
        val orderFoods = categories[0].foods.filter { it.quantity > 0 || it.weight > 0 }
        val selectedFoods = orderFoods.plus(state.orderSpecFoods)

        var orderPrice = 0.0

        // Each line adds price times (quantity + weight). A price of 12 with quantity 2 gives 24,
        // and a weighed food at 30 with weight 1.5 gives 45.
        selectedFoods.forEach { x ->
            orderPrice += x.price.toDouble() * (x.quantity + x.weight)
        }

        var orderAmount = 0

        // A weighed food counts as one item whatever its weight, and other foods count by
        // quantity; quantities 2 and 3 plus one weighed food give 6.
        selectedFoods.forEach { x ->
            orderAmount += if (x.is_particlable) 1 else x.quantity
        }

        reduce {
            state.copy(
                // 商品分类列表
                categories = categories,
                // 当前分类下的菜品列表
                foods = foods,
                // 用户已选的商品清单
                orderFoods = selectedFoods,
                orderFoodCount = orderAmount,
                orderPrice = orderPrice.toFloat(),
            )
        }
    }

    /**
     * 当长按某个菜品时的操作
     *
     * @param index 被点击的菜品所在的被选中的分类下的顺序
     */
    private fun onFoodLongClick(index: Int) = intent {
        // The view model is passed so the action can reach longClickLock and the other internal
        // members.
        this.onFoodLongClick(this@BatchOrderViewModel, index)
    }

    /**
     * 显示称重菜品数量输入面板
     *
     * @param index 所属分类被选中了的情况下，被点击的菜品的顺序
     */
    internal fun showQuantityPanel(index: Int) = intent {
        ShowQuantityPanelByIndexAction(index)(this)
    }

    /**
     * 显示称重菜品数量输入面板
     *
     * @param food 需要计量数量的菜品
     */
    private fun showQuantityPanel(food: Food) = intent {
        ShowQuantityPanelForFoodAction(food)(this)
    }

    /**
     * 切换显示或隐藏当前分类下的菜品列表
     *
     * @param index 被点击的分类的顺序
     */
    private fun toggleFoodCategory(index: Int) = intent {
        toggleFoodCategoryReducer(index)
    }

    /**
     * @param isShown true 显示分类详情
     * false 隐藏分类详情
     */
    private fun toggleFoodsShowingStatus(isShown: Boolean) = intent {
        toggleFoodsShowingStatusReducer(isShown)
    }

    /**
     * 加载所有菜品和菜品分类
     */
    private fun loadCategoriesWithFoods() = intent {
        // Categories load only once; a later intent with a non-empty list does nothing, including
        // after a failed load is retried once data exists.
        if (state.categories.isNotEmpty()) return@intent

        FoodRepo.getCategoriesWithFoods()
            .onStart {
                reduce {
                    state.copy(
                        isLoading = true,
                        isError = false
                    )
                }
            }
            .catch {
                reduce {
                    state.copy(
                        isLoading = false,
                        isError = true
                    )
                }
            }
            .collect(CategoriesFlowCollector(this@BatchOrderViewModel, this))
    }

    /**
     * 加载菜品备注
     */
    private fun loadFoodDescriptions() = intent {
        this.loadFoodDescriptions()
    }

    /**
     * 显示菜品规格对话框
     *
     * @param index 被点击菜品在当前分类下的索引
     */
    internal fun showSpecPanel(index: Int, overwrite: Boolean) = intent {
        showSpecPanelReducer(index, overwrite)
    }

    /**
     * 隐藏菜品规格对话框
     */
    private fun dismissSpecPanel() = intent {
        this.dismissSpecPanel()
    }

    private fun onSpecPanelConfirm(
        result: SpecSelectResult,
        overwrite: Boolean,
        original: Food,
    ) = intent {
        // Argument order differs from the intent's: original comes first here.
        onSpecPanelConfirm(original, result, overwrite, this@BatchOrderViewModel, this)
    }

    /**
     * 设置已选的规格菜品列表
     *
     * @param rows 规格菜品列表
     */
    internal fun setOrderSpecFoods(rows: List<Food>) = intent {
        SetOrderSpecFoodsAction(rows)(this)
    }

    /**
     * 清空订单
     */
    private fun clearOrder() = intent {
        this.clearOrder()
    }
}
