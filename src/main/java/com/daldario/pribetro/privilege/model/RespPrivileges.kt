package com.daldario.pribetro.privilege.model

import androidx.annotation.Keep
import com.daldario.pribetro.privilege.model.resource.Background
import com.daldario.pribetro.privilege.model.resource.Brush
import com.daldario.pribetro.privilege.model.resource.Filter
import com.daldario.pribetro.privilege.model.resource.Font
import com.daldario.pribetro.privilege.model.resource.Sticker

@Keep
data class RespPrivileges(
    val memberships: List<Membership>?,
    val filters: List<Filter>,
    val fonts: List<Font>,
    val stickers: List<Sticker>,
    val backgrounds: List<Background>,
    val brushes: List<Brush>
)
