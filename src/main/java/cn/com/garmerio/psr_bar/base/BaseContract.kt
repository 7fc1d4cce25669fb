/*
 * Groups marker interfaces for screen state, intents and one-off side effects.
 */
package cn.com.garmerio.psr_bar.base

abstract class BaseContract {
    /**
     * 状态
     */
    interface UiState

    /**
     * 指令
     */
    interface Intent

    /**
     * 副作用
     */
    interface SideEffect
}
