/*
 * Draws one reservation as a white rounded card: the customer's name with a member badge when the
 * reservation is tied to a member, the status label, the phone, the time range, the people count
 * and the table. The table name follows the layout direction, Uyghur for RTL and Chinese
 * otherwise. A tap anywhere on the card calls onClick.
 */
package cn.com.garmerio.psr_bar.ui.screens.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.com.garmerio.psr_bar.R
import cn.com.garmerio.psr_bar.data.Reservation
import cn.com.garmerio.psr_bar.ui.theme.OkColor
import cn.com.garmerio.psr_bar.ui.theme.dinFamily

@Composable
fun ReservationCard(reservation: Reservation, onClick: () -> Unit) {
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(OkColor.white)
            .clickable { onClick() }
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = reservation.customer_name,
                    color = OkColor.grayDark3,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // A member id above 0 means the reservation was made for a member.
                if (reservation.member_id > 0) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.reservation_member_badge),
                        color = OkColor.white,
                        fontSize = 12.sp,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(OkColor.carrot)
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                }
            }
            val (statusText, statusColor) = reservationStatusLabel(reservation.status)
            Text(text = statusText, color = statusColor, fontSize = 14.sp)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = reservation.customer_phone,
            color = OkColor.grayNatural,
            fontSize = 14.sp,
            fontFamily = dinFamily
        )
        Spacer(Modifier.height(4.dp))
        // take(16) keeps the yyyy-MM-dd HH:mm part of each time.
        Text(
            text = "${reservation.reserve_start_at.take(16)} → ${reservation.reserve_end_at.take(16)}",
            color = OkColor.grayNatural,
            fontSize = 13.sp,
            fontFamily = dinFamily
        )
        Spacer(Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = stringResource(R.string.reservation_people_format, reservation.people_count),
                color = OkColor.grayDark3,
                fontSize = 14.sp
            )
            // Table id 0 means no table was chosen.
            val tableName = if (isRtl) reservation.table_name_ug else reservation.table_name_zh
            Text(
                text = if (reservation.table_id > 0) "${stringResource(R.string.reservation_table_label)} $tableName"
                else stringResource(R.string.reservation_form_table_none),
                color = OkColor.grayDark3,
                fontSize = 14.sp
            )
        }
    }
}

/**
 * The label and colour for a reservation status; an unknown status shows as it is, in gray.
 */
@Composable
internal fun reservationStatusLabel(status: String): Pair<String, Color> = when (status) {
    "pending" -> stringResource(R.string.reservation_pending) to OkColor.orangeDark
    "confirmed" -> stringResource(R.string.reservation_confirmed) to OkColor.blueLight
    "arrived" -> stringResource(R.string.reservation_arrived) to OkColor.greenDark
    "completed" -> stringResource(R.string.reservation_completed) to OkColor.grayDark1
    "cancelled" -> stringResource(R.string.reservation_cancelled) to OkColor.grayNatural
    "no_show" -> stringResource(R.string.reservation_no_show) to OkColor.redDark
    "rejected" -> stringResource(R.string.reservation_rejected) to OkColor.redDark
    else -> status to OkColor.grayNatural
}
