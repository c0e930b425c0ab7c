package com.renlenor.mybuilder.features.drips_campaign.data.drip_items

/**
 * Gson body of an API response. Nothing in the app reads its fields.
 */
class DripItemsIndex
