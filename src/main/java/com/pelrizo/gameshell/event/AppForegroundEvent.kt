package com.pelrizo.gameshell.event

/** Posted on EventBus each time the app comes back to the foreground (after privacy agreement). */
class AppForegroundEvent
