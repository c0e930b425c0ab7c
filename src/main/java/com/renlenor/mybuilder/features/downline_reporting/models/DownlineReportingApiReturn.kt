package com.renlenor.mybuilder.features.downline_reporting.models

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class DownlineReportingApiReturn
