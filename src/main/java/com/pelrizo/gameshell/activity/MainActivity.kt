package com.pelrizo.gameshell.activity

import com.pelrizo.gameshell.base.BaseActivity

/** The app's main page, which the launcher opens once the privacy agreement is given. */
class MainActivity : BaseActivity()
