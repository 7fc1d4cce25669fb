/*
 * Defines the checkout screen's MVI contract as three sealed hierarchies: one immutable State
 * snapshot, the Intents the screen can send, and one-off SideEffects. State is a data class, so
 * each change produces a new snapshot through copy rather than by mutating fields. Money is stored
 * in mixed types: order, payable, incoming and return amounts are Strings, voucher values and the
 * Douyin deduction are Float, and the exemption and gift deduction are Double, so any code that
 * combines them must convert first.
 */
package cn.com.garmerio.psr_bar.vm

import android.graphics.Bitmap
import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.constants.MerchantCheckoutMode
import cn.com.garmerio.psr_bar.constants.OnlinePaymentOption
import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.data.CustomerGift
import cn.com.garmerio.psr_bar.data.Food
import cn.com.garmerio.psr_bar.data.Member
import cn.com.garmerio.psr_bar.data.PaymentMethod
import cn.com.garmerio.psr_bar.data.Staff

/**
 * 结账页 MVI 契约
 */
sealed class CheckoutContract {

    /**
     * 页面状态
     */
    data class State(
        val isLoading: Boolean,
        val orderFoods: List<Food>,
        val orderGiftFoods: List<Food>,
        val voucherFaceValues: Map<String, Float> = emptyMap(),
        val douyinCouponDeduct: Float = 0f,
        val orderDescriptionIds: List<Int>,
        val orderPrice: String,
        val payablePrice: String,
        val incomingMoney: String,
        val returnMoney: String,
        val staff: Staff,
        val paymentMethods: List<PaymentMethod>,
        val activePaymentMethodIndex: Int,
        val wechatCurPaymentOption: OnlinePaymentOption,
        val alipayCurPaymentOption: OnlinePaymentOption,
        val wechatBarCode: String,
        val alipayBarCode: String,
        val orderId: Int,
        val personalWechatQrCode: String,
        val personalAlipayQrCode: String,
        val isCashReceiveConfirmDialogShown: Boolean = false,
        val isFastFoodOrder: Boolean = false,
        val wechatQrCodeUrl: String,
        val alipayQrCodeUrl: String,
        val isQRCodeLoaded: Boolean = false,
        val isWechatActivePolling: Boolean = false,
        val isWechatPassivePolling: Boolean = false,
        val isSuccessDialogShown: Boolean = false,
        val isAlipayActivePolling: Boolean = false,
        val isAlipayPassivePolling: Boolean = false,
        val isRtl: Boolean = false,
        val checkoutMode: Int,
        val plateNumber: String = "",
        val isExemptionsPanelShown: Boolean = false,
        val exemptionAmount: Double = 0.0,
        // 会员检索
        val memberSearchKeyword: String = "",
        val memberSearchResults: List<Member> = emptyList(),
        val selectedMember: Member? = null,
        val isMemberSearchLoading: Boolean = false,
        val isMemberSearchPanelShown: Boolean = false,
        val memberCheckoutMessage: String = "",
        // 会员扣款
        val isMemberPasswordDialogShown: Boolean = false,
        val memberPasswordInput: String = "",
        // 客户礼品
        val customerGiftPhone: String = "",
        val isCustomerGiftSearchLoading: Boolean = false,
        val customerGiftQueryResult: CustomerGift? = null,
        val isCustomerGiftPanelShown: Boolean = false,
        val customerGiftCheckoutMessage: String = "",
        val customerGiftDeductionAmount: Double = 0.0,
        val remainingAmountAfterGift: String = "0"
    ) : BaseContract.UiState {
        // Exposes the starting snapshot through the companion so it can be built without a State
        // instance.
        companion object {
            /**
             * Every field is passed explicitly, even those with defaults, so this is the one place
             * to read the full starting state. Both wallets start on ACTIVE_SCAN and checkoutMode
             * starts at the BAR_MODE status. activePaymentMethodIndex starts at 0 while
             * paymentMethods is empty, so index 0 only points at a real method after the methods
             * are loaded.
             */
            fun initial() = State(
                isLoading = false,
                orderFoods = emptyList(),
                orderGiftFoods = emptyList(),
                orderDescriptionIds = emptyList(),
                orderPrice = "0",
                payablePrice = "0",
                incomingMoney = "0",
                returnMoney = "0",
                staff = Staff(),
                paymentMethods = emptyList(),
                activePaymentMethodIndex = 0,
                wechatCurPaymentOption = OnlinePaymentOption.ACTIVE_SCAN,
                alipayCurPaymentOption = OnlinePaymentOption.ACTIVE_SCAN,
                wechatBarCode = "",
                alipayBarCode = "",
                orderId = 0,
                personalWechatQrCode = "",
                personalAlipayQrCode = "",
                isCashReceiveConfirmDialogShown = false,
                isFastFoodOrder = false,
                wechatQrCodeUrl = "",
                alipayQrCodeUrl = "",
                isQRCodeLoaded = false,
                isWechatActivePolling = false,
                isWechatPassivePolling = false,
                isSuccessDialogShown = false,
                isAlipayActivePolling = false,
                isAlipayPassivePolling = false,
                isRtl = false,
                checkoutMode = MerchantCheckoutMode.BAR_MODE.status,
                plateNumber = "",
                isExemptionsPanelShown = false,
                exemptionAmount = 0.0,
                memberSearchKeyword = "",
                memberSearchResults = emptyList(),
                selectedMember = null,
                isMemberSearchLoading = false,
                isMemberSearchPanelShown = false,
                memberCheckoutMessage = "",
                isMemberPasswordDialogShown = false,
                memberPasswordInput = "",
                customerGiftPhone = "",
                isCustomerGiftSearchLoading = false,
                customerGiftQueryResult = null,
                isCustomerGiftPanelShown = false,
                customerGiftCheckoutMessage = "",
                customerGiftDeductionAmount = 0.0,
                remainingAmountAfterGift = "0"
            )
        }
    }

    /**
     * 意图/事件
     */
    sealed class Intent : BaseContract.Intent {
        // 收钱码/支付逻辑
        data object LoadCheckoutOrder : Intent()
        /**
         * This and the following Load intents carry no payload, so anything they need must already
         * be in State.
         */
        data object LoadStaff : Intent()
        data object LoadAlipayPassiveScanQrCode : Intent()
        data object LoadWechatPassiveScanQrCode : Intent()
        data object LoadPaymentMethods : Intent()
        data object LoadPersonalQrCodes : Intent()
        /**
         * Carries a position as an Int. State keeps the selection as activePaymentMethodIndex,
         * which only has meaning within the bounds of paymentMethods.
         */
        data class TogglePaymentMethod(val index: Int) : Intent()
        /**
         * WeChat and Alipay each keep their own option in State, so switching one wallet leaves
         * the other unchanged.
         */
        data class ToggleWechatPaymentOption(val targetOption: OnlinePaymentOption) : Intent()
        data class ToggleAlipayPaymentOption(val targetOption: OnlinePaymentOption) : Intent()
        /**
         * Like the other loads, it carries no value; the result ends up in State.checkoutMode, an
         * Int status code.
         */
        data object LoadCheckoutMode : Intent()
        data class SetPlateNumber(val plateNumber: String) : Intent()
        data class SetRtl(val isRtl: Boolean) : Intent()
        /**
         * Has a separate confirm intent for each personal QR code, matching the separate
         * personalWechatQrCode and personalAlipayQrCode fields.
         */
        data object OnPersonalWechatConfirm : Intent()
        data object OnPersonalAlipayConfirm : Intent()
        data object OnCashCheckClick : Intent()
        /**
         * This is the only polling flag in the contract with a direct setter intent; the other
         * three polling flags have none here.
         */
        data class SetAlipayPassivePolling(val isPolling: Boolean) : Intent()

        /**
         * Carries a Double, the same type as State.exemptionAmount.
         */
        data class OnExemptionConfirm(val exemptionAmount: Double) : Intent()
        data object ShowExemptionsPanel : Intent()
        data object DismissExemptionsPanel : Intent()
        data object ShowMemberSearchPanel : Intent()
        data object DismissMemberSearchPanel : Intent()
        /**
         * Carries the typed text, and SearchMembers carries none, so a search must read
         * memberSearchKeyword from State.
         */
        data class OnMemberSearchKeywordChange(val keyword: String) : Intent()
        data object SearchMembers : Intent()
        /**
         * Carries the whole Member. In State.selectedMember, null means no member is chosen.
         */
        data class SelectMember(val member: Member) : Intent()
        data object ClearMember : Intent()

        /**
         * Has no Boolean payload, although State.isFastFoodOrder is a Boolean.
         */
        data object IsFastFoodOrder : Intent()
        /**
         * The digit arrives as a String, and the amount fields it can affect, such as
         * incomingMoney, are Strings too.
         */
        data class OnNumberKeyClick(val number: String) : Intent()
        data object OnDotClick : Intent()
        data object OnBackspaceClick : Intent()

        /**
         * Carries one code string, while State keeps separate wechatBarCode and alipayBarCode
         * fields.
         */
        data class ReceiveBarcode(val code: String) : Intent()
        /**
         * Has no payload; the phone number comes from customerGiftPhone, which
         * SetCustomerGiftPhone sets.
         */
        data object QueryCustomerGiftByPhone : Intent()
        /**
         * Uses customerGiftQueryResult, which stays null until a query succeeds, so a checkout
         * before a successful query has no gift to apply.
         */
        data object CheckoutWithCustomerGift : Intent()
        data object CheckoutWithMemberBalance : Intent()
        data object ClearCustomerGift : Intent()
        data object MakeAlipayActiveScanBill : Intent()
        data object MakeWechatActiveScanBill : Intent()
        data object QueryAlipayTradeQuery : Intent()
        data object WechatMicroPayOrderQuery : Intent()
        data object QueryOrderByOutTradeNo : Intent()
        data object DismissCustomerGiftPanel : Intent()
        data object ShowCustomerGiftPanel : Intent()

        // 导航
        data object OnBack : Intent()

        // 弹窗控制
        data object DismissCashReceiveConfirmDialog : Intent()
        /**
         * Pairs with DismissCashReceiveConfirmDialog, which both act on
         * isCashReceiveConfirmDialogShown.
         */
        data object OnCashReceiveConfirm : Intent()
        /**
         * Acts on isSuccessDialogShown, which starts false.
         */
        data object DismissSuccessDialog : Intent()

        /**
         * Controls isMemberPasswordDialogShown.
         */
        data object ShowMemberPasswordDialog : Intent()
        data object DismissMemberPasswordDialog : Intent()
        data class OnMemberPasswordChange(val password: String) : Intent()
        /**
         * Has no payload, so the password must come from memberPasswordInput, which
         * OnMemberPasswordChange fills.
         */
        data object ConfirmMemberPasswordAndCheckout : Intent()
        /**
         * Sets the phone number that QueryCustomerGiftByPhone later reads from State.
         */
        data class SetCustomerGiftPhone(val phone: String) : Intent()
    }

    /**
     * 副作用
     */
    sealed class SideEffect : BaseContract.SideEffect {
        /**
         * Pairs the message with a ToastType.
         */
        data class ShowToast(
            val msg: String,
            val type: ToastType
        ) : SideEffect()
        /**
         * Is a data object with no payload, so every emission is identical.
         */
        data object JustifyFocus : SideEffect()
        /**
         * Carries an Android Bitmap to print.
         */
        data class PrintBitmap(val bitmap: Bitmap) : SideEffect()
        /**
         * Carries the Throwable itself rather than a message, so the receiver decides how to
         * present it.
         */
        data class ShowError(val error: Throwable) : SideEffect()
        /**
         * A payment went through: the screen shows the message, and checkoutMode tells it what
         * follows.
         */
        data class ShowSuccess(
            val msg: String,
            val isSuccess: Boolean,
            val checkoutMode: Int
        ) : SideEffect()
        /**
         * Leaves the checkout screen for the main screen.
         */
        data object SwitchToMainFragment : SideEffect()
    }
}
