/*
 * Sets isLoading, posts a side effect asking the UI to run USB detection, and clears isLoading
 * without waiting for that detection.
 */
package cn.com.garmerio.psr_bar.vm.main

import org.orbitmvi.orbit.syntax.Syntax

// 交互意图处理方法
/**
 * 处理USB检测请求 - 使用Orbit格式实现
 */
suspend fun Syntax<SettingsContract.State, SettingsContract.SideEffect>.printDetectionAction() {
    reduce { state.copy(isLoading = true) }

    // 通过副作用请求执行USB检测
    postSideEffect(SettingsContract.SideEffect.RequestUsbDetection)

    reduce { state.copy(isLoading = false) }
}
