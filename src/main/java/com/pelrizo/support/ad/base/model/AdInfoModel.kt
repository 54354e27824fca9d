package com.pelrizo.support.ad.base.model

import com.pelrizo.support.ad.base.info.AdFormType
import com.pelrizo.support.ad.base.info.AdSourceType

/** What is known of one shown ad, and where its video was saved. */
data class AdInfoModel(
    val adId: String,
    val adFormType: AdFormType,
    val sourceType: AdSourceType,
    val name: String,
    val icon: String,
    val company: String,
    val bundle: String,
    val desc: String,
    val version: String,
    val downloadUrl: String,
    var savePath: String? = null
)
