package cn.com.garmerio.psr_bar.data

import kotlinx.serialization.Serializable

//商家设置
@Serializable
data class MerchantSetting constructor(
        var merchant_id: Long,
        var is_fast_food: Boolean,
        var checkout_mode: Int,
        var can_receive_cash: Int,
        var wechat_payment_mode: Int,
        var alipay_payment_mode: Int,
        var wechat_payment_qr: String,
        var alipay_payment_qr: String,
        var wechat_merchant_id: String,
        var wechat_sub_merchant_id: String,
        var enable_create_member_password:Boolean = false,
        var create_member_password:String = "",
        var enable_recharge_password:Boolean = false,
        var recharge_password:String = "",
        var enable_return_order_kitchen_print:Boolean = true,
        var business_day_cut_hour:Int = 0
)
