package com.prinotec.cnadunion.utils

fun reportException(e: Throwable) = com.prinotec.cnframework.analytics.reportException(e)
