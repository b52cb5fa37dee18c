/*
 * Shared string keys for intent extras and stored preferences, plus integer request codes for
 * camera, gallery and zoom results.
 */
package com.fennolia.parttime.model.data

const val EXTRA_WEB = "EXTRA_WEB"
const val EXTRA_TITLE = "EXTRA_TITLE"
const val EXTRA_DATA = "EXTRA_DATA"
const val EXTRA_ID = "EXTRA_ID"
const val EXTRA_STATUS = "EXTRA_STATUS"
//SHARE_PERF_KEY


const val PREF_TOKEN = "PREF_TOKEN"
const val PREF_ID = "PREF_ID"
const val PREF_LEVEL = "PREF_LEVEL"
const val PREF_INTEGRAL = "PREF_INTEGRAL"
const val PREF_TAG = "PREF_TAG"
const val PREF_USER_NAME = "PREF_USER_NAME"
const val PREF_PASSWORD = "PREF_PASSWORD"
const val PREF_REAL_NAME = "PREF_REAL_NAME"
const val PREF_REAL = "PREF_REAL"
const val PREF_PHONE = "PREF_PHONE"
const val PREF_ID_CARD = "PREF_ID_CARD"
const val PREF_FRONT = "PREF_FRONT"
const val PREF_BACK = "PREF_BACK"
const val PREF_AVATARURL = "PREF_AVATARURL"
//相机 and 图片选择请求码
const val REQUEST_CODE_CAMERA = 0b1100101
const val REQUEST_CODE_CHOOSE = 0b1100110
/**
 * The tens digit picks camera, choose or zoom; the last digit picks front (1) or back (2).
 */
const val REQUEST_CODE_CAMERA_FRONT = 1011
const val REQUEST_CODE_CAMERA_BACK = 1012
const val REQUEST_CODE_CHOOSE_FRONT = 1021
const val REQUEST_CODE_CHOOSE_BACK = 1022
const val REQUEST_CODE_ZOOM_FRONT = 1031
const val REQUEST_CODE_ZOOM_BACK = 1032
