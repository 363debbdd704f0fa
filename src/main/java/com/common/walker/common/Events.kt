package com.common.walker.common

/*
 * The EventBus events the app posts between its screens.
 */

class UserInfoChangedEvent

class CoinsChangedEvent

class StepToCoinsRateChangedEvent

class LoginEvent

class HuaweiFragmentChangedEvent

class RefreshTaskEvent

class WXShareSuccessEvent
