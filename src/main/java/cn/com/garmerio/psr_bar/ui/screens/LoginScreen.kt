/*
 * Renders the login flow for a restaurant point-of-sale app as Compose screens driven by an Orbit
 * `LoginViewModel`. `LoginScreen` sends `CheckStaffInfo` once and then shows one of two panels
 * based on `state.isNeedToInit`. `MerchantInitBox` collects a phone number and password and sends
 * `Init`. `StaffLoginBox` loads staff and builds a numeric password from an on-screen `KeyBoard`.
 * Every user action becomes a `LoginContract.Intent` sent through `viewModel.setIntent`, and the
 * panels only read the `State` passed down to them, so what is shown changes only when the view
 * model emits new state.
 */
package cn.com.garmerio.psr_bar.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.alkatipFamily
import cn.com.garmerio.psr_bar.ui.theme.dinFamily
import cn.com.garmerio.psr_bar.ui.theme.puhuiFamily
import cn.com.garmerio.psr_bar.vm.LoginContract
import cn.com.garmerio.psr_bar.vm.LoginViewModel
import coil3.compose.AsyncImage
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import org.koin.androidx.compose.koinViewModel
import org.orbitmvi.orbit.compose.collectAsState
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * Entry composable: the view model comes from Koin unless one is passed in, which lets callers
 * inject their own instance.
 */
@Composable
fun LoginScreen(viewModel: LoginViewModel = koinViewModel()) {

    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Keyed on `Unit`, so the staff-info check is sent once when this composable enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.setIntent(LoginContract.Intent.CheckStaffInfo) }

    // The owner's current lifecycle state is passed to Orbit's `collectAsState`, and `.value`
    // reads the latest `State` snapshot that both panels below branch on.
    val state = viewModel.collectAsState(lifecycle.currentStateAsState().value).value
    // Computed once here and passed down, so `StaffLoginBox` can pick a font without reading the
    // composition local itself.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    // Side effects are one-shot: errors are only written to the log, while toasts are shown to the
    // user.
    viewModel.collectSideEffect {
        when (it) {
            is LoginContract.SideEffect.ShowError -> LogUtils.d("LoginScreenError: ${it.error.message}")
            is LoginContract.SideEffect.ShowToast -> ToastUtils.showShort(it.text)
        }
    }

    // The outer box paints black under the system bars, and the inner white card is clipped to
    // 32dp corners, so black shows only at the rounded edges.
    Box(Modifier.fillMaxSize().background(OkColor.black).systemBarsPadding()) {
        Box(
            Modifier.fillMaxSize().clip(RoundedCornerShape(32.dp)).background(OkColor.white),
            contentAlignment = Alignment.Center
        ) {
            // The two panels are exclusive: a state with `isNeedToInit` true never shows the staff
            // login.
            if (state.isNeedToInit) {
                MerchantInitBox(viewModel, state)
            } else {
                StaffLoginBox(viewModel, state, isRtl)
            }
        }
    }
}

@Composable
fun MerchantInitBox(viewModel: LoginViewModel, state: LoginContract.State) {
    // Fixed 600×450dp card, so the layout is built for a large screen such as a tablet.
    Column(
        Modifier.width(600.dp).height(450.dp).clip(RoundedCornerShape(16.dp)).background(OkColor.white).padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(R.string.init_your_smart_restaurant),
            Modifier.fillMaxWidth().padding(top = 32.dp, bottom = 64.dp),
            color = OkColor.grayDark3,
            fontSize = 24.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center
        )
        // Each field reports its own number (phone 1, password 2) on focus, and the view model's
        // `activeInputNo` decides which one gets the highlighted border.
        InputRow(state.staffPhone, icon = R.drawable.ic_phone, isActive = state.activeInputNo == 1, isLoading = state.isLoading, onFocus = { viewModel.setIntent(LoginContract.Intent.OnInputFocusChanged(1)) }) {
            viewModel.setIntent(LoginContract.Intent.OnStaffPhoneChanged(it))
        }
        InputRow(
            state.staffPassword,
            icon = R.drawable.ic_lock,
            isPassword = true,
            isActive = state.activeInputNo == 2,
            isLoading = state.isLoading,
            onFocus = { viewModel.setIntent(LoginContract.Intent.OnInputFocusChanged(2)) },
            onDone = {
                viewModel.setIntent(LoginContract.Intent.OnInputFocusChanged(0))
                viewModel.setIntent(LoginContract.Intent.Init)
            }
        ) { viewModel.setIntent(LoginContract.Intent.OnStaffPasswordChanged(it)) }
        // The `let` adds `clickable` only while not loading, so taps during a request do nothing
        // rather than queueing a second `Init`.
        Box(
            modifier = Modifier.width(280.dp).height(48.dp).clip(RoundedCornerShape(8.dp)).background(OkColor.gradientPrimary)
            .let {
                // the button only reacts while no request is running
                if (!state.isLoading) it.clickable { viewModel.setIntent(LoginContract.Intent.Init) } else it
            },
            contentAlignment = Alignment.Center
        ) {
            // Switches its content on `isLoading`, so the button face animates when a request
            // starts and when it ends.
            AnimatedContent(targetState = state.isLoading, label = "btn anim") { loading ->
                Text(stringResource(if (loading) R.string.loading else R.string.login), color = OkColor.white, fontSize = 16.sp)
            }
        }
        // The alert row appears only when `alertText` is non-empty, so sending an empty string
        // hides it.
        AnimatedVisibility(visible = state.alertText.isNotEmpty()) {
            Text(
                text = state.alertText,
                Modifier.padding(top = 32.dp),
                color = OkColor.redLight
            )
        }
    }
}

/**
 * Reusable single-line input: the password variant hides characters and uses Go, and the other
 * uses a phone keypad and Next.
 */
@Composable
fun InputRow(
    value: String, isPassword: Boolean = false, icon: Int? = null, isActive: Boolean = false, isLoading: Boolean = false,
    onFocus: () -> Unit = {},
    onDone: () -> Unit = {},
    onValueChanged: (value: String) -> Unit
) {
    // Keyed on `value`, so the local text resets whenever the parent passes a different value,
    // while typing updates it at once without waiting for the view model.
    val text = remember(value) { mutableStateOf(value) }
    val modifier = Modifier.padding(bottom = 32.dp).width(280.dp).height(48.dp).clip(RoundedCornerShape(8.dp)).background(OkColor.grayLight5)
        .let {
            // The gradient border only marks the active field and does not affect focus or input.
            if (isActive) {
                it.border(2.dp, OkColor.gradientPrimary, RoundedCornerShape(8.dp))
            } else {
                it
            }
        }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val focusManager = LocalFocusManager.current
        // With no icon the text field starts at the row's left edge, with no 48dp icon slot.
        if (icon != null) Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
            Image(painterResource(icon), "", Modifier.size(24.dp))
        }
        // `enabled = !isLoading` locks editing while a request runs, which matches the disabled
        // button in `MerchantInitBox`.
        BasicTextField(
            value = text.value,
            enabled = !isLoading,
            singleLine = true,
            textStyle = TextStyle(fontSize = 16.sp),
            keyboardOptions = KeyboardOptions(
                keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Phone,
                imeAction = if (isPassword) ImeAction.Go else ImeAction.Next
            ),
            keyboardActions = KeyboardActions(onGo = { onDone(); focusManager.clearFocus() }),
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            modifier = Modifier.onFocusChanged {
                // Fires only when focus is gained. Losing focus sends nothing, so the highlight
                // stays until another field or `onDone` changes `activeInputNo`.
                if (it.isFocused) onFocus()
            },
            onValueChange = {
                text.value = it; onValueChanged(it)
            },
            decorationBox = { innerTextField ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) { innerTextField() }
            },
        )
    }
}

/**
 * Shows the staff list, the selected staff's name, the entered password as dots, a keypad and a
 * language switch.
 */
@Composable
fun StaffLoginBox(viewModel: LoginViewModel, state: LoginContract.State, isRtl: Boolean) {

    // `LoadStaffs` is sent each time this panel enters composition, for example when the screen
    // moves from merchant init to staff login.
    LaunchedEffect(Unit) { viewModel.setIntent(LoginContract.Intent.LoadStaffs) }

    Column(
        Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        LazyRow(
            Modifier.fillMaxWidth().padding(vertical = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One item per entry in `state.staffs`. Each item receives the whole state and the
            // view model rather than a single staff entry.
            items(state.staffs.size) {
                LoginStaffItem(state, viewModel, isRtl, it)
            }
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Column(
                Modifier.width(318.dp).height(476.dp).background(OkColor.white, RoundedCornerShape(16.dp)).padding(horizontal = 56.dp, vertical = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(state.activeStaffName, Modifier.padding(bottom = 16.dp), color = OkColor.black)
                // The field shows no digits, only one dot per entered character. Tapping it clears
                // the password, and `clickable(state.staffPassword.isNotEmpty())` turns the tap
                // off when there is nothing to clear.
                Row(
                    modifier = Modifier.fillMaxWidth().height(50.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFFF2F2F7))
                        .clickable(state.staffPassword.isNotEmpty()) {
                            viewModel.setIntent(LoginContract.Intent.OnStaffPasswordChanged(""))
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    repeat(state.staffPassword.length) { PasswordDot(36.dp) }
                }
                // Each key press appends to the password typed so far: with "12" shown,
                // pressing 3 sends "123". Editing is append-only apart from the clear-by-tap
                // above.
                val typed = remember(state.staffPassword) { mutableStateOf(state.staffPassword) }
                KeyBoard(
                    onKeyPressed = { typed.value += it; viewModel.setIntent(LoginContract.Intent.OnStaffPasswordChanged(typed.value)) },
                    onLoginClicked = { viewModel.setIntent(LoginContract.Intent.Login) }
                )
            }
        }
        Spacer(Modifier.height(32.dp))
        // The font depends on the current direction: `puhuiFamily` in RTL and `alkatipFamily`
        // otherwise, so the label is set in a font for the language it switches to.
        Text(
            stringResource(R.string.language),
            Modifier.clip(RoundedCornerShape(8.dp)).clickable { viewModel.setIntent(LoginContract.Intent.SwitchLanguage) }.padding(horizontal = 16.dp, vertical = 8.dp),
            color = OkColor.carrot,
            fontFamily = if (isRtl) puhuiFamily else alkatipFamily
        )
    }
}

@Composable
fun KeyBoard(onKeyPressed: (key: String) -> Unit = {}, onLoginClicked: () -> Unit = {}) {
    // The layout direction is forced to LTR, so the keys stay in 1-2-3 order from left to right
    // even when the app runs right-to-left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Inside `StaffLoginBox`'s 318dp card with 56dp side padding, this column is 206dp wide.
        Column(Modifier.fillMaxWidth().padding(top = 32.dp), horizontalAlignment = Alignment.Start) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
            ) {
                Key("1") { onKeyPressed("1") }
                // The two weighted spacers share the leftover width equally: 206 − 3×60 = 26dp, so
                // the keys are 13dp apart.
                Spacer(Modifier.weight(1f))
                Key("2") { onKeyPressed("2") }
                Spacer(Modifier.weight(1f))
                Key("3") { onKeyPressed("3") }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Key("4") { onKeyPressed("4") }
                Spacer(Modifier.weight(1f))
                Key("5") { onKeyPressed("5") }
                Spacer(Modifier.weight(1f))
                Key("6") { onKeyPressed("6") }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Key("7") { onKeyPressed("7") }
                Spacer(Modifier.weight(1f))
                Key("8") { onKeyPressed("8") }
                Spacer(Modifier.weight(1f))
                Key("9") { onKeyPressed("9") }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Key("0", onClick = { onKeyPressed("0") })
                Spacer(Modifier.weight(1f))
                // The 134dp Login button fills about the width of keys 2 and 3 plus their gap
                // (60+13+60 = 133dp), and the single spacer takes the remaining 12dp.
                Box(
                    Modifier.size(width = 134.dp, height = 60.dp).clip(RoundedCornerShape(8.dp)).background(OkColor.gradientPrimary).clickable(onClick = onLoginClicked),
                    contentAlignment = Alignment.Center
                ) {
                    Text(stringResource(R.string.login), color = OkColor.white, fontSize = 16.sp)
                }
            }
        }
    }
}

/**
 * Fixed 60dp square key. Its size is what the row spacing in `KeyBoard` is worked out from.
 */
@Composable
fun Key(text: String, onClick: () -> Unit) {
    Box(Modifier.size(60.dp).clip(RoundedCornerShape(8.dp)).background(OkColor.grayDark3).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Text(text, color = OkColor.white, fontSize = 24.sp, fontFamily = dinFamily)
    }
}

/**
 * Draws a dot a quarter of the cell size centred in the cell: at 36dp that is a 9dp dot with
 * padding around it.
 */
@Composable
fun PasswordDot(dotSize: Dp, color: Color = OkColor.grayNatural) {
    Box(Modifier.size(dotSize), contentAlignment = Alignment.Center) {
        Box(Modifier.size(dotSize / 4).clip(CircleShape).background(color))
    }
}

/**
 * Avatar plus name. `isSelected` changes only the look: a gradient ring and an orange-dark name
 * instead of light grey.
 */
@Composable
fun LoginUserItem(onClick: () -> Unit, name: String, avatarUrl: String, isSelected: Boolean = false) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Coil loads the avatar from `avatarUrl`. The bottom padding comes before `size`, so the
        // item is 68dp tall around a 64dp circle.
        AsyncImage(
            model = avatarUrl,
            contentDescription = "",
            modifier = Modifier.padding(bottom = 4.dp).size(64.dp).clip(CircleShape).clickable { onClick() }.let {
                if (isSelected) it.border(2.dp, OkColor.gradientPrimary, CircleShape)
                else it
            }
        )
        Text(name, color = if (isSelected) OkColor.orangeDark else OkColor.grayLight1, fontSize = 14.sp)
    }
}
