/*
 * Validates the entered pay password, sets the resetting flag, then collects the repository's
 * reset flow, passing thrown errors and emitted results to the shared handlers.
 */
package cn.com.garmerio.psr_bar.vm.main

import cn.com.garmerio.psr_bar.constants.ToastType
import cn.com.garmerio.psr_bar.network.repo.MemberRepo
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 确认支付密码(调用后端接口)时的通用处理
 *
 * 流程: 校验输入 -> 调用 MemberRepo.setPayPassword -> 更新模态状态
 */
internal suspend fun Syntax<MemberContract.State, MemberContract.SideEffect>.confirmPayPasswordIntent() {
    // With no selected member nothing happens, not even a toast.
    val member = state.selectedMember ?: return
    val password = state.payPasswordInput.trim()

    // 校验: 支付密码为 4-32 位任意字符
    if (password.length < 4 || password.length > 32) {
        postSideEffect(MemberContract.SideEffect.ShowToast("支付密码长度需为4-32位", ToastType.ERROR))
        return
    }
    // Both fields are trimmed before comparing, so differing surrounding spaces never cause a
    // mismatch.
    if (password != state.payPasswordConfirm.trim()) {
        postSideEffect(MemberContract.SideEffect.ShowToast("两次输入的密码不一致", ToastType.ERROR))
        return
    }

    // 开始重置: 展示 loading
    reduce {
        state.copy(isPayPasswordSubmitting = true)
    }

    MemberRepo.setPayPassword(member.id, password)
        .onStart { with(ConfirmPayPasswordLoadingBlock(this@confirmPayPasswordIntent)) { invoke() } }
        .catch { e -> showConfirmPayPasswordError(e) }
        .collect { result -> handleConfirmPayPasswordResult(result) }
}
