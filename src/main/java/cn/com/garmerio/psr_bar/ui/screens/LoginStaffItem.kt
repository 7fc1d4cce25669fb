/*
 * Renders one staff entry of a horizontal lazy login list, padded by 24 dp spacers, whose click
 * selects that staff.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.com.garmerio.psr_bar.vm.LoginContract
import cn.com.garmerio.psr_bar.vm.LoginViewModel

@Composable
fun LazyItemScope.LoginStaffItem(
    state: LoginContract.State,
    viewModel: LoginViewModel,
    isRtl: Boolean,
    i: Int
) {
    val staff = state.staffs[i]

    // Spacing example with three staff: item 0 gets spacers on both sides, item 1 only after, item
    // 2 none.
    if (i == 0) {
        Spacer(modifier = Modifier.width(24.dp))
    }

    // Non-RTL shows name_zh and RTL shows name_ug; the !! throws if that name or the avatar is
    // null.
    LoginUserItem(
        onClick = remember(i, viewModel) {
            {
                viewModel.setIntent(LoginContract.Intent.OnStaffSelected(i))
            }
        },
        name = (if (!isRtl) staff.name_zh else staff.name_ug)!!,
        avatarUrl = staff.avatar!!,
        isSelected = i == state.activeStaffIndex,
    )

    if (i != state.staffs.size - 1) {
        Spacer(modifier = Modifier.width(24.dp))
    }
}
