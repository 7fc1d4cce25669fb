/*
 * Describes the login screen as one immutable State, the Intents the screen sends, and one-off
 * SideEffects for toasts and errors, all built on the BaseContract types.
 */
package cn.com.garmerio.psr_bar.vm

import cn.com.garmerio.psr_bar.base.BaseContract
import cn.com.garmerio.psr_bar.data.Staff

sealed class LoginContract {
  data class State(
    // status
    val isLoading: Boolean,
    val isNeedToInit: Boolean,

    // phone & password
    val staffPhone: String,
    val staffPassword: String,
    val activeInputNo: Int,
    val alertText: String,

    // staffs & active staff
    val staffs: List<Staff>,
    val activeStaffIndex: Int,
    val activeStaffName: String,
  ): BaseContract.UiState {
    companion object {
      /**
       * Starts not loading, with blank phone, password, alert and staff name, input 0 active, and
       * an empty staff list, so activeStaffIndex 0 has no staff to point at until staffs arrive.
       */
      fun initial() = State(
        false, false,
        "", "", 0, "",
        listOf(), 0, ""
      )
    }
  }

  /**
   * Hooks of the staff login flow in LoginIntent.kt and LoginCollector.kt.
   */
  companion object {
    internal val loginOnStart = LoginOnStart
    internal val loginCatch = LoginOnError
    internal val loginSuccessMain = NavigateToMain
  }

  sealed class Intent: BaseContract.Intent {
    data object Init: Intent()
    object CheckStaffInfo: Intent()

    data object LoadStaffs: Intent()
    data object Login: Intent()
    /**
     * index is a position in State.staffs.
     */
    data class OnStaffSelected(val index: Int): Intent()
    data object SwitchLanguage: Intent()

    data class OnStaffPhoneChanged(val newValue: String): Intent()
    data class OnStaffPasswordChanged(val newValue: String): Intent()
    data class OnInputFocusChanged(val no: Int): Intent()
  }

  /**
   * These carry messages or errors out of State, apart from the persistent fields.
   */
  sealed class SideEffect: BaseContract.SideEffect {
    data class ShowToast(val text: String): SideEffect()
    data class ShowError(val error: Throwable): SideEffect()
  }
}
